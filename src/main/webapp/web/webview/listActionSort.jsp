<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	IntegralActSpecialBean b = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection beans = (Collection) request.getAttribute("ReaderActionBeans");
	if (beans == null) beans = new ArrayList();
%>
<html>
<head><title>Ranking</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<p><%= v(request.getAttribute("Message")) %></p>
<% if (b != null) { %><h3>Ranking: <a href="webview.do?id=<%= b.getId() %>"><%= v(b.getName()) %></a></h3><% } %>
<table border="1">
<tr><th>Reader</th><th>Name</th><th>Grade</th><th>Attendance points</th><th>Total</th><th>Signed up</th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { ReaderActionBean r = (ReaderActionBean) it.next(); %>
<tr><td><%= v(r.getRdid()) %></td><td><%= v(r.getRdname()) %></td><td><%= r.getGradeScores() %></td><td><%= r.getAttendanceScore() %></td><td><%= r.getTotalScore() %></td><td><%= t(r.getEnterForTime()) %></td></tr>
<% } %>
</table>
</body>
</html>
