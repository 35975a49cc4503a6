<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	if (beans == null) beans = new ArrayList();
%>
<html>
<head><title>Activities of a category</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Activities of a category</h3>
<form action="webview.do" method="get">
<input type="hidden" name="actionCmd" value="listInteralSpecial">
Category ID: <input type="text" name="categoryId" value="<%= v(request.getParameter("categoryId")).replaceAll("[^0-9]", "") %>" size="5">
<input type="submit" value="Show">
</form>
<table border="1">
<tr><th>ID</th><th>Name</th><th>Activity time</th><th>Site</th><th></th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { IntegralActSpecialBean b = (IntegralActSpecialBean) it.next(); %>
<tr>
<td><%= b.getId() %></td>
<td><%= v(b.getName()) %></td>
<td><%= t(b.getActStartTime()) %> - <%= t(b.getActEndTime()) %></td>
<td><%= v(b.getActionSite()) %></td>
<td><a href="webview.do?id=<%= b.getId() %>">View</a> | <a href="webview.do?actionCmd=listActionSort&id=<%= b.getId() %>">Ranking</a></td>
</tr>
<% } %>
</table>
</body>
</html>
