<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%
	Object errorMessage = request.getAttribute("Message");
	if (errorMessage == null) {
		errorMessage = request.getAttribute("ResultMessage");
	}
%>
<html>
<head><title>Error</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Error</h3>
<p><%= errorMessage == null ? "" : errorMessage %></p>
<p><a href="index.do">Home</a></p>
</body>
</html>
