<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionExPresentBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 8 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String message = v(request.getAttribute("Message"));
	String base = "publish.do?actionCmd=listExPresent&rows=" + rows;
%>
<html>
<head><title>My gift exchanges</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My gift exchanges (<%= total %>)</h3>
<% if (message.length() != 0) { %><p><b><%= message %></b></p><% } %>
<table border="1">
<tr><th>ID</th><th>Gift</th><th>Points</th><th>Registered</th><th>Received</th><th>State (0 waiting, 1 received, 2 expired)</th><th>Remark</th><th></th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { ActionExPresentBean b = (ActionExPresentBean) it.next(); %>
<tr>
<td><%= b.getId() %></td>
<td><a href="publish.do?actionCmd=viewPresent&id=<%= b.getPresentId() %>"><%= v(b.getPresentTitle()) %></a></td>
<td><%= b.getScore() %></td>
<td><%= t(b.getCreateTime()) %></td>
<td><%= t(b.getReceiveTime()) %></td>
<td><%= b.getState() %></td>
<td><%= v(b.getExchangeRemark()) %></td>
<td><% if (b.getState() == 0) { %><a href="<%= base %>&offset=<%= offset %>&cmd=delete&id=<%= b.getId() %>">Cancel</a><% } %></td>
</tr>
<% } %>
</table>
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
<p><a href="publish.do?actionCmd=listPresent">All gifts</a></p>
</body>
</html>
