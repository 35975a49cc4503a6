<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,com.telrivo.util.TokenProcessor" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<%! String d(java.util.Date o) { return o == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(o); } %>
<%
	String act = (String) request.getAttribute("javax.servlet.forward.servlet_path");
	act = act == null ? "integral.do" : act.substring(act.lastIndexOf('/') + 1);
	ReaderBean rb = (ReaderBean) request.getAttribute("ReaderBean");
	TokenProcessor.getInstance().saveToken(request, "web.editreader.TOKEN");
	String token = TokenProcessor.getInstance().getToken(request, "web.editreader.TOKEN");
%>
<html>
<head><title>My profile</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My profile (online reader)</h3>
<p><%= v(request.getAttribute("Message")) %></p>
<% if (rb != null) { %>
<form action="<%= act %>" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="updateReader">
<input type="hidden" name="specialId" value="<%= v(request.getAttribute("SpecialId")) %>">
<input type="hidden" name="token" value="<%= token %>">
Account: <%= v(rb.getRdid()) %> (points: <%= rb.getRdscore() %>)<br>
Name: <input type="text" name="rdname" value="<%= v(rb.getRdname()) %>"><br>
Password: <input type="password" name="rdpasswd" value="<%= v(rb.getRdpasswd()) %>"><br>
Sex: <select name="rdsex"><option value="1">male</option><option value="2"<%= rb.getRdsex() == 2 ? " selected" : "" %>>female</option></select><br>
ID card: <input type="text" name="rdcertify" value="<%= v(rb.getRdcertify()) %>"><br>
Birth date (yyyy-MM-dd): <input type="text" name="rdborndate" value="<%= d(rb.getRdborndate()) %>"><br>
Address: <input type="text" name="rdaddress" value="<%= v(rb.getRdaddress()) %>"><br>
Mobile: <input type="text" name="rdloginid" value="<%= v(rb.getRdloginid()) %>"><br>
Email: <input type="text" name="rdemail" value="<%= v(rb.getRdemail()) %>"><br>
Unit: <input type="text" name="rdunit" value="<%= v(rb.getRdunit()) %>"><br>
<input type="submit" value="Save">
</form>
<% } %>
<% if (!v(request.getAttribute("SpecialId")).equals("0") && request.getAttribute("SpecialId") != null) { %>
<p><a href="<%= act %>?actionCmd=viewSP&id=<%= request.getAttribute("SpecialId") %>">Back to the activity</a></p>
<% } %>
</body>
</html>
