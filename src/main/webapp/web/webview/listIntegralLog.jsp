<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("IntegralLogBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	int rows = 15;
	String base = "webview.do?actionCmd=listIntegralLog";
%>
<html>
<head><title>My points</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My points log (<%= total %>)</h3>
<table border="1">
<tr><th>Time</th><th>Type</th><th>Points</th><th>Content</th><th>By</th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { IntegralLogBean l = (IntegralLogBean) it.next(); %>
<tr><td><%= t(l.getCreateTime()) %></td><td><%= v(l.getLogType()) %></td><td><%= l.getScores() %></td><td><%= v(l.getContent()) %></td><td><%= v(l.getCreateUser()) %></td></tr>
<% } %>
</table>
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
</body>
</html>
