<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionSpecialHistoryBeans");
	int state = number(request.getAttribute("State"));
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String query = "state=" + state + "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
	String pageUrl = "actionSpecialHistory.do?actionCmd=list&" + query;
%>
<html><head><title>历史活动</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionSpecialHistory.do?actionCmd=listAction">活动查询</a> | <a href="actionSpecialHistory.do?actionCmd=listActionSendSms">短信发送记录</a></p>
<h3>历史活动</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionSpecialHistory.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
状态：<select name="state"><option value="2"<%= selected(state == 2) %>>全部</option><option value="1"<%= selected(state == 1) %>>1</option><option value="0"<%= selected(state == 0) %>>0</option></select>
<select name="searchName"><option value="title"<%= selected(searchName.equals("title")) %>>标题</option><option value="special_id"<%= selected(searchName.equals("special_id")) %>>活动号</option><option value="create_member"<%= selected(searchName.equals("create_member")) %>>创建人</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<form method="post" action="actionSpecialHistory.do?<%= query %>" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
<input type="hidden" name="cmd" value="deleteBatch">
<table border="1">
<tr><th>选择</th><th>活动号</th><th>场次</th><th>标题</th><th>副标题</th><th>状态</th><th>创建人</th><th>创建时间</th><th>操作</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { ActionSpecialHistoryBean bean = (ActionSpecialHistoryBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= bean.getId() %>"></td><td><%= bean.getSpecialId() %></td><td><%= bean.getDateId() %></td><td><%= blank(bean.getTitle()) %></td>
<td><%= blank(bean.getSubTitle()) %></td><td><%= bean.getState() %></td><td><%= blank(bean.getCreateMember()) %></td><td><%= blank(bean.getCreateTime()) %></td>
<td><a href="<%= pageUrl %>&offset=<%= offset %>&cmd=delete&id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<input type="submit" value="删除所选">
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
