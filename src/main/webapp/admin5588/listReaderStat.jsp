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
	Collection readerStatBeans = (Collection) request.getAttribute("ReaderStatBeans");
	int categoryId = number(request.getAttribute("CategoryId"));
	int actType = number(request.getAttribute("ActType"));
	int isVolunteer = number(request.getAttribute("IsVolunteer"));
	String timeName = blank(request.getAttribute("TimeName"));
	List categoryBeans = new ArrayList();
	if (parentCategoryBeans != null) categoryBeans.addAll(parentCategoryBeans);
	if (childCategoryBeans != null) categoryBeans.addAll(childCategoryBeans);
%>
<html><head><title>读者参与统计</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="statAnalytic.do?actionCmd=viewHome">概况</a> | <a href="statAnalytic.do?actionCmd=actionStat">活动统计</a> | <a href="statAnalytic.do?actionCmd=actionCategoryStat">分类统计</a> | <a href="statAnalytic.do?actionCmd=listActionStat">活动明细统计</a> | <a href="statAnalytic.do?actionCmd=listReaderStat">读者参与统计</a> | <a href="statAnalytic.do?actionCmd=listReaderTiming">读者参与时长</a></p>
<h3>读者参与统计</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="statAnalytic.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listReaderStat">
<input type="hidden" name="isSearch" value="1">
分类：<select name="categoryId"><option value="0">全部</option>
<% for (Iterator it = categoryBeans.iterator(); it.hasNext();) { IntegralActCategoryBean categoryBean = (IntegralActCategoryBean) it.next(); %>
<option value="<%= categoryBean.getId() %>"<%= selected(categoryBean.getId() == categoryId) %>><%= categoryBean.getPId() == 0 ? "" : "-- " %><%= blank(categoryBean.getName()) %></option>
<% } %></select>
类型：<select name="actType"><option value="9"<%= selected(actType == 9) %>>全部</option><option value="0"<%= selected(actType == 0) %>>普通活动</option><option value="1"<%= selected(actType == 1) %>>定点活动</option><option value="2"<%= selected(actType == 2) %>>时间段活动</option></select>
<select name="isVolunteer"><option value="0"<%= selected(isVolunteer == 0) %>>全部活动</option><option value="1"<%= selected(isVolunteer == 1) %>>志愿者活动</option></select><br>
<select name="timeName"><option value="actDate"<%= selected(timeName.equals("actDate")) %>>活动日期</option><option value="createDate"<%= selected(timeName.equals("createDate")) %>>发布日期</option><option value="enterForDate"<%= selected(timeName.equals("enterForDate")) %>>报名日期</option></select>
从 <input name="startDate" size="10" value="<%= blank(request.getAttribute("StartDate")) %>"> 到 <input name="endDate" size="10" value="<%= blank(request.getAttribute("EndDate")) %>">
活动期间从 <input name="actStartDate" size="10" value="<%= blank(request.getAttribute("ActStartDate")) %>"> 到 <input name="actEndDate" size="10" value="<%= blank(request.getAttribute("ActEndDate")) %>">
<button type="submit" name="cmd" value="">统计</button>
<button type="submit" name="cmd" value="exp">导出Excel</button>
</form>
<table border="1">
<tr><th>证号</th><th>姓名</th><th>性别</th><th>读者类型</th><th>分馆</th><th>手机号</th><th>报名</th><th>签到</th><th>正常</th><th>迟到</th><th>请假</th><th>缺席</th><th>早退</th><th>活动积分</th><th>考勤积分</th><th>时长</th><th>时长积分</th><th>总积分</th><th>明细</th></tr>
<% if (readerStatBeans != null) for (Iterator it = readerStatBeans.iterator(); it.hasNext();) { ReaderStatBean statBean = (ReaderStatBean) it.next(); %>
<tr><td><%= blank(statBean.getRdid()) %></td><td><%= blank(statBean.getRdname()) %></td><td><%= statBean.getRdsex() == 1 ? "男" : "女" %></td><td><%= blank(statBean.getRdtype()) %></td><td><%= blank(statBean.getRdlib()) %></td><td><%= blank(statBean.getMobile()) %></td>
<td><%= statBean.getEnterForNumber() %></td><td><%= statBean.getSignNumber() %></td><td><%= statBean.getOnTimeNumber() %></td><td><%= statBean.getLaterNumber() %></td><td><%= statBean.getLeaveNumber() %></td><td><%= statBean.getNonArrivalNumber() %></td><td><%= statBean.getLeaveEarlyNumber() %></td>
<td><%= statBean.getActionScore() %></td><td><%= statBean.getAttendanceScore() %></td><td><%= statBean.getActionTimingHours() %></td><td><%= statBean.getActionTimingScore() %></td><td><%= statBean.getTotalScore() %></td>
<td><a href="statAnalytic.do?actionCmd=listReaderTiming&rdid=<%= url(statBean.getRdid()) %>">明细</a></td></tr>
<% } %>
</table>
</body></html>
