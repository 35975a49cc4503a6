<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection parentCategoryBeans = (Collection) request.getAttribute("ParentCategoryBeans");
	Collection childCategoryBeans = (Collection) request.getAttribute("ChildCategoryBeans");
	Collection readerActionBeans = (Collection) request.getAttribute("ReaderActionBeans");
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
	int categoryId = number(request.getAttribute("CategoryId"));
	int actType = number(request.getAttribute("ActType"));
	int isVolunteer = number(request.getAttribute("IsVolunteer"));
	List categoryBeans = new ArrayList();
	if (parentCategoryBeans != null) categoryBeans.addAll(parentCategoryBeans);
	if (childCategoryBeans != null) categoryBeans.addAll(childCategoryBeans);
	String[] numberNames = { "活动数量", "活动场次", "报名名额", "报名次数", "签到次数", "正常签到", "迟到", "请假", "缺席", "早退", "活动时长", "时长积分" };
	String[] numberKeys = { "SpecialNumber", "SpecialTimesNumber", "EnterForLimitNumber", "EnterForNumber", "SignNumber", "OnTimeNumber", "LaterNumber", "LeaveNumber", "NonArrivalNumber", "LeaveEarlyNumber", "ActionTimingHours", "ActionTimingScore" };
%>
<html><head><title>读者参与时长</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="statAnalytic.do?actionCmd=viewHome">概况</a> | <a href="statAnalytic.do?actionCmd=actionStat">活动统计</a> | <a href="statAnalytic.do?actionCmd=actionCategoryStat">分类统计</a> | <a href="statAnalytic.do?actionCmd=listActionStat">活动明细统计</a> | <a href="statAnalytic.do?actionCmd=listReaderStat">读者参与统计</a> | <a href="statAnalytic.do?actionCmd=listReaderTiming">读者参与时长</a></p>
<h3>读者参与时长</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="statAnalytic.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listReaderTiming">
读者证号：<input name="rdid" value="<%= blank(request.getAttribute("Rdid")) %>">
分类：<select name="categoryId"><option value="0">全部</option>
<% for (Iterator it = categoryBeans.iterator(); it.hasNext();) { IntegralActCategoryBean categoryBean = (IntegralActCategoryBean) it.next(); %>
<option value="<%= categoryBean.getId() %>"<%= selected(categoryBean.getId() == categoryId) %>><%= categoryBean.getPId() == 0 ? "" : "-- " %><%= blank(categoryBean.getName()) %></option>
<% } %></select>
类型：<select name="actType"><option value="9"<%= selected(actType == 9) %>>全部</option><option value="0"<%= selected(actType == 0) %>>普通活动</option><option value="1"<%= selected(actType == 1) %>>定点活动</option><option value="2"<%= selected(actType == 2) %>>时间段活动</option></select>
<select name="isVolunteer"><option value="0"<%= selected(isVolunteer == 0) %>>全部活动</option><option value="1"<%= selected(isVolunteer == 1) %>>志愿者活动</option></select>
从 <input name="startDate" size="10" value="<%= blank(request.getAttribute("StartDate")) %>"> 到 <input name="endDate" size="10" value="<%= blank(request.getAttribute("EndDate")) %>">
<button type="submit" name="cmd" value="">查询</button>
<button type="submit" name="cmd" value="exp">导出Excel</button>
</form>
<% if (readerBean != null) { %><p>读者：<%= blank(readerBean.getRdid()) %>，<%= blank(readerBean.getRdname()) %>，积分：<%= readerBean.getRdscore() %></p><% } %>
<table border="1">
<% for (int i = 0; i < numberKeys.length; i++) { %>
<tr><td><%= numberNames[i] %></td><td><%= blank(request.getAttribute(numberKeys[i])) %></td></tr>
<% } %>
</table>
<h4>参与记录</h4>
<table border="1">
<tr><th>活动</th><th>活动时间</th><th>报名时间</th><th>状态</th><th>考勤</th><th>活动积分</th><th>时长(小时)</th><th>时长积分</th></tr>
<% if (readerActionBeans != null) for (Iterator it = readerActionBeans.iterator(); it.hasNext();) { ReaderActionBean actionBean = (ReaderActionBean) it.next(); %>
<tr><td><%= blank(actionBean.getSpecialName()) %></td><td><%= blank(actionBean.getActionTime()) %></td><td><%= blank(actionBean.getEnterForTime()) %></td><td><%= actionBean.getState() %></td>
<td><%= actionBean.getAttendanceState() %></td><td><%= actionBean.getActionScore() %></td><td><%= actionBean.getActionTimingHours() %></td><td><%= actionBean.getActionTimingScore() %></td></tr>
<% } %>
</table>
</body></html>
