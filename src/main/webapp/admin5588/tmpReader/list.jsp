<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection tmpReaderBeans = (Collection) request.getAttribute("TmpReaderBeans");
	Collection pLibcodeBeans = (Collection) request.getAttribute("PLibcodeBeans");
	String libcode = blank(request.getAttribute("Libcode"));
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	int queryRdstate = number(request.getAttribute("QueryRdstate"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String pageUrl = "tmpReader.do?actionCmd=list&libcode=" + url(libcode) + "&queryRdstate=" + queryRdstate
		+ "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
%>
<html><head><title>临时读者审核</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="tmpReader.do?actionCmd=list">临时读者</a> | <a href="tmpReader.do?actionCmd=listVolunteer">志愿者申请</a> | <a href="tmpReader.do?actionCmd=listWeixin">微信绑定读者</a></p>
<h3>临时读者</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="tmpReader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
分馆：<select name="libcode"><option value="">全部</option>
<% if (pLibcodeBeans != null) for (Iterator it = pLibcodeBeans.iterator(); it.hasNext();) { PLibcodeBean libBean = (PLibcodeBean) it.next(); %>
<option value="<%= blank(libBean.getLibcode()) %>"<%= selected(blank(libBean.getLibcode()).equals(libcode)) %>><%= blank(libBean.getName()) %></option>
<% } %></select>
审核状态：<select name="queryRdstate"><option value="9"<%= selected(queryRdstate == 9) %>>全部</option><option value="0"<%= selected(queryRdstate == 0) %>>未审核</option><option value="1"<%= selected(queryRdstate == 1) %>>已审核</option></select>
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>帐号</option><option value="rdname"<%= selected(searchName.equals("rdname")) %>>姓名</option><option value="rdcertify"<%= selected(searchName.equals("rdcertify")) %>>身份证号</option><option value="rdloginid"<%= selected(searchName.equals("rdloginid")) %>>手机号</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<form method="post" action="tmpReader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
<input type="hidden" name="libcode" value="<%= libcode %>">
<input type="hidden" name="queryRdstate" value="<%= queryRdstate %>">
<input type="hidden" name="rows" value="<%= rows %>">
<input type="hidden" name="offset" value="<%= offset %>">
<table border="1">
<tr><th>选择</th><th>帐号</th><th>姓名</th><th>性别</th><th>身份证号</th><th>手机号</th><th>分馆</th><th>积分</th><th>注册时间</th><th>审核</th><th>操作</th></tr>
<% if (tmpReaderBeans != null) for (Iterator it = tmpReaderBeans.iterator(); it.hasNext();) { TmpReaderBean readerBean = (TmpReaderBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= blank(readerBean.getRdid()) %>"></td><td><%= blank(readerBean.getRdid()) %></td><td><%= blank(readerBean.getRdname()) %></td>
<td><%= readerBean.getRdsex() == 1 ? "男" : "女" %></td><td><%= blank(readerBean.getRdcertify()) %></td><td><%= blank(readerBean.getRdloginid()) %></td><td><%= blank(readerBean.getRdlib()) %></td>
<td><%= readerBean.getRdscore() %></td><td><%= blank(readerBean.getCreationdate()) %></td><td><%= readerBean.getActionState() == 1 ? "已审核" : "未审核" %></td>
<td><a href="tmpReader.do?actionCmd=edit&rdid=<%= url(readerBean.getRdid()) %>">修改</a></td></tr>
<% } %>
</table>
<button type="submit" name="cmd" value="auditing">审核所选</button>
<button type="submit" name="cmd" value="cancel">撤消审核</button>
<button type="submit" name="cmd" value="delete">删除所选</button>
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
