<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection parentCategoryBeans = (Collection) request.getAttribute("ParentCategoryBeans");
	Collection childCategoryBeans = (Collection) request.getAttribute("ChildCategoryBeans");
	Collection specialBeans = (Collection) request.getAttribute("SpecialBeans");
	Collection beans = (Collection) request.getAttribute("ActionPresentReaderBeans");
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
	IntegralActSpecialBean specialBean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	int categoryId = number(request.getAttribute("CategoryId"));
	int specialId = number(request.getAttribute("SpecialId"));
	int offset = number(request.getAttribute("Offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String timeName = blank(request.getAttribute("TimeName"));
	String actStartDate = blank(request.getAttribute("ActStartDate"));
	String actEndDate = blank(request.getAttribute("ActEndDate"));
	String rdid = blank(request.getAttribute("Rdid"));
	String query = "categoryId=" + categoryId + "&timeName=" + url(timeName) + "&actStartDate=" + url(actStartDate)
		+ "&actEndDate=" + url(actEndDate) + "&specialId=" + specialId + "&rows=" + rows;
	String pageUrl = "actionPresent.do?actionCmd=listPresentReader&" + query;
	List categories = new ArrayList();
	if (parentCategoryBeans != null) categories.addAll(parentCategoryBeans);
	if (childCategoryBeans != null) categories.addAll(childCategoryBeans);
%>
<html><head><title>活动礼品领取登记</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionPresent.do?actionCmd=list">礼品列表</a></p>
<h3>活动礼品领取登记</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionPresent.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listPresentReader">
分类：<select name="categoryId"><option value="0">全部</option>
<% for (Iterator it = categories.iterator(); it.hasNext();) { IntegralActCategoryBean category = (IntegralActCategoryBean) it.next(); %>
<option value="<%= category.getId() %>"<%= selected(category.getId() == categoryId) %>><%= category.getPId() == 0 ? "" : "-- " %><%= blank(category.getName()) %></option>
<% } %></select>
<select name="timeName"><option value="actDate"<%= selected(timeName.equals("actDate")) %>>活动日期</option><option value="createDate"<%= selected(timeName.equals("createDate")) %>>创建日期</option></select>
<input name="actStartDate" size="10" value="<%= actStartDate %>"> 至 <input name="actEndDate" size="10" value="<%= actEndDate %>">
<br>活动：<select name="specialId"><option value="0">默认</option>
<% if (specialBeans != null) for (Iterator it = specialBeans.iterator(); it.hasNext();) { IntegralActSpecialBean special = (IntegralActSpecialBean) it.next(); %>
<option value="<%= special.getId() %>"<%= selected(special.getId() == specialId) %>><%= special.getId() %> <%= blank(special.getName()) %></option>
<% } %></select>
读者证号：<input name="rdid" value="<%= rdid %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<% if (specialBean != null) { %><p>当前活动：<%= specialBean.getId() %> <%= blank(specialBean.getName()) %>（<%= blank(specialBean.getActStartTime()) %> 至 <%= blank(specialBean.getActEndTime()) %>）</p><% } %>
<% if (readerBean != null) { %>
<form method="post" action="actionPresent.do?<%= query %>" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listPresentReader">
<input type="hidden" name="cmd" value="receiveGift">
<input type="hidden" name="currentRdid" value="<%= blank(readerBean.getRdid()) %>">
<input type="hidden" name="rdid" value="<%= blank(readerBean.getRdid()) %>">
读者：<%= blank(readerBean.getRdid()) %> <%= blank(readerBean.getRdname()) %>
<input type="submit" value="登记领取礼品">
</form>
<% } %>
<form method="post" action="actionPresent.do?<%= query %>" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listPresentReader">
<input type="hidden" name="cmd" value="batchDelete">
<table border="1">
<tr><th>选择</th><th>证号</th><th>姓名</th><th>手机</th><th>身份证号</th><th>登记人</th><th>登记时间</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { ActionPresentReaderBean bean = (ActionPresentReaderBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= bean.getId() %>"></td><td><%= blank(bean.getRdid()) %></td><td><%= blank(bean.getRdname()) %></td>
<td><%= blank(bean.getMobile()) %></td><td><%= blank(bean.getRdcertify()) %></td><td><%= blank(bean.getCreateUser()) %></td><td><%= blank(bean.getCreateTime()) %></td></tr>
<% } %>
</table>
<input type="submit" value="删除所选">
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
