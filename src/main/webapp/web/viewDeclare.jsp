<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<html>
<head><title>Sign-up declaration</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Sign-up declaration</h3>
<div><%= v(request.getAttribute("EnterForDeclare")) %></div>
<% if (request.getParameter("specialId") != null) { %><p><a href="webview.do?id=<%= v(request.getParameter("specialId")).replaceAll("[^0-9]", "") %>">Back to the activity</a></p><% } %>
</body>
</html>
