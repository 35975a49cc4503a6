<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("ReaderActionBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	int rows = 15;
	String message = v(request.getAttribute("Message"));
	String base = "webview.do?actionCmd=listReaderAction";
%>
<html>
<head><title>My sign-ups</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My sign-ups (<%= total %>)</h3>
<% if (message.length() != 0) { %><p><b><%= message %></b></p><% } %>
<table border="1">
<tr><th>ID</th><th>Activity</th><th>Activity time</th><th>Signed up</th><th>Attendance (3 leave)</th><th>Points</th><th></th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { ReaderActionBean r = (ReaderActionBean) it.next(); %>
<tr>
<td><%= r.getId() %></td>
<td><a href="webview.do?id=<%= r.getSpecialId() %>"><%= v(r.getSpecialName()) %></a></td>
<td><%= v(r.getActionTime()) %></td>
<td><%= t(r.getEnterForTime()) %></td>
<td><%= r.getAttendanceState() %></td>
<td><%= r.getActionScore() %></td>
<td><a href="<%= base %>&offset=<%= offset %>&cmd=handler&state=0&id=<%= r.getId() %>">Cancel</a>
| <a href="<%= base %>&offset=<%= offset %>&cmd=handler&state=1&id=<%= r.getId() %>">Ask for leave</a></td>
</tr>
<% } %>
</table>
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
</body>
</html>
