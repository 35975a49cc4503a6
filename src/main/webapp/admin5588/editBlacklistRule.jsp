<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static String checked(boolean is) { return is ? " checked" : ""; }
%>
<%
	ActionBlacklistRuleBean rule = (ActionBlacklistRuleBean) request.getAttribute("ActionBlacklistRuleBean");
	if (rule == null) {
		rule = new ActionBlacklistRuleBean();
	}
	String[][] kinds = {{"Later", "迟到"}, {"Leave", "请假"}, {"NonArrival", "缺席"}, {"LeaveEarly", "早退"}};
	int[][] month = {
		{rule.getMonthLaterNum(), rule.getMonthLaterScore(), rule.getMonthLaterDay()},
		{rule.getMonthLeaveNum(), rule.getMonthLeaveScore(), rule.getMonthLeaveDay()},
		{rule.getMonthNonArrivalNum(), rule.getMonthNonArrivalScore(), rule.getMonthNonArrivalDay()},
		{rule.getMonthLeaveEarlyNum(), rule.getMonthLeaveEarlyScore(), rule.getMonthLeaveEarlyDay()}};
	int[][] year = {
		{rule.getYearLaterNum(), rule.getYearLaterScore(), rule.getYearLaterDay()},
		{rule.getYearLeaveNum(), rule.getYearLeaveScore(), rule.getYearLeaveDay()},
		{rule.getYearNonArrivalNum(), rule.getYearNonArrivalScore(), rule.getYearNonArrivalDay()},
		{rule.getYearLeaveEarlyNum(), rule.getYearLeaveEarlyScore(), rule.getYearLeaveEarlyDay()}};
%>
<html><head><title>黑名单规则</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionCredit.do?actionCmd=list">信用管理</a></p>
<h3>黑名单规则设置</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionCredit.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="updateBlacklistRule">
<table border="1">
<tr><th>类型</th><th>每月次数</th><th>每月扣分</th><th>每月冻结天数</th><th>每年次数</th><th>每年扣分</th><th>每年冻结天数</th></tr>
<% for (int i = 0; i < kinds.length; i++) { String k = kinds[i][0]; %>
<tr><td><%= kinds[i][1] %></td>
<td><input name="month<%= k %>Num" size="4" value="<%= month[i][0] %>"></td>
<td><input name="month<%= k %>Score" size="4" value="<%= month[i][1] %>"></td>
<td><input name="month<%= k %>Day" size="4" value="<%= month[i][2] %>"></td>
<td><input name="year<%= k %>Num" size="4" value="<%= year[i][0] %>"></td>
<td><input name="year<%= k %>Score" size="4" value="<%= year[i][1] %>"></td>
<td><input name="year<%= k %>Day" size="4" value="<%= year[i][2] %>"></td></tr>
<% } %>
</table>
<p>每年扣分：<input name="yearDeductScore" size="4" value="<%= rule.getYearDeductScore() %>">
每年限制天数：<input name="yearLimitDay" size="4" value="<%= rule.getYearLimitDay() %>">
不良出勤次数：<input name="badAttendanceNum" size="4" value="<%= rule.getBadAttendanceNum() %>">
延期天数：<input name="delayDayNum" size="4" value="<%= rule.getDelayDayNum() %>"></p>
<p>按分类：<input type="radio" name="isCategory" value="1"<%= checked(rule.getIsCategory() == 1) %>>是 <input type="radio" name="isCategory" value="0"<%= checked(rule.getIsCategory() != 1) %>>否
禁止全年：<input type="radio" name="isForbidYear" value="1"<%= checked(rule.getIsForbidYear() == 1) %>>是 <input type="radio" name="isForbidYear" value="0"<%= checked(rule.getIsForbidYear() != 1) %>>否
状态：<input type="radio" name="state" value="1"<%= checked(rule.getState() == 1) %>>启用 <input type="radio" name="state" value="0"<%= checked(rule.getState() != 1) %>>停用</p>
<input type="submit" value="保存">
</form>
</body></html>
