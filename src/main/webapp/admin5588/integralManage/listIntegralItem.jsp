<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection integralItemBeans = (Collection) request.getAttribute("IntegralItemBeans");
	IntegralItemBean editBean = (IntegralItemBean) request.getAttribute("IntegralItemBean");
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	boolean isEdit = editBean != null && editBean.getId() != 0 && blank(request.getParameter("cmd")).equals("edit");
	IntegralItemBean formBean = isEdit ? editBean : new IntegralItemBean();
	String pageUrl = "integralManage.do?actionCmd=listIntegralItem&rows=" + rows;
%>
<html><head><title>积分项目</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="integralManage.do?actionCmd=increaseActionSign">补充签到</a> | <a href="integralManage.do?actionCmd=increaseActionScore">补充加分</a> | <a href="integralManage.do?actionCmd=listIntegral">积分日志</a> | <a href="integralManage.do?actionCmd=listIntegralItem">积分项目</a></p>
<h3>积分项目</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="integralManage.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listIntegralItem">
<input type="hidden" name="cmd" value="deleteBatch">
<table border="1">
<tr><th>选择</th><th>代码</th><th>名称</th><th>加/扣分</th><th>分值</th><th>说明</th><th>状态</th><th>操作</th></tr>
<% if (integralItemBeans != null) for (Iterator it = integralItemBeans.iterator(); it.hasNext();) { IntegralItemBean itemBean = (IntegralItemBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= itemBean.getId() %>"></td><td><%= blank(itemBean.getCode()) %></td><td><%= blank(itemBean.getName()) %></td>
<td><%= itemBean.getFlag() == 1 ? "加分" : "扣分" %></td><td><%= itemBean.getScores() %></td><td><%= blank(itemBean.getContent()) %></td><td><%= itemBean.getState() == 1 ? "启用" : "停用" %></td>
<td><a href="integralManage.do?actionCmd=listIntegralItem&cmd=edit&id=<%= itemBean.getId() %>&offset=<%= offset %>&rows=<%= rows %>">修改</a>
<a href="integralManage.do?actionCmd=listIntegralItem&cmd=delete&id=<%= itemBean.getId() %>&offset=<%= offset %>&rows=<%= rows %>">删除</a></td></tr>
<% } %>
</table>
<input type="submit" value="删除所选">
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
<h4><%= isEdit ? "修改项目" : "添加项目" %></h4>
<form method="post" action="integralManage.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listIntegralItem">
<input type="hidden" name="cmd" value="<%= isEdit ? "update" : "add" %>">
<input type="hidden" name="id" value="<%= formBean.getId() %>">
代码：<input name="code" size="6" value="<%= blank(formBean.getCode()) %>">
名称：<input name="name" value="<%= blank(formBean.getName()) %>">
<select name="flag"><option value="1"<%= selected(formBean.getFlag() == 1) %>>加分</option><option value="0"<%= selected(isEdit && formBean.getFlag() == 0) %>>扣分</option></select>
分值：<input name="scores" size="4" value="<%= formBean.getScores() %>">
说明：<input name="content" value="<%= blank(formBean.getContent()) %>">
<select name="state"><option value="1"<%= selected(!isEdit || formBean.getState() == 1) %>>启用</option><option value="0"<%= selected(isEdit && formBean.getState() == 0) %>>停用</option></select>
<input type="submit" value="保存">
</form>
</body></html>
