<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	if (beans == null) beans = new ArrayList();
	String date = v(request.getAttribute("Date"));
%>
<html>
<head><title>Activities on a date</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Activities on <%= date %></h3>
<form action="publish.do" method="get">
<input type="hidden" name="actionCmd" value="listDate">
Date (YYYY-MM-DD): <input type="text" name="date" value="<%= date %>" size="10">
<input type="submit" value="Show">
<a href="publish.do?actionCmd=calendar">Calendar</a>
</form>
<table border="1">
<tr><th>ID</th><th>Name</th><th>Activity time</th><th>Site</th><th>Sign-up time</th><th>Limit</th><th></th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { IntegralActSpecialBean b = (IntegralActSpecialBean) it.next(); %>
<tr>
<td><%= b.getId() %></td>
<td><%= v(b.getName()) %></td>
<td><%= t(b.getActStartTime()) %> - <%= t(b.getActEndTime()) %></td>
<td><%= v(b.getActionSite()) %></td>
<td><%= t(b.getEnterForStartTime()) %> - <%= t(b.getEnterForEndTime()) %></td>
<td><%= b.getEnterForLimitNum() %></td>
<td><a href="webview.do?id=<%= b.getId() %>">View</a></td>
</tr>
<% } %>
</table>
</body>
</html>
