<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionLookBackBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 4 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String outData = v(request.getAttribute("outData"));
	String viewUrl = v(request.getAttribute("look_back_view_url"));
	String base = "publish.do?actionCmd=listLookBack&rows=" + rows;
%>
<html>
<head><title>Look back</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Look back at past activities (<%= total %>)</h3>
<% if ("1".equals(outData)) { %><p><a href="<%= viewUrl %>">Look back pages</a></p><% } %>
<table border="1">
<tr><th>ID</th><th>Activity</th><th>Written</th><th></th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { ActionLookBackBean b = (ActionLookBackBean) it.next(); %>
<tr>
<td><%= b.getId() %></td>
<td><%= v(b.getSpecialName()) %></td>
<td><%= t(b.getCreateTime()) %></td>
<td><a href="publish.do?actionCmd=viewLookBack&id=<%= b.getId() %>">View</a></td>
</tr>
<% } %>
</table>
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
<form action="publish.do" method="get">
<input type="hidden" name="actionCmd" value="viewLookBack">
Look back ID: <input type="text" name="id" size="6"> <input type="submit" value="View">
</form>
</body>
</html>
