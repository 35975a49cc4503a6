<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html>
<head><title>Done</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<p><%= request.getAttribute("Message") == null ? "" : request.getAttribute("Message") %></p>
<p><a href="<%= headerBase %>login.do?cmdACT=myService">My service</a> | <a href="<%= headerBase %>index.do">Home</a></p>
</body>
</html>
