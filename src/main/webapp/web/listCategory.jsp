<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	if (beans == null) beans = new ArrayList();
	Collection parents = (Collection) request.getAttribute("ParentActCategoryBeans");
	if (parents == null) parents = new ArrayList();
	Collection children = (Collection) request.getAttribute("ChildActCategoryBeans");
	if (children == null) children = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 6 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String categoryId = v(request.getAttribute("CategoryId"));
	String base = "publish.do?actionCmd=listCategory&rows=" + rows + "&categoryId=" + categoryId;
%>
<html>
<head><title>Activities by category</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Activities by category (<%= total %>)</h3>
<form action="publish.do" method="get">
<input type="hidden" name="actionCmd" value="listCategory">
Library code (ALLLIB999 for all): <input type="text" name="libcode" size="10">
Category ID: <input type="text" name="categoryId" value="<%= categoryId %>" size="5">
Rows: <input type="text" name="rows" value="<%= rows %>" size="3">
<input type="submit" value="Show">
</form>
<table border="1">
<tr><th>Category</th><th>Subcategories</th></tr>
<% for (Iterator it = parents.iterator(); it.hasNext();) { IntegralActCategoryBean p = (IntegralActCategoryBean) it.next(); %>
<tr>
<td><a href="publish.do?actionCmd=listCategory&categoryId=<%= p.getId() %>"><%= v(p.getName()) %></a></td>
<td>
<% for (Iterator ci = children.iterator(); ci.hasNext();) { IntegralActCategoryBean c = (IntegralActCategoryBean) ci.next(); if (c.getPId() != p.getId()) continue; %>
<a href="publish.do?actionCmd=listCategory&categoryId=<%= c.getId() %>"><%= v(c.getName()) %></a>
<% } %>
</td>
</tr>
<% } %>
</table>
<br>
<table border="1">
<tr><th>ID</th><th>Name</th><th>Activity time</th><th>Site</th><th>Sign-up time</th><th>State</th><th></th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { IntegralActSpecialBean b = (IntegralActSpecialBean) it.next(); %>
<tr>
<td><%= b.getId() %></td>
<td><%= v(b.getName()) %></td>
<td><%= t(b.getActStartTime()) %> - <%= t(b.getActEndTime()) %></td>
<td><%= v(b.getActionSite()) %></td>
<td><%= t(b.getEnterForStartTime()) %> - <%= t(b.getEnterForEndTime()) %></td>
<td><%= b.getState() %></td>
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
