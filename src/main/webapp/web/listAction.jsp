<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 200 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String libcode = v(request.getAttribute("Libcode"));
	String categoryId = v(request.getAttribute("CategoryId"));
	String base = "publish.do?actionCmd=listAction&rows=" + rows + "&libcode=" + java.net.URLEncoder.encode(libcode, "UTF-8") + "&categoryId=" + categoryId;
%>
<html>
<head><title>Activities open for sign-up</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Activities open for sign-up (<%= total %>)</h3>
<form action="publish.do" method="get">
<input type="hidden" name="actionCmd" value="listAction">
Library code: <input type="text" name="libcode" value="<%= libcode %>" size="8">
Category ID: <input type="text" name="categoryId" value="<%= categoryId %>" size="5">
Parent category (kept for the session): <input type="text" name="categoryIds" size="5">
<input type="submit" value="Show">
</form>
<p>
<a href="publish.do?actionCmd=listSearch">Search</a>
| <a href="publish.do?actionCmd=listCategory">By category</a>
| <a href="publish.do?actionCmd=calendar">Calendar</a>
| <a href="publish.do?actionCmd=listState&state=1">By state</a>
| <a href="publish.do?actionCmd=listGroup">Group activities</a>
| <a href="publish.do?actionCmd=listLookBack">Look back</a>
| <a href="publish.do?actionCmd=listRemark">Remarks</a>
| <a href="publish.do?actionCmd=listPresent">Gifts</a>
| <a href="publish.do?actionCmd=listExPresent">My gift exchanges</a>
| <a href="publish.do?actionCmd=listMyPresent">My activity gifts</a>
| <a href="publish.do?actionCmd=listMessage">My messages</a>
| <a href="publish.do?actionCmd=preGetRdid">Find my card number</a>
</p>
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
