<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	ReaderBean r = (ReaderBean) request.getAttribute("ReaderBean");
	if (r == null) r = new ReaderBean();
	String message = v(request.getAttribute("Message"));
%>
<html>
<head><title>Register</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Register as an online reader</h3>
<% if (message.length() != 0) { %><p><b><%= message %></b></p><% } %>
<% if ("1".equals(v(request.getAttribute("IsSuccess")))) { %><p><a href="login.jsp">Log in</a></p><% } %>
<form action="webview.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="addReader">
<table>
<tr><td>Account</td><td><input type="text" name="rdid" value="<%= v(r.getRdid()) %>"></td></tr>
<tr><td>Password</td><td><input type="password" name="rdpasswd"></td></tr>
<tr><td>Name</td><td><input type="text" name="rdname" value="<%= v(r.getRdname()) %>"></td></tr>
<tr><td>Sex</td><td><select name="rdsex"><option value="1">male</option><option value="0" <%= r.getRdsex() == 0 ? "selected" : "" %>>female</option></select></td></tr>
<tr><td>ID card number</td><td><input type="text" name="rdcertify" value="<%= v(r.getRdcertify()) %>"></td></tr>
<tr><td>Birth date (YYYY-MM-DD)</td><td><input type="text" name="rdborndate" value="<%= com.telrivo.util.DateUtil.formatDate(r.getRdborndate()) %>" size="10"></td></tr>
<tr><td>Library code</td><td><input type="text" name="rdlib" value="<%= v(r.getRdlib()) %>" size="8"></td></tr>
<tr><td>Address</td><td><input type="text" name="rdaddress" value="<%= v(r.getRdaddress()) %>"></td></tr>
<tr><td>Mobile</td><td><input type="text" name="rdloginid" value="<%= v(r.getRdloginid()) %>"></td></tr>
<tr><td>Unit</td><td><input type="text" name="rdunit" value="<%= v(r.getRdunit()) %>"></td></tr>
<tr><td>SMS code</td><td><input type="text" name="smsCode" size="6"></td></tr>
<tr><td>Code <img src="../validateCode.jsp" alt="code"></td><td><input type="text" name="validateCode" size="6"></td></tr>
</table>
<input type="submit" value="Register">
</form>
<form action="webview.do" method="get">
<input type="hidden" name="actionCmd" value="checkRdid">
Is this account free? <input type="text" name="rdid"> <input type="submit" value="Check">
</form>
<form action="../CommonApi" method="post" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="getSmsCode">
Library code: <input type="text" name="libcode" size="8">
Mobile: <input type="text" name="mobile"> <input type="submit" value="Send SMS code">
</form>
</body>
</html>
