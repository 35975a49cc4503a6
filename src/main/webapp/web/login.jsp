<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%
	Object message = request.getAttribute("Message");
	String url = request.getParameter("url");
%>
<html>
<head><title>Reader login</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Reader login</h3>
<p><%= message == null ? "" : message %></p>
<% if (headerReader != null) { %>
<p>Logged in as <%= headerReader.getRdid() %>. <a href="<%= headerBase %>index.do">Go to the home page</a></p>
<% } %>
<form action="<%= headerBase %>login.do" method="post" accept-charset="GBK">
<input type="hidden" name="cmdACT" value="login">
<input type="hidden" name="url" value="<%= url == null ? "" : url %>">
Reader ID: <input type="text" name="rdid"><br>
Password: <input type="password" name="rdpasswd"><br>
<input type="submit" value="Login">
</form>
<p>
<a href="<%= headerBase %>integral.do?actionCmd=preAddReader">Register as an online reader</a>
| <a href="<%= headerBase %>login.do?cmdACT=preChangePassword">Change password</a>
</p>
</body>
</html>
