<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%
	Object message = request.getAttribute("Message");
%>
<html>
<head><title>My details</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My details</h3>
<p><%= message == null ? "" : message %></p>
<form action="login.do" method="post" accept-charset="GBK">
<input type="hidden" name="cmdACT" value="updateReader">
Mobile: <input type="text" name="rdloginid" value="<%= headerReader == null || headerReader.getRdloginid() == null ? "" : headerReader.getRdloginid() %>">
<input type="submit" value="Save">
</form>
<% if (headerReader != null) { %>
<p><a href="integral.do?actionCmd=<%= headerReader.getUserFlag() == 1 ? "editActionReader" : "editReader" %>">Edit all my details</a></p>
<% } %>
</body>
</html>
