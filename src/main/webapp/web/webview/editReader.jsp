<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	ReaderBean r = (ReaderBean) request.getAttribute("ReaderBean");
	if (r == null) r = new ReaderBean();
	String message = v(request.getAttribute("Message"));
	String specialId = v(request.getAttribute("SpecialId"));
	String token = "";
	if (com.telrivo.common.NetOfficeConfig.getIsValidateToken() == 1) {
		com.telrivo.util.TokenProcessor.getInstance().saveToken(request, "web.editreader.TOKEN");
		token = v(com.telrivo.util.TokenProcessor.getInstance().getToken(request, "web.editreader.TOKEN"));
	}
%>
<html>
<head><title>My profile</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My profile (online reader <%= v(r.getRdid()) %>)</h3>
<% if (message.length() != 0) { %><p><b><%= message %></b></p><% } %>
<form action="webview.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="updateReader">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="token" value="<%= token %>">
<table>
<tr><td>Name</td><td><input type="text" name="rdname" value="<%= v(r.getRdname()) %>"></td></tr>
<tr><td>Password (enter it to keep or change it)</td><td><input type="password" name="rdpasswd"></td></tr>
<tr><td>Sex</td><td><select name="rdsex"><option value="1">male</option><option value="0" <%= r.getRdsex() == 0 ? "selected" : "" %>>female</option></select></td></tr>
<tr><td>ID card number</td><td><input type="text" name="rdcertify" value="<%= v(r.getRdcertify()) %>"></td></tr>
<tr><td>Birth date (YYYY-MM-DD)</td><td><input type="text" name="rdborndate" value="<%= com.telrivo.util.DateUtil.formatDate(r.getRdborndate()) %>" size="10"></td></tr>
<tr><td>Address</td><td><input type="text" name="rdaddress" value="<%= v(r.getRdaddress()) %>"></td></tr>
<tr><td>Mobile</td><td><input type="text" name="rdloginid" value="<%= v(r.getRdloginid()) %>"></td></tr>
<tr><td>Email</td><td><input type="text" name="rdemail" value="<%= v(r.getRdemail()) %>"></td></tr>
<tr><td>Unit</td><td><input type="text" name="rdunit" value="<%= v(r.getRdunit()) %>"></td></tr>
</table>
<input type="submit" value="Save">
</form>
<% if (!"0".equals(specialId) && specialId.length() != 0) { %><p><a href="webview.do?id=<%= specialId %>">Back to the activity</a></p><% } %>
</body>
</html>
