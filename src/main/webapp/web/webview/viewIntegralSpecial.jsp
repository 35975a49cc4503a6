<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	IntegralActSpecialBean b = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection dates = (Collection) request.getAttribute("DateArrangeBeans");
	if (dates == null) dates = new ArrayList();
	Collection remarks = (Collection) request.getAttribute("ActionRemarkBeans");
	if (remarks == null) remarks = new ArrayList();
	Collection reviews = (Collection) request.getAttribute("ActionBookReviewBeans");
	if (reviews == null) reviews = new ArrayList();
	ActionGiftBean gift = (ActionGiftBean) request.getAttribute("ActionGiftBean");
	String message = v(request.getAttribute("Message"));
	int dateId = request.getAttribute("DateId") == null ? 0 : ((Integer) request.getAttribute("DateId")).intValue();
	String token = "";
	if (com.telrivo.common.NetOfficeConfig.getIsValidateToken() == 1) {
		com.telrivo.util.TokenProcessor.getInstance().saveToken(request, "viewactionTOKEN");
		token = v(com.telrivo.util.TokenProcessor.getInstance().getToken(request, "viewactionTOKEN"));
	}
%>
<html>
<head><title>Activity</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<% if (message.length() != 0) { %><p><b><%= message %></b></p><% } %>
<% if (b != null) { %>
<h3><%= v(b.getName()) %></h3>
<table border="1">
<tr><td>ID</td><td><%= b.getId() %></td></tr>
<tr><td>Library</td><td><%= v(b.getLibcode()) %></td></tr>
<tr><td>State</td><td><%= b.getState() %> (<%= com.telrivo.util.CommonUtil.getSpecialState(b.getId()) %>)</td></tr>
<tr><td>Activity time</td><td><%= t(b.getActStartTime()) %> - <%= t(b.getActEndTime()) %></td></tr>
<tr><td>Site</td><td><%= v(b.getActionSite()) %></td></tr>
<tr><td>Sign-up time</td><td><%= t(b.getEnterForStartTime()) %> - <%= t(b.getEnterForEndTime()) %></td></tr>
<tr><td>Check-in time</td><td><%= t(b.getSignStartTime()) %> - <%= t(b.getSignEndTime()) %></td></tr>
<tr><td>Places / signed up</td><td><%= b.getEnterForLimitNum() %> / <%= b.getEnterForNum() %></td></tr>
<tr><td>This session: places / signed up / left in all sessions</td><td><%= v(request.getAttribute("TimeMaxEnterForNum")) %> / <%= v(request.getAttribute("TimeEnterForNum")) %> / <%= v(request.getAttribute("TimeSurplusNum")) %></td></tr>
<tr><td>People one may bring</td><td><%= b.getCarryNum() %></td></tr>
<tr><td>Points</td><td><%= b.getActScores() %></td></tr>
<tr><td>Views / likes / followers</td><td><%= b.getViewCount() %> / <%= b.getCommendCount() %> / <%= b.getFocusCount() %></td></tr>
<tr><td>Notice</td><td><%= v(b.getNotifyDesc()) %></td></tr>
<tr><td>Description</td><td><%= v(b.getSpecialDesc()) %></td></tr>
</table>
<p>
<a href="../CommonApi?cmd=commendClick&specialId=<%= b.getId() %>">Like</a>
| <a href="publish.do?actionCmd=focusClick&id=<%= b.getId() %>">Follow</a>
<% if (b.getIsEnterForDeclare() == 1) { %>| <a href="publish.do?actionCmd=viewDeclare&specialId=<%= b.getId() %>">Sign-up declaration</a><% } %>
<% if (b.getIsGuestEnterFor() == 1) { %>| <a href="publish.do?actionCmd=guestEnterFor&specialId=<%= b.getId() %>&dateId=<%= dateId %>">Sign up as a guest</a><% } %>
<% if (b.getIsGroupAction() == 1) { %>| <a href="publish.do?actionCmd=groupEnterFor&specialId=<%= b.getId() %>&dateId=<%= dateId %>">Sign up a group</a><% } %>
<% if (b.getIsUploadAttach() == 1) { %>| <a href="publish.do?actionCmd=preUploadAttach&specialId=<%= b.getId() %>">Upload an attachment</a><% } %>
| <a href="integral.do?actionCmd=listReaderAction">My sign-ups (cancel, leave)</a>
</p>
<% if (dates.size() != 0) { %>
<h4>Sessions</h4>
<table border="1">
<tr><th>Session ID</th><th>Date</th><th>Time</th><th>Subject</th><th>Places</th><th>Signed up</th><th>Left</th><th></th></tr>
<% for (Iterator it = dates.iterator(); it.hasNext();) { DateArrangeBean d = (DateArrangeBean) it.next(); %>
<tr>
<td><%= d.getId() %></td>
<td><%= com.telrivo.util.DateUtil.formatDate(d.getActionDate()) %></td>
<td><%= v(d.getStartTime()) %> - <%= v(d.getEndTime()) %></td>
<td><%= v(d.getSubjectTitle()) %></td>
<td><%= d.getEnterForLimitNum() %></td>
<td><%= d.getEnterForNum() %></td>
<td><%= d.getSurplusNum() %></td>
<td><a href="webview.do?id=<%= b.getId() %>&dateId=<%= d.getId() %>"><%= d.getId() == dateId ? "chosen" : "Choose" %></a></td>
</tr>
<% } %>
</table>
<% } %>
<h4>Sign up</h4>
<form action="../CommonApi" method="post" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="enterFor">
<input type="hidden" name="isGuestEnterFor" value="0">
<input type="hidden" name="enterForType" value="0">
<input type="hidden" name="libcode" value="<%= v(b.getLibcode()) %>">
<input type="hidden" name="specialId" value="<%= b.getId() %>">
<input type="hidden" name="token" value="<%= token %>">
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
<% if (b.getCarryNum() > 0) { %><tr><td>People brought along (at most <%= b.getCarryNum() %>)</td><td><input type="text" name="carryNum" value="0" size="3"></td></tr><% } %>
<% if (b.getIsNeedUnit() == 1) { %><tr><td>Unit</td><td><input type="text" name="rdUnit"></td></tr><% } %>
<% if (b.getIsSubmitAge() == 1) { %>
<tr><td>Participant name</td><td><input type="text" name="attachName"></td></tr>
<tr><td>Participant sex</td><td><select name="attachSex"><option value="1">male</option><option value="0">female</option></select></td></tr>
<tr><td>Participant age</td><td><input type="text" name="attachAge" size="3"></td></tr>
<tr><td>Participant mobile</td><td><input type="text" name="attachMobile"></td></tr>
<tr><td>Participant ID card number</td><td><input type="text" name="attachIdentity"></td></tr>
<% } %>
<% if (b.getIsShowAttachDesc() == 1) { %><tr><td><%= v(b.getAttachDesc()) %></td><td><textarea name="attachDesc" rows="3" cols="40"></textarea></td></tr><% } %>
<% if (b.getIsProxyEnterFor() == 1) { %>
<tr><td>Sign up someone else</td><td><input type="checkbox" name="isProxy" value="1"></td></tr>
<tr><td>Their name</td><td><input type="text" name="proxyRdname"></td></tr>
<tr><td>Their ID card number</td><td><input type="text" name="proxyIdentity"></td></tr>
<tr><td>Their mobile</td><td><input type="text" name="proxyMobile"></td></tr>
<% } %>
</table>
<input type="submit" value="Sign up">
</form>
<% if (gift != null) { %>
<h4>Gift for taking part</h4>
<p><%= v(gift.getTitle()) %> (stock <%= gift.getInventoryNum() %>, receive until <%= t(gift.getReceiveEndTime()) %>) <%= v(gift.getRemark()) %>
<br><a href="publish.do?actionCmd=listMyPresent">My activity gifts</a></p>
<% } %>
<% if (reviews.size() != 0) { %>
<h4>Book reviews</h4>
<table border="1">
<tr><th>Reader</th><th>Title</th><th>Review</th><th>Written</th></tr>
<% for (Iterator it = reviews.iterator(); it.hasNext();) { ActionBookReviewBean r = (ActionBookReviewBean) it.next(); %>
<tr><td><%= v(r.getRdname()) %></td><td><%= v(r.getTitle()) %></td><td><%= v(r.getContent()) %></td><td><%= t(r.getCreateTime()) %></td></tr>
<% } %>
</table>
<% } %>
<h4>Remarks</h4>
<table border="1">
<tr><th>Reader</th><th>Remark</th><th>Written</th></tr>
<% for (Iterator it = remarks.iterator(); it.hasNext();) { ActionRemarkBean r = (ActionRemarkBean) it.next(); %>
<tr><td><%= v(r.getRdid()) %></td><td><%= v(r.getRemark()) %></td><td><%= t(r.getCreateTime()) %></td></tr>
<% } %>
</table>
<form action="webview.do" method="post" accept-charset="GBK">
<input type="hidden" name="id" value="<%= b.getId() %>">
<input type="hidden" name="dateId" value="<%= dateId %>">
<input type="hidden" name="cmd" value="createRemark">
Your remark (for readers who signed up): <input type="text" name="remark" size="50">
<input type="submit" value="Send">
</form>
<% } %>
</body>
</html>
