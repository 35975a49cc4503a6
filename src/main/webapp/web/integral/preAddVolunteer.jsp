<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,com.telrivo.util.TokenProcessor" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<%
	String act = (String) request.getAttribute("javax.servlet.forward.servlet_path");
	act = act == null ? "integral.do" : act.substring(act.lastIndexOf('/') + 1);
	ActionVolunteerBean vb = (ActionVolunteerBean) request.getAttribute("ActionVolunteerBean");
	ReaderBean rb = (ReaderBean) request.getAttribute("ReaderBean");
	TokenProcessor.getInstance().saveToken(request, "web.addvolunteer.TOKEN");
	String token = TokenProcessor.getInstance().getToken(request, "web.addvolunteer.TOKEN");
%>
<html>
<head><title>Volunteer</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Volunteer registration</h3>
<p><%= v(request.getAttribute("Message")) %></p>
<% if (rb != null) { %><p>Reader: <%= v(rb.getRdid()) %> <%= v(rb.getRdname()) %></p><% } %>
<% if (vb != null) { %><p>Registered <%= v(vb.getCreateTime()) %>, state: <%= vb.getState() == 1 ? "approved" : "waiting / " + vb.getState() %></p><% } %>
<form action="<%= act %>" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="preAddVolunteer">
<input type="hidden" name="cmd" value="add">
<input type="hidden" name="token" value="<%= token %>">
Unit: <input type="text" name="unit" value="<%= vb == null ? "" : v(vb.getUnit()) %>"><br>
Group: <input type="text" name="groupName" value="<%= vb == null ? "" : v(vb.getGroupName()) %>"><br>
Interests: <input type="text" name="interest" value="<%= vb == null ? "" : v(vb.getInterest()) %>"><br>
Experience: <textarea name="record" rows="3" cols="40"><%= vb == null ? "" : v(vb.getRecord()) %></textarea><br>
<input type="submit" value="Save">
</form>
</body>
</html>
