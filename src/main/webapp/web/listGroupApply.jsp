<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionGroupApplyBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 4 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String base = "publish.do?actionCmd=listGroupApply&rows=" + rows;
%>
<html>
<head><title>Group applications</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Group applications (<%= total %>)</h3>
<table border="1">
<tr><th>ID</th><th>Title</th><th>Unit</th><th>Leader</th><th>People</th><th>State</th><th>Applied</th><th></th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { ActionGroupApplyBean b = (ActionGroupApplyBean) it.next(); %>
<tr>
<td><%= b.getId() %></td>
<td><%= v(b.getTitle()) %></td>
<td><%= v(b.getUnit()) %></td>
<td><%= v(b.getLeaderName()) %></td>
<td><%= b.getGroupTotalNum() %></td>
<td><%= b.getState() %></td>
<td><%= t(b.getCreateTime()) %></td>
<td><a href="publish.do?actionCmd=viewGroupApply&id=<%= b.getId() %>">View</a>
| <a href="webview.do?id=<%= b.getSpecialId() %>">Activity</a></td>
</tr>
<% } %>
</table>
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
<p><a href="publish.do?actionCmd=listGroup">Group activities</a></p>
</body>
</html>
