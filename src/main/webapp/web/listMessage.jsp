<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionMessageBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 15 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String base = "publish.do?actionCmd=listMessage&rows=" + rows;
%>
<html>
<head><title>My messages</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My messages (<%= total %>)</h3>
<table border="1">
<tr><th>ID</th><th>Message</th><th>From</th><th>Sent</th><th>Read</th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { ActionMessageBean m = (ActionMessageBean) it.next(); %>
<tr><td><%= m.getId() %></td><td><%= v(m.getContent()) %></td><td><%= v(m.getCreateMember()) %></td><td><%= t(m.getCreateTime()) %></td><td><%= m.getViewState() %></td></tr>
<% } %>
</table>
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
</body>
</html>
