<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionPresentReaderBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 8 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String message = v(request.getAttribute("Message"));
	String base = "publish.do?actionCmd=listMyPresent&rows=" + rows;
%>
<html>
<head><title>My activity gifts</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My activity gifts (<%= total %>)</h3>
<% if (message.length() != 0) { %><p><b><%= message %></b></p><% } %>
<table border="1">
<tr><th>Activity</th><th>Activity time</th><th>Gift</th><th>Given</th><th></th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { ActionPresentReaderBean b = (ActionPresentReaderBean) it.next(); %>
<tr>
<td><%= v(b.getSpecialName()) %></td>
<td><%= v(b.getSpecialTime()) %></td>
<td><%= v(b.getGiftTitle()) %></td>
<td><%= t(b.getCreateTime()) %></td>
<td><a href="webview.do?id=<%= b.getSpecialId() %>">Activity</a></td>
</tr>
<% } %>
</table>
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
</body>
</html>
