<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	String message = v(request.getAttribute("Message"));
	String token = "";
	if (com.telrivo.common.NetOfficeConfig.getIsValidateToken() == 1) {
		com.telrivo.util.TokenProcessor.getInstance().saveToken(request, "web.getrdid.TOKEN");
		token = v(com.telrivo.util.TokenProcessor.getInstance().getToken(request, "web.getrdid.TOKEN"));
	}
%>
<html>
<head><title>Find my card number</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Find my card number</h3>
<% if (message.length() != 0) { %><p><b><%= message %></b></p><% } %>
<form action="publish.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="getRdid">
<input type="hidden" name="token" value="<%= token %>">
<table>
<tr><td>ID card number</td><td><input type="text" name="identity" value="<%= v(request.getAttribute("Identity")) %>"></td></tr>
<tr><td>Name</td><td><input type="text" name="rdname" value="<%= v(request.getAttribute("Rdname")) %>"></td></tr>
<tr><td>Code <img src="../validateCode.jsp" alt="code"></td><td><input type="text" name="validateCode" size="6"></td></tr>
</table>
<input type="submit" value="Find">
</form>
</body>
</html>
