<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	// The action puts nothing in the request for this page: it shows the current month, each day leading to listDate.
	Calendar cal = Calendar.getInstance();
	cal.set(Calendar.DAY_OF_MONTH, 1);
	int year = cal.get(Calendar.YEAR);
	int month = cal.get(Calendar.MONTH) + 1;
	int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	int lead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
%>
<html>
<head><title>Calendar</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Calendar <%= year %>-<%= month < 10 ? "0" + month : "" + month %></h3>
<table border="1">
<tr><th>Sun</th><th>Mon</th><th>Tue</th><th>Wed</th><th>Thu</th><th>Fri</th><th>Sat</th></tr>
<tr>
<% for (int i = 0; i < lead; i++) { %><td></td><% } %>
<% for (int d = 1; d <= days; d++) {
	String date = year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (d < 10 ? "0" + d : "" + d);
	if (d > 1 && (lead + d - 1) % 7 == 0) { %></tr><tr><% } %>
<td><a href="publish.do?actionCmd=listDate&date=<%= date %>"><%= d %></a></td>
<% } %>
</tr>
</table>
<form action="publish.do" method="get">
<input type="hidden" name="actionCmd" value="listDate">
Date (YYYY-MM-DD): <input type="text" name="date" size="10">
<input type="submit" value="Show">
</form>
</body>
</html>
