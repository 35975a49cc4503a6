<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	IntegralActSpecialBean special = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	String dateId = v(request.getAttribute("DateId"));
	String carryNum = v(request.getAttribute("CarryNum"));
	String token = "";
	if (com.telrivo.common.NetOfficeConfig.getIsValidateToken() == 1) {
		com.telrivo.util.TokenProcessor.getInstance().saveToken(request, "viewactionTOKEN");
		token = v(com.telrivo.util.TokenProcessor.getInstance().getToken(request, "viewactionTOKEN"));
	}
%>
<html>
<head><title>Guest sign-up</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<% if (special == null) { %>
<p>No activity.</p>
<% } else { %>
<h3>Guest sign-up: <%= v(special.getName()) %></h3>
<p>Activity time: <%= t(special.getActStartTime()) %> - <%= t(special.getActEndTime()) %><br>
Site: <%= v(special.getActionSite()) %><br>
Sign-up time: <%= t(special.getEnterForStartTime()) %> - <%= t(special.getEnterForEndTime()) %><br>
Places: <%= special.getEnterForLimitNum() %>, people one may bring: <%= special.getCarryNum() %><br>
<a href="webview.do?id=<%= special.getId() %>">Activity page</a>
<% if (special.getIsEnterForDeclare() == 1) { %>| <a href="publish.do?actionCmd=viewDeclare&specialId=<%= special.getId() %>">Sign-up declaration</a><% } %>
</p>
<form action="../CommonApi" method="post" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="enterFor">
<input type="hidden" name="isGuestEnterFor" value="1">
<input type="hidden" name="enterForType" value="0">
<input type="hidden" name="libcode" value="<%= v(special.getLibcode()) %>">
<input type="hidden" name="specialId" value="<%= special.getId() %>">
<input type="hidden" name="token" value="<%= token %>">
<table>
<tr><td>Session ID (dateId)</td><td><input type="text" name="dateId" value="<%= dateId %>" size="6"></td></tr>
<tr><td>Name</td><td><input type="text" name="attachName"></td></tr>
<tr><td>Sex</td><td><select name="attachSex"><option value="1">male</option><option value="0">female</option></select></td></tr>
<tr><td>Age</td><td><input type="text" name="attachAge" size="3"></td></tr>
<tr><td>Mobile</td><td><input type="text" name="attachMobile"></td></tr>
<tr><td>ID card number</td><td><input type="text" name="attachIdentity"></td></tr>
<tr><td>Unit</td><td><input type="text" name="rdUnit"></td></tr>
<tr><td>Notes</td><td><textarea name="attachDesc" rows="3" cols="40"></textarea></td></tr>
<tr><td>People brought along</td><td><input type="text" name="carryNum" value="<%= carryNum %>" size="3"></td></tr>
<tr><td>SMS code</td><td><input type="text" name="smsCode" size="6"></td></tr>
<tr><td>Code <img src="../validateCode.jsp" alt="code"></td><td><input type="text" name="validateCode" size="6"></td></tr>
</table>
<input type="submit" value="Sign up">
</form>
<form action="../CommonApi" method="post" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="getSmsCode">
<input type="hidden" name="libcode" value="<%= v(special.getLibcode()) %>">
Mobile: <input type="text" name="mobile"> <input type="submit" value="Send SMS code">
</form>
<% } %>
</body>
</html>
