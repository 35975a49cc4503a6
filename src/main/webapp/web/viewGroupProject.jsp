<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	ActionGroupProjectBean b = (ActionGroupProjectBean) request.getAttribute("ActionGroupProjectBean");
%>
<html>
<head><title>Group project</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<% if (b != null) { %>
<h3><%= v(b.getName()) %></h3>
<table border="1">
<tr><td>ID</td><td><%= b.getId() %></td></tr>
<tr><td>Library</td><td><%= v(b.getLibcode()) %></td></tr>
<tr><td>Sign-up time</td><td><%= t(b.getEnterForStartTime()) %> - <%= t(b.getEnterForEndTime()) %></td></tr>
<tr><td>Results time</td><td><%= t(b.getResultStartTime()) %> - <%= t(b.getResultEndTime()) %></td></tr>
<tr><td>Places</td><td><%= b.getEveryoneNum() %></td></tr>
<tr><td>Lowest points to sign up</td><td><%= b.getEnterForMinScore() %></td></tr>
<tr><td>Interview</td><td><%= b.getIsInterview() == 1 ? "yes" : "no" %></td></tr>
<tr><td>Information</td><td><%= v(b.getProjectInfo()) %></td></tr>
<tr><td>Rules</td><td><%= v(b.getConstitution()) %></td></tr>
<tr><td>Brochure</td><td><%= v(b.getBrochure()) %></td></tr>
</table>
<% } %>
<p><a href="publish.do?actionCmd=listGroup">Group activities</a></p>
</body>
</html>
