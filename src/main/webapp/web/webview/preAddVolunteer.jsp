<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	ActionVolunteerBean vb = (ActionVolunteerBean) request.getAttribute("ActionVolunteerBean");
	ReaderBean r = (ReaderBean) request.getAttribute("ReaderBean");
	String message = v(request.getAttribute("Message"));
	String token = "";
	if (com.telrivo.common.NetOfficeConfig.getIsValidateToken() == 1) {
		com.telrivo.util.TokenProcessor.getInstance().saveToken(request, "web.addvolunteer.TOKEN");
		token = v(com.telrivo.util.TokenProcessor.getInstance().getToken(request, "web.addvolunteer.TOKEN"));
	}
%>
<html>
<head><title>Volunteer</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Volunteer registration</h3>
<% if (message.length() != 0) { %><p><b><%= message %></b></p><% } %>
<% if (r != null) { %><p>Reader: <%= v(r.getRdid()) %> <%= v(r.getRdname()) %></p><% } %>
<% if (vb != null) { %><p>Registered <%= t(vb.getCreateTime()) %>, state <%= vb.getState() %> (0 waiting for review)</p><% } %>
<form action="webview.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="preAddVolunteer">
<input type="hidden" name="cmd" value="add">
<input type="hidden" name="token" value="<%= token %>">
<table>
<tr><td>Unit</td><td><input type="text" name="unit" value="<%= vb == null ? "" : v(vb.getUnit()) %>"></td></tr>
<tr><td>Group</td><td><input type="text" name="groupName" value="<%= vb == null ? "" : v(vb.getGroupName()) %>"></td></tr>
<tr><td>Interests</td><td><textarea name="interest" rows="3" cols="40"><%= vb == null ? "" : v(vb.getInterest()) %></textarea></td></tr>
<tr><td>Volunteer record</td><td><textarea name="record" rows="3" cols="40"><%= vb == null ? "" : v(vb.getRecord()) %></textarea></td></tr>
</table>
<input type="submit" value="Save">
</form>
</body>
</html>
