<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionPresentBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 6 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String categoryId = v(request.getAttribute("CategoryId"));
	String base = "publish.do?actionCmd=listPresent&rows=" + rows + "&categoryId=" + categoryId;
%>
<html>
<head><title>Gifts</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Gifts to exchange for points (<%= total %>)</h3>
<form action="publish.do" method="get">
<input type="hidden" name="actionCmd" value="listPresent">
Gift category ID: <input type="text" name="categoryId" value="<%= categoryId %>" size="5">
Rows: <input type="text" name="rows" value="<%= rows %>" size="3">
<input type="submit" value="Show">
</form>
<p><a href="publish.do?actionCmd=listExPresent">My gift exchanges</a></p>
<table border="1">
<tr><th>ID</th><th>Gift</th><th>Points</th><th>Stock</th><th>Registered</th><th>Received</th><th>Exchange until</th><th>Half-points offer</th><th></th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { ActionPresentBean b = (ActionPresentBean) it.next(); %>
<tr>
<td><%= b.getId() %></td>
<td><%= v(b.getTitle()) %></td>
<td><%= b.getScore() %></td>
<td><%= b.getInventoryNum() %></td>
<td><%= b.getRegisterNum() %></td>
<td><%= b.getReceiveNum() %></td>
<td><%= t(b.getExchangeEndDate()) %></td>
<td><%= b.getIsScoreHalve() == 1 ? v(b.getHalveContent()) : "" %></td>
<td><a href="publish.do?actionCmd=viewPresent&id=<%= b.getId() %>">View / exchange</a></td>
</tr>
<% } %>
</table>
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
</body>
</html>
