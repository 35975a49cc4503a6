<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%
	Object message = request.getAttribute("Message");
%>
<html>
<head><title>Change password</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Change password</h3>
<p><%= message == null ? "" : message %></p>
<form action="login.do" method="post" accept-charset="GBK">
<input type="hidden" name="cmdACT" value="updatePassword">
Old password: <input type="password" name="oldpasswd"><br>
New password: <input type="password" name="rdpasswd"><br>
Repeat new password: <input type="password" name="rdpasswd2"><br>
<input type="submit" value="Change">
</form>
<p><a href="login.do?cmdACT=preChangePassword">Change the password with the reader ID and a code</a></p>
</body>
</html>
