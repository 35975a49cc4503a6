<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	ActionGroupApplyBean b = (ActionGroupApplyBean) request.getAttribute("ActionGroupApplyBean");
%>
<html>
<head><title>Group application</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<% if (b != null) { %>
<h3><%= v(b.getTitle()) %></h3>
<table border="1">
<tr><td>ID</td><td><%= b.getId() %></td></tr>
<tr><td>Activity</td><td><a href="webview.do?id=<%= b.getSpecialId() %>"><%= b.getSpecialId() %></a></td></tr>
<tr><td>Session ID</td><td><%= b.getDateId() %></td></tr>
<tr><td>Unit</td><td><%= v(b.getUnit()) %></td></tr>
<tr><td>Address</td><td><%= v(b.getAddress()) %></td></tr>
<tr><td>Phone</td><td><%= v(b.getPhone()) %></td></tr>
<tr><td>Age group</td><td><%= b.getAgeType() %></td></tr>
<tr><td>Group size</td><td><%= b.getGroupNum() %></td></tr>
<tr><td>Parents</td><td><%= b.getIsParent() == 1 ? "yes, " + b.getParentNum() : "no" %></td></tr>
<tr><td>Total people</td><td><%= b.getGroupTotalNum() %></td></tr>
<tr><td>Leader</td><td><%= v(b.getLeaderName()) %> <%= v(b.getLeaderMobile()) %></td></tr>
<tr><td>Projects</td><td><%= v(b.getProjectIds()) %></td></tr>
<tr><td>Other</td><td><%= v(b.getOtherContent()) %></td></tr>
<tr><td>State</td><td><%= b.getState() %></td></tr>
<tr><td>Applied</td><td><%= t(b.getCreateTime()) %></td></tr>
<tr><td>Reviewed</td><td><%= v(b.getAuditingUser()) %> <%= t(b.getAuditingTime()) %> <%= v(b.getAuditingContent()) %></td></tr>
</table>
<% } %>
<p><a href="publish.do?actionCmd=listGroupApply">Group applications</a></p>
</body>
</html>
