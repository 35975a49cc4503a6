<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	IntegralActSpecialBean special = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection dates = (Collection) request.getAttribute("DateArrangeBeans");
	if (dates == null) dates = new ArrayList();
	Collection projects = (Collection) request.getAttribute("ActionGroupProjectBeans");
	if (projects == null) projects = new ArrayList();
	int dateId = request.getAttribute("DateId") == null ? 0 : ((Integer) request.getAttribute("DateId")).intValue();
	String carryNum = v(request.getAttribute("CarryNum"));
%>
<html>
<head><title>Group sign-up</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<% if (special == null) { %>
<p>No activity.</p>
<% } else { %>
<h3>Group sign-up: <%= v(special.getName()) %></h3>
<p>Activity time: <%= t(special.getActStartTime()) %> - <%= t(special.getActEndTime()) %><br>
Site: <%= v(special.getActionSite()) %><br>
Sign-up time: <%= t(special.getEnterForStartTime()) %> - <%= t(special.getEnterForEndTime()) %><br>
<a href="webview.do?id=<%= special.getId() %>">Activity page</a></p>
<% if (dates.size() != 0) { %>
<table border="1">
<tr><th>Session ID</th><th>Date</th><th>Time</th><th>Limit</th><th>Places left</th></tr>
<% for (Iterator it = dates.iterator(); it.hasNext();) { DateArrangeBean d = (DateArrangeBean) it.next(); %>
<tr><td><%= d.getId() %></td><td><%= com.telrivo.util.DateUtil.formatDate(d.getActionDate()) %></td><td><%= v(d.getStartTime()) %> - <%= v(d.getEndTime()) %></td><td><%= d.getEnterForLimitNum() %></td><td><%= d.getSurplusNum() %></td></tr>
<% } %>
</table>
<% } %>
<% if (projects.size() != 0) { %>
<p>Projects open for sign-up:</p>
<table border="1">
<tr><th>Project ID</th><th>Name</th><th>Sign-up time</th><th></th></tr>
<% for (Iterator it = projects.iterator(); it.hasNext();) { ActionGroupProjectBean p = (ActionGroupProjectBean) it.next(); %>
<tr><td><%= p.getId() %></td><td><%= v(p.getName()) %></td><td><%= t(p.getEnterForStartTime()) %> - <%= t(p.getEnterForEndTime()) %></td><td><a href="publish.do?actionCmd=viewGroupProject&id=<%= p.getId() %>">View</a></td></tr>
<% } %>
</table>
<% } %>
<form action="../CommonApi" method="post" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="enterForGroup">
<input type="hidden" name="libcode" value="<%= v(special.getLibcode()) %>">
<input type="hidden" name="specialId" value="<%= special.getId() %>">
<input type="hidden" name="isGuestEnterFor" value="<%= session.getAttribute("SessionReaderBean") == null ? 1 : 0 %>">
<table>
<% if (dates.size() != 0) { %>
<tr><td>Session</td><td><select name="dateId">
<% for (Iterator it = dates.iterator(); it.hasNext();) { DateArrangeBean d = (DateArrangeBean) it.next(); %>
<option value="<%= d.getId() %>" <%= d.getId() == dateId ? "selected" : "" %>><%= com.telrivo.util.DateUtil.formatDate(d.getActionDate()) %> <%= v(d.getStartTime()) %>-<%= v(d.getEndTime()) %></option>
<% } %>
</select></td></tr>
<% } else { %>
<input type="hidden" name="dateId" value="<%= dateId %>">
<% } %>
<tr><td>Unit</td><td><input type="text" name="unit"></td></tr>
<tr><td>Address</td><td><input type="text" name="address"></td></tr>
<tr><td>Phone</td><td><input type="text" name="phone"></td></tr>
<tr><td>Leader name</td><td><input type="text" name="leaderName"></td></tr>
<tr><td>Leader mobile</td><td><input type="text" name="leaderMobile"></td></tr>
<tr><td>Age group (ageType)</td><td><input type="text" name="ageType" value="0" size="3"></td></tr>
<tr><td>Group size</td><td><input type="text" name="groupNum" size="4"></td></tr>
<tr><td>Parents come along</td><td><select name="isParent"><option value="0">no</option><option value="1">yes</option></select></td></tr>
<tr><td>Number of parents</td><td><input type="text" name="parentNum" value="0" size="4"></td></tr>
<tr><td>Project IDs (comma separated)</td><td><input type="text" name="projectIds"></td></tr>
<tr><td>Other</td><td><textarea name="otherContent" rows="3" cols="40"></textarea></td></tr>
<tr><td>Contact name</td><td><input type="text" name="attachName"></td></tr>
<tr><td>Contact sex</td><td><select name="attachSex"><option value="1">male</option><option value="0">female</option></select></td></tr>
<tr><td>Contact age</td><td><input type="text" name="attachAge" size="3"></td></tr>
<tr><td>Contact mobile</td><td><input type="text" name="attachMobile"></td></tr>
<tr><td>Contact ID card number</td><td><input type="text" name="attachIdentity"></td></tr>
<tr><td>People brought along</td><td><input type="text" name="carryNum" value="<%= carryNum %>" size="3"></td></tr>
</table>
<input type="submit" value="Apply">
</form>
<% } %>
</body>
</html>
