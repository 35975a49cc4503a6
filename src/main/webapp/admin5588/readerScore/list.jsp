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
	Collection specialBeans = (Collection) request.getAttribute("SpecialBeans");
	Collection readerActionBeans = (Collection) request.getAttribute("ReaderActionBeans");
	Collection dateArrangeBeans = (Collection) request.getAttribute("DateArrangeBeans");
	IntegralActSpecialBean specialBean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	int categoryId = number(request.getAttribute("CategoryId"));
	int specialActType = number(request.getAttribute("SpecialActType"));
	int specialId = number(request.getAttribute("SpecialId"));
	int dateId = number(request.getAttribute("DateId"));
	int attendanceState = number(request.getAttribute("AttendanceState"));
	int offset = number(request.getAttribute("Offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String timeName = blank(request.getAttribute("TimeName"));
	String actStartDate = blank(request.getAttribute("ActStartDate"));
	String actEndDate = blank(request.getAttribute("ActEndDate"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	List categoryBeans = new ArrayList();
	if (parentCategoryBeans != null) categoryBeans.addAll(parentCategoryBeans);
	if (childCategoryBeans != null) categoryBeans.addAll(childCategoryBeans);
	String pageUrl = "readerScore.do?actionCmd=list&categoryId=" + categoryId + "&specialActType=" + specialActType + "&timeName=" + url(timeName)
		+ "&actStartDate=" + url(actStartDate) + "&actEndDate=" + url(actEndDate) + "&specialId=" + specialId + "&dateId=" + dateId
		+ "&attendanceState=" + attendanceState + "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
%>
<html><head><title>活动评分</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="readerScore.do?actionCmd=list">活动评分</a> | <a href="readerScore.do?actionCmd=listRdScoreRank&type=1">读者积分排行</a> | <a href="readerScore.do?actionCmd=listRdScoreRank&type=0">临时读者积分排行</a></p>
<h3>活动参与者评分</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="readerScore.do" accept-charset="GBK">
分类：<select name="categoryId"><option value="0">全部</option>
<% for (Iterator it = categoryBeans.iterator(); it.hasNext();) { IntegralActCategoryBean categoryBean = (IntegralActCategoryBean) it.next(); %>
<option value="<%= categoryBean.getId() %>"<%= selected(categoryBean.getId() == categoryId) %>><%= categoryBean.getPId() == 0 ? "" : "-- " %><%= blank(categoryBean.getName()) %></option>
<% } %></select>
类型：<select name="specialActType"><option value="9"<%= selected(specialActType == 9) %>>全部</option><option value="0"<%= selected(specialActType == 0) %>>普通活动</option><option value="1"<%= selected(specialActType == 1) %>>定点活动</option><option value="2"<%= selected(specialActType == 2) %>>时间段活动</option></select>
<select name="timeName"><option value="actDate"<%= selected(timeName.equals("actDate")) %>>活动日期</option><option value="createDate"<%= selected(timeName.equals("createDate")) %>>发布日期</option></select>
从 <input name="actStartDate" size="10" value="<%= actStartDate %>"> 到 <input name="actEndDate" size="10" value="<%= actEndDate %>"><br>
活动：<select name="specialId"><option value="0"></option>
<% if (specialBeans != null) for (Iterator it = specialBeans.iterator(); it.hasNext();) { IntegralActSpecialBean bean = (IntegralActSpecialBean) it.next(); %>
<option value="<%= bean.getId() %>"<%= selected(bean.getId() == specialId) %>><%= blank(bean.getName()) %> (<%= blank(bean.getActStartTime()) %>)</option>
<% } %></select>
<% if (dateArrangeBeans != null && !dateArrangeBeans.isEmpty()) { %>
场次：<select name="dateId"><option value="0">全部</option>
<% for (Iterator it = dateArrangeBeans.iterator(); it.hasNext();) { DateArrangeBean arrangeBean = (DateArrangeBean) it.next(); %>
<option value="<%= arrangeBean.getId() %>"<%= selected(arrangeBean.getId() == dateId) %>><%= blank(arrangeBean.getActionDate()) %> <%= blank(arrangeBean.getStartTime()) %>-<%= blank(arrangeBean.getEndTime()) %></option>
<% } %></select>
<% } %>
考勤：<select name="attendanceState"><option value="9"<%= selected(attendanceState == 9) %>>全部</option><option value="0"<%= selected(attendanceState == 0) %>>未签到</option><option value="1"<%= selected(attendanceState == 1) %>>正常</option><option value="2"<%= selected(attendanceState == 2) %>>迟到</option><option value="3"<%= selected(attendanceState == 3) %>>请假</option><option value="4"<%= selected(attendanceState == 4) %>>早退</option></select>
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>证号</option><option value="rdname"<%= selected(searchName.equals("rdname")) %>>姓名</option><option value="enter_for_number"<%= selected(searchName.equals("enter_for_number")) %>>报名序号</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<button type="submit" name="actionCmd" value="list">查询</button>
<button type="submit" name="actionCmd" value="gradeExp">导出评分表</button>
</form>
<% if (specialBean != null) { %><p>活动：<%= blank(specialBean.getName()) %>，活动时间：<%= blank(specialBean.getActStartTime()) %> 至 <%= blank(specialBean.getActEndTime()) %>，评分满分：<%= specialBean.getGradeScores() %></p><% } %>
<form method="post" action="readerScore.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
<input type="hidden" name="cmd" value="updateGrade">
<input type="hidden" name="categoryId" value="<%= categoryId %>">
<input type="hidden" name="specialActType" value="<%= specialActType %>">
<input type="hidden" name="timeName" value="<%= timeName %>">
<input type="hidden" name="actStartDate" value="<%= actStartDate %>">
<input type="hidden" name="actEndDate" value="<%= actEndDate %>">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="dateId" value="<%= dateId %>">
<input type="hidden" name="attendanceState" value="<%= attendanceState %>">
<input type="hidden" name="offset" value="<%= offset %>">
<input type="hidden" name="rows" value="<%= rows %>">
<table border="1">
<tr><th>报名序号</th><th>证号</th><th>姓名</th><th>性别</th><th>手机号</th><th>考勤</th><th>报名时间</th><th>评分</th><th>评语</th></tr>
<% if (readerActionBeans != null) for (Iterator it = readerActionBeans.iterator(); it.hasNext();) { ReaderActionBean actionBean = (ReaderActionBean) it.next(); %>
<tr><td><input type="hidden" name="ids" value="<%= actionBean.getId() %>"><%= actionBean.getEnterForNumber() %></td><td><%= blank(actionBean.getRdid()) %></td><td><%= blank(actionBean.getRdname()) %></td>
<td><%= actionBean.getRdsex() == 1 ? "男" : "女" %></td><td><%= blank(actionBean.getMobile()) %></td><td><%= actionBean.getAttendanceState() %></td><td><%= blank(actionBean.getEnterForTime()) %></td>
<td><input name="gradeScore" size="4" value="<%= actionBean.getGradeScores() %>"></td><td><input name="valuation" value="<%= blank(actionBean.getValuation()) %>"></td></tr>
<% } %>
</table>
<input type="submit" value="保存本页评分">
</form>
<p>考勤：0 未签到，1 正常，2 迟到，3 请假，4 早退。共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
