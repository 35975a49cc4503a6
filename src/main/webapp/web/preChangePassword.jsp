<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.util.TokenProcessor" %>
<%
	TokenProcessor.getInstance().saveToken(request, "web.changepassword.TOKEN");
	String token = TokenProcessor.getInstance().getToken(request, "web.changepassword.TOKEN");
	Object message = request.getAttribute("Message");
	Object isCanAutoLogin = request.getAttribute("IsCanAutoLogin");
%>
<html>
<head><title>Change password</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Change password</h3>
<p><%= message == null ? "" : message %></p>
<% if (isCanAutoLogin != null && isCanAutoLogin.toString().equals("1")) { %>
<p>You are logged in with the new password. <a href="index.do">Home</a></p>
<% } %>
<form action="login.do" method="post" accept-charset="GBK">
<input type="hidden" name="cmdACT" value="webChangePassword">
<input type="hidden" name="token" value="<%= token %>">
Reader ID: <input type="text" name="rdid" value="<%= headerReader == null ? "" : headerReader.getRdid() %>"><br>
Old password: <input type="password" name="rdpasswd"><br>
New password (8 or more characters with upper and lower case letters and digits): <input type="password" name="newRdpasswd"><br>
Code: <input type="text" name="validateCode" size="4"> <img src="<%= request.getContextPath() %>/validateCode.jsp" alt="code"><br>
<input type="submit" value="Change">
</form>
</body>
</html>
