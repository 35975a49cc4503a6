<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,java.util.*" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<%
	String act = (String) request.getAttribute("javax.servlet.forward.servlet_path");
	act = act == null ? "integral.do" : act.substring(act.lastIndexOf('/') + 1);
	IntegralActSpecialBean sp = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection dateBeans = (Collection) request.getAttribute("DateArrangeBeans");
	Collection remarkBeans = (Collection) request.getAttribute("ActionRemarkBeans");
	ActionGiftBean gift = (ActionGiftBean) request.getAttribute("ActionGiftBean");
	int dateId = request.getAttribute("DateId") == null ? 0 : ((Integer) request.getAttribute("DateId")).intValue();
%>
<html>
<head><title>Activity</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<p><%= v(request.getAttribute("Message")) %></p>
<% if (sp != null) { %>
<h3><%= v(sp.getName()) %></h3>
<table border="1">
<tr><td>Activity time</td><td><%= v(sp.getActStartTime()) %> - <%= v(sp.getActEndTime()) %></td></tr>
<tr><td>Sign-up time</td><td><%= v(sp.getEnterForStartTime()) %> - <%= v(sp.getEnterForEndTime()) %></td></tr>
<tr><td>Check-in time</td><td><%= sp.getIsNotSign() == 1 ? "no check-in" : v(sp.getSignStartTime()) + " - " + v(sp.getSignEndTime()) %></td></tr>
<tr><td>Site</td><td><%= v(sp.getActionSite()) %></td></tr>
<tr><td>Guests</td><td><%= v(sp.getHonouredGuest()) %></td></tr>
<tr><td>Places / signed up</td><td><%= sp.getEnterForLimitNum() %> / <%= sp.getEnterForNum() %></td></tr>
<tr><td>Session places / signed up / left</td><td><%= v(request.getAttribute("TimeMaxEnterForNum")) %> / <%= v(request.getAttribute("TimeEnterForNum")) %> / <%= v(request.getAttribute("TimeSurplusNum")) %></td></tr>
<tr><td>Points</td><td><%= sp.getActScores() %> (<%= sp.getScoreType() == 0 ? "spent" : "earned" %>)</td></tr>
<tr><td>Ages</td><td><%= sp.getStartAge() %> - <%= sp.getEndAge() %></td></tr>
<tr><td>Views / likes / follows</td><td><%= sp.getViewCount() %> / <%= sp.getCommendCount() %> / <%= sp.getFocusCount() %></td></tr>
<tr><td>Description</td><td><%= v(sp.getSpecialDesc()) %></td></tr>
<tr><td>Notice</td><td><%= v(sp.getNotifyDesc()) %></td></tr>
</table>
<% if (dateBeans != null && !dateBeans.isEmpty()) { %>
<h4>Sessions</h4>
<table border="1">
<tr><th>Date</th><th>Time</th><th>Subject</th><th>Places</th><th>Signed up</th><th>Left</th><th></th></tr>
<%
		for (Iterator it = dateBeans.iterator(); it.hasNext();) {
			DateArrangeBean d = (DateArrangeBean) it.next();
%>
<tr><td><%= v(d.getActionDate()) %></td><td><%= v(d.getStartTime()) %>-<%= v(d.getEndTime()) %></td><td><%= v(d.getSubjectTitle()) %></td>
<td><%= d.getEnterForLimitNum() %></td><td><%= d.getEnterForNum() %></td><td><%= d.getSurplusNum() %></td>
<td><%= d.getId() == dateId ? "chosen" : "<a href=\"" + act + "?actionCmd=viewSP&id=" + sp.getId() + "&dateId=" + d.getId() + "\">choose</a>" %></td></tr>
<%
		}
%>
</table>
<% } %>
<h4>Sign up</h4>
<form action="commonApi.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="signUp">
<input type="hidden" name="contentType" value="json">
<input type="hidden" name="specialId" value="<%= sp.getId() %>">
<% if (dateBeans != null && !dateBeans.isEmpty()) { %>
Session: <select name="dateId">
<%
		for (Iterator it = dateBeans.iterator(); it.hasNext();) {
			DateArrangeBean d = (DateArrangeBean) it.next();
%>
<option value="<%= d.getId() %>"<%= d.getId() == dateId ? " selected" : "" %>><%= v(d.getActionDate()) %> <%= v(d.getStartTime()) %>-<%= v(d.getEndTime()) %></option>
<%
		}
%>
</select><br>
<% } else { %>
<input type="hidden" name="dateId" value="<%= dateId %>">
<% } %>
<% if (sp.getCarryNum() > 0) { %>Companions (up to <%= sp.getCarryNum() %>): <input type="text" name="carryNum" value="0"><br><% } %>
Parents (if any): <input type="text" name="parents"><br>
<% if (v(sp.getDefinedField1()).length() != 0) { %><%= sp.getDefinedField1() %>: <input type="text" name="definedField1"><br><% } %>
<% if (v(sp.getDefinedField2()).length() != 0) { %><%= sp.getDefinedField2() %>: <input type="text" name="definedField2"><br><% } %>
<input type="submit" value="Sign up">
</form>
<p>
<% if (sp.getIsGuestEnterFor() == 1) { %><a href="publish.do?actionCmd=guestEnterFor&specialId=<%= sp.getId() %>&dateId=<%= dateId %>">Sign up as a guest</a> | <% } %>
<% if (sp.getIsGroupAction() == 1) { %><a href="publish.do?actionCmd=groupEnterFor&specialId=<%= sp.getId() %>&dateId=<%= dateId %>">Group sign-up</a> | <% } %>
<a href="<%= act %>?actionCmd=listActionSort&id=<%= sp.getId() %>">Ranking</a>
| <a href="commonApi.do?actionCmd=commendClick&id=<%= sp.getId() %>">Like</a>
| <a href="commonApi.do?actionCmd=focusClick&id=<%= sp.getId() %>">Follow</a>
| <a href="<%= act %>?actionCmd=listInteralSpecial&categoryId=<%= sp.getCategoryId() %>">Same category</a>
| <a href="integral.do?actionCmd=listReaderAction">My sign-ups (cancel, leave)</a>
</p>
<% if (gift != null) { %>
<h4>Gift</h4>
<p><%= v(gift.getTitle()) %> (in stock: <%= gift.getInventoryNum() %>, collect by <%= v(gift.getReceiveEndTime()) %>) <%= v(gift.getRemark()) %></p>
<% } %>
<h4>Comments</h4>
<table border="1">
<tr><th>Reader</th><th>Comment</th><th>Time</th></tr>
<%
	if (remarkBeans != null) {
		for (Iterator it = remarkBeans.iterator(); it.hasNext();) {
			ActionRemarkBean r = (ActionRemarkBean) it.next();
%>
<tr><td><%= v(r.getRdid()) %></td><td><%= v(r.getRemark()) %></td><td><%= v(r.getCreateTime()) %></td></tr>
<%
		}
	}
%>
</table>
<form action="<%= act %>" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="viewSP">
<input type="hidden" name="cmd" value="createRemark">
<input type="hidden" name="id" value="<%= sp.getId() %>">
<input type="hidden" name="dateId" value="<%= dateId %>">
<textarea name="remark" rows="3" cols="50"></textarea><br>
<input type="submit" value="Comment">
</form>
<% } %>
</body>
</html>
