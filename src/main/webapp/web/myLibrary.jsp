<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<html>
<head><title>My library</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My library</h3>
<% if (headerReader != null) { %>
<table border="1">
<tr><td>Reader ID</td><td><%= v(headerReader.getRdid()) %></td></tr>
<tr><td>Name</td><td><%= v(headerReader.getRdname()) %></td></tr>
<tr><td>Kind</td><td><%= headerReader.getUserFlag() == 1 ? "card reader" : "online reader" %></td></tr>
<tr><td>Library</td><td><%= v(headerReader.getRdlib()) %></td></tr>
<tr><td>Mobile</td><td><%= v(headerReader.getRdloginid()) %></td></tr>
<tr><td>Unit</td><td><%= v(headerReader.getRdunit()) %></td></tr>
<tr><td>Points</td><td><%= headerReader.getRdscore() %></td></tr>
</table>
<ul>
<li><a href="integral.do?actionCmd=<%= headerReader.getUserFlag() == 1 ? "editActionReader" : "editReader" %>">Edit my profile</a></li>
<li><a href="integral.do?actionCmd=listReaderAction">My sign-ups (cancel, ask for leave)</a></li>
<li><a href="integral.do?actionCmd=listIntegralLog">My points log</a></li>
<li><a href="integral.do?actionCmd=preAddVolunteer">Volunteer registration</a></li>
<li><a href="publish.do?actionCmd=listMyPresent">My gifts</a></li>
<li><a href="login.do?cmdACT=myService">My service (daily check-in, messages)</a></li>
<li><a href="login.do?cmdACT=changePassword">Change password</a></li>
</ul>
<% } %>
</body>
</html>
