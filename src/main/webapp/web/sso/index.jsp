<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Sign-in</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<p><a href="<%= headerBase %>index.do">Continue to the home page</a></p>
</body>
</html>
