<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	if (beans == null) beans = new ArrayList();
	int state = request.getAttribute("State") == null ? 0 : ((Integer) request.getAttribute("State")).intValue();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 12 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String base = "publish.do?actionCmd=listState&state=" + state + "&rows=" + rows;
%>
<html>
<head><title>Activities by state</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Activities in state <%= state %> (<%= total %>)</h3>
<form action="publish.do" method="get">
<input type="hidden" name="actionCmd" value="listState">
State: <input type="text" name="state" value="<%= state %>" size="3">
Rows: <input type="text" name="rows" value="<%= rows %>" size="3">
<input type="submit" value="Show">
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
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
</body>
</html>
