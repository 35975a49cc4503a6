<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
	Object message = request.getAttribute("Message");
%>
<html>
<head><title>登录失败</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>登录失败</h3>
<p><%= message == null ? "" : message %></p>
<p><a href="mblogin.jsp">重新登录</a></p>
</body>
</html>
