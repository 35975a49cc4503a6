<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<html>
<head><title>Done</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<p><%= v(request.getAttribute("Message")) %></p>
<p><a href="publish.do?actionCmd=listAction">Activities</a></p>
</body>
</html>
