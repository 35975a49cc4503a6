<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,com.telrivo.util.TokenProcessor" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<%
	String act = (String) request.getAttribute("javax.servlet.forward.servlet_path");
	act = act == null ? "integral.do" : act.substring(act.lastIndexOf('/') + 1);
	ReaderBean rb = (ReaderBean) request.getAttribute("ReaderBean");
	TokenProcessor.getInstance().saveToken(request, "web.editactionreader.TOKEN");
	String token = TokenProcessor.getInstance().getToken(request, "web.editactionreader.TOKEN");
%>
<html>
<head><title>My profile</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My profile (card reader)</h3>
<p><%= v(request.getAttribute("Message")) %></p>
<% if (rb != null) { %>
<p>Reader ID: <%= v(rb.getRdid()) %>, name: <%= v(rb.getRdname()) %>, points: <%= rb.getRdscore() %>, ID card: <%= v(rb.getRdcertify()) %></p>
<form action="<%= act %>" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="updateActionReader">
<input type="hidden" name="specialId" value="<%= v(request.getAttribute("SpecialId")) %>">
<input type="hidden" name="token" value="<%= token %>">
Address: <input type="text" name="rdaddress" value="<%= v(rb.getRdaddress()) %>"><br>
Mobile: <input type="text" name="rdloginid" value="<%= v(rb.getRdloginid()) %>"><br>
Phone: <input type="text" name="rdphone" value="<%= v(rb.getRdphone()) %>"><br>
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
