<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionBadAttendanceBeans");
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String type = blank(request.getAttribute("Type"));
	String startCreateDate = blank(request.getAttribute("StartCreateDate"));
	String endCreateDate = blank(request.getAttribute("EndCreateDate"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String query = "type=" + url(type) + "&startCreateDate=" + url(startCreateDate) + "&endCreateDate=" + url(endCreateDate)
		+ "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
	String pageUrl = "actionCredit.do?actionCmd=listBadAttendance&" + query;
%>
<html><head><title>不良出勤记录</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionCredit.do?actionCmd=list">信用管理</a> | <a href="<%= pageUrl %>&cmd=exp">导出Excel</a></p>
<h3>不良出勤记录</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionCredit.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listBadAttendance">
类型：<input name="type" size="4" value="<%= type %>">
日期：<input name="startCreateDate" size="10" value="<%= startCreateDate %>"> 至 <input name="endCreateDate" size="10" value="<%= endCreateDate %>">
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>证号</option><option value="rdname"<%= selected(searchName.equals("rdname")) %>>姓名</option><option value="identityCard"<%= selected(searchName.equals("identityCard")) %>>身份证号</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<form method="post" action="actionCredit.do?<%= query %>" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listBadAttendance">
<input type="hidden" name="cmd" value="deleteBatch">
<table border="1">
<tr><th>选择</th><th>证号</th><th>姓名</th><th>性别</th><th>身份证号</th><th>馆</th><th>类型</th><th>内容</th><th>时间</th><th>操作</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { ActionBadAttendanceBean bean = (ActionBadAttendanceBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= bean.getId() %>"></td><td><%= blank(bean.getRdid()) %></td><td><%= blank(bean.getRdname()) %></td>
<td><%= bean.getRdsex() == 1 ? "男" : "女" %></td><td><%= blank(bean.getIdentityCard()) %></td><td><%= blank(bean.getLibcode()) %></td><td><%= blank(bean.getType()) %></td>
<td><%= blank(bean.getActionContent()) %></td><td><%= blank(bean.getCreateTime()) %></td>
<td><a href="<%= pageUrl %>&offset=<%= offset %>&cmd=delete&id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<input type="submit" value="删除所选">
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
