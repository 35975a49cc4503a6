<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 4 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String categoryId = v(request.getAttribute("CategoryId"));
	String isProgressState = v(request.getAttribute("IsProgressState"));
	String isEndState = v(request.getAttribute("IsEndState"));
	String showSort = v(request.getAttribute("ShowSort"));
	String showOrder = v(request.getAttribute("ShowOrder"));
	String base = "publish.do?actionCmd=listGroup&rows=" + rows + "&categoryId=" + categoryId
			+ "&isProgressState=" + isProgressState + "&isEndState=" + isEndState
			+ "&showSort=" + showSort + "&showOrder=" + showOrder;
%>
<html>
<head><title>Group activities</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Group activities (<%= total %>)</h3>
<form action="publish.do" method="get">
<input type="hidden" name="actionCmd" value="listGroup">
Library code: <input type="text" name="libcode" size="8">
Category ID: <input type="text" name="categoryId" value="<%= categoryId %>" size="5">
<input type="checkbox" name="isProgressState" value="1" <%= "1".equals(isProgressState) ? "checked" : "" %>>In progress
<input type="checkbox" name="isEndState" value="1" <%= "1".equals(isEndState) ? "checked" : "" %>>Ended
Sort column: <input type="text" name="showSort" value="<%= showSort %>" size="12">
Order: <select name="showOrder"><option value="">default</option><option value="ASC" <%= "ASC".equalsIgnoreCase(showOrder) ? "selected" : "" %>>ASC</option><option value="DESC" <%= "DESC".equalsIgnoreCase(showOrder) ? "selected" : "" %>>DESC</option></select>
Rows: <input type="text" name="rows" value="<%= rows %>" size="3">
<input type="submit" value="Show">
</form>
<p><a href="publish.do?actionCmd=listGroupApply">Group applications</a></p>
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
<td><a href="webview.do?id=<%= b.getId() %>">View</a>
| <a href="publish.do?actionCmd=groupEnterFor&specialId=<%= b.getId() %>">Group sign-up</a></td>
</tr>
<% } %>
</table>
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
</body>
</html>
