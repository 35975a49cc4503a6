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
	int specialId = number(request.getAttribute("SpecialId"));
	int dateId = number(request.getAttribute("DateId"));
	int specialState = number(request.getAttribute("SpecialState"));
	int actType = number(request.getAttribute("ActType"));
	int state = number(request.getAttribute("State"));
	int isDraw = number(request.getAttribute("IsDraw"));
	int isSearchAction = number(request.getAttribute("IsSearchAction"));
	int isOtherCardNo = number(request.getAttribute("IsOtherCardNo"));
	int offset = number(request.getAttribute("Offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	int isEnterForAll = specialBean == null ? 0 : specialBean.getIsEnterForAll();
	String timeName = blank(request.getAttribute("TimeName"));
	String searchActionType = blank(request.getAttribute("SearchActionType"));
	String searchActionKey = blank(request.getAttribute("SearchActionKey"));
	String specialStartTime = blank(request.getAttribute("SpecialStartTime"));
	String specialEndTime = blank(request.getAttribute("SpecialEndTime"));
	String readerTimeRange = blank(request.getAttribute("ReaderTimeRange"));
	String startTime = blank(request.getAttribute("StartTime"));
	String endTime = blank(request.getAttribute("EndTime"));
	String scoreStartTime = blank(request.getAttribute("ScoreStartTime"));
	String scoreEndTime = blank(request.getAttribute("ScoreEndTime"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	List categoryBeans = new ArrayList();
	if (parentCategoryBeans != null) categoryBeans.addAll(parentCategoryBeans);
	if (childCategoryBeans != null) categoryBeans.addAll(childCategoryBeans);
	String filter = "categoryId=" + categoryId + "&actType=" + actType + "&specialState=" + specialState + "&timeName=" + url(timeName)
		+ "&specialStartTime=" + url(specialStartTime) + "&specialEndTime=" + url(specialEndTime) + "&specialId=" + specialId + "&dateId=" + dateId
		+ "&state=" + state + "&isDraw=" + isDraw + "&isEnterForAll=" + isEnterForAll + "&isOtherCardNo=" + isOtherCardNo
		+ "&readerTimeRange=" + url(readerTimeRange) + "&startTime=" + url(startTime) + "&endTime=" + url(endTime)
		+ "&scoreStartTime=" + url(scoreStartTime) + "&scoreEndTime=" + url(scoreEndTime) + "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey);
	String pageUrl = "readerApply.do?actionCmd=listApply&" + filter + "&rows=" + rows;
	StringBuffer allIds = new StringBuffer();
%>
<html><head><title>报名审核</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>报名管理</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="readerApply.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listApply">
<p>活动：分类 <select name="categoryId"><option value="0">全部</option>
<% for (Iterator it = categoryBeans.iterator(); it.hasNext();) { IntegralActCategoryBean categoryBean = (IntegralActCategoryBean) it.next(); %>
<option value="<%= categoryBean.getId() %>"<%= selected(categoryBean.getId() == categoryId) %>><%= categoryBean.getPId() == 0 ? "" : "-- " %><%= blank(categoryBean.getName()) %></option>
<% } %></select>
类型 <select name="actType"><option value="9"<%= selected(actType == 9) %>>全部</option><option value="0"<%= selected(actType == 0) %>>普通活动</option><option value="1"<%= selected(actType == 1) %>>定点活动</option><option value="2"<%= selected(actType == 2) %>>时间段活动</option></select>
状态 <select name="specialState"><option value="9"<%= selected(specialState == 9) %>>全部</option><option value="0"<%= selected(specialState == 0) %>>未预告</option><option value="1"<%= selected(specialState == 1) %>>预告中</option><option value="2"<%= selected(specialState == 2) %>>报名中</option><option value="5"<%= selected(specialState == 5) %>>活动中</option><option value="3"<%= selected(specialState == 3) %>>报名截止</option><option value="4"<%= selected(specialState == 4) %>>已结束</option></select>
<select name="timeName"><option value="actDate"<%= selected(timeName.equals("actDate")) %>>活动日期</option><option value="createDate"<%= selected(timeName.equals("createDate")) %>>发布日期</option></select>
从 <input name="specialStartTime" size="10" value="<%= specialStartTime %>"> 到 <input name="specialEndTime" size="10" value="<%= specialEndTime %>"><br>
<input type="checkbox" name="isSearchAction" value="1"<%= isSearchAction == 1 ? " checked" : "" %>>按关键字找活动
<select name="searchActionType"><option value="name"<%= selected(searchActionType.equals("name")) %>>活动名称</option><option value="actionSite"<%= selected(searchActionType.equals("actionSite")) %>>活动地点</option></select>
<input name="searchActionKey" value="<%= searchActionKey %>"></p>
<p>选择活动：<select name="specialId"><option value="0"></option>
<% if (specialBeans != null) for (Iterator it = specialBeans.iterator(); it.hasNext();) { IntegralActSpecialBean bean = (IntegralActSpecialBean) it.next(); %>
<option value="<%= bean.getId() %>"<%= selected(bean.getId() == specialId) %>><%= blank(bean.getName()) %> (<%= blank(bean.getActStartTime()) %>)</option>
<% } %></select>
<% if (dateArrangeBeans != null && !dateArrangeBeans.isEmpty()) { %>
场次 <select name="dateId"><option value="0">全部</option>
<% for (Iterator it = dateArrangeBeans.iterator(); it.hasNext();) { DateArrangeBean arrangeBean = (DateArrangeBean) it.next(); %>
<option value="<%= arrangeBean.getId() %>"<%= selected(arrangeBean.getId() == dateId) %>><%= blank(arrangeBean.getActionDate()) %> <%= blank(arrangeBean.getStartTime()) %>-<%= blank(arrangeBean.getEndTime()) %></option>
<% } %></select>
<% } %>
<input type="hidden" name="isEnterForAll" value="<%= isEnterForAll %>"></p>
<p>报名：状态 <select name="state"><option value="9"<%= selected(state == 9) %>>全部</option><option value="0"<%= selected(state == 0) %>>已报名</option><option value="1"<%= selected(state == 1) %>>已确认</option><option value="2"<%= selected(state == 2) %>>已拒绝</option></select>
领奖 <select name="isDraw"><option value="9"<%= selected(isDraw == 9) %>>全部</option><option value="0"<%= selected(isDraw == 0) %>>未领</option><option value="1"<%= selected(isDraw == 1) %>>已领</option></select>
<input type="checkbox" name="isOtherCardNo" value="1"<%= isOtherCardNo == 1 ? " checked" : "" %>>显示其他卡号
<select name="readerTimeRange"><option value="enterForTime"<%= selected(!readerTimeRange.equals("actionDate")) %>>报名日期</option><option value="actionDate"<%= selected(readerTimeRange.equals("actionDate")) %>>场次日期</option></select>
从 <input name="startTime" size="10" value="<%= startTime %>"> 到 <input name="endTime" size="10" value="<%= endTime %>">
积分统计从 <input name="scoreStartTime" size="10" value="<%= scoreStartTime %>"> 到 <input name="scoreEndTime" size="10" value="<%= scoreEndTime %>"><br>
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>证号</option><option value="rdname"<%= selected(searchName.equals("rdname")) %>>姓名</option><option value="enterForNumber"<%= selected(searchName.equals("enterForNumber")) %>>报名序号</option><option value="mobile"<%= selected(searchName.equals("mobile")) %>>手机号</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<button type="submit" formaction="readerApply.do?actionCmd=expApplyExcel">导出Excel</button></p>
</form>
<% if (specialBean != null) { %>
<p>当前活动：<%= blank(specialBean.getName()) %>，活动时间：<%= blank(specialBean.getActStartTime()) %> 至 <%= blank(specialBean.getActEndTime()) %>，报名人数上限：<%= specialBean.getEnterForLimitNum() %>
| <a href="readerApply.do?actionCmd=viewSpecial&specialId=<%= specialId %>&dateId=<%= dateId %>">代读者报名</a>
| <a href="readerApply.do?actionCmd=prepareLoadEnterFor&specialId=<%= specialId %>&dateId=<%= dateId %>">Excel导入报名</a>
| <a href="readerApply.do?actionCmd=prepareLoadEnterFor&specialId=<%= specialId %>&dateId=<%= dateId %>&isExtra=1">Excel导入补录</a>
| <a href="readerApply.do?actionCmd=expExcel&specialId=<%= specialId %>&state=<%= state %>&startTime=<%= url(startTime) %>&endTime=<%= url(endTime) %>&searchName=<%= url(searchName) %>&searchKey=<%= url(searchKey) %>">打印名单</a></p>
<% } %>
<form method="post" action="readerApply.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listApply">
<input type="hidden" name="categoryId" value="<%= categoryId %>">
<input type="hidden" name="actType" value="<%= actType %>">
<input type="hidden" name="specialState" value="<%= specialState %>">
<input type="hidden" name="timeName" value="<%= timeName %>">
<input type="hidden" name="specialStartTime" value="<%= specialStartTime %>">
<input type="hidden" name="specialEndTime" value="<%= specialEndTime %>">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="dateId" value="<%= dateId %>">
<input type="hidden" name="state" value="<%= state %>">
<input type="hidden" name="isEnterForAll" value="<%= isEnterForAll %>">
<input type="hidden" name="offset" value="<%= offset %>">
<input type="hidden" name="rows" value="<%= rows %>">
<table border="1">
<tr><th>选择</th><th>报名序号</th><th>证号</th><th>姓名</th><th>性别</th><th>手机号</th><th>报名时间</th><th>场次</th><th>携带人数</th><th>状态</th><th>考勤</th><th>备注</th><th>积分增加</th><th>操作</th></tr>
<% if (readerActionBeans != null) for (Iterator it = readerActionBeans.iterator(); it.hasNext();) { ReaderActionBean actionBean = (ReaderActionBean) it.next();
	if (allIds.length() != 0) allIds.append(",");
	allIds.append(actionBean.getId()); %>
<tr><td><input type="checkbox" name="ids" value="<%= actionBean.getId() %>"></td><td><%= actionBean.getEnterForNumber() %></td><td><%= blank(actionBean.getRdid()) %></td><td><%= blank(actionBean.getRdname()) %></td>
<td><%= actionBean.getRdsex() == 1 ? "男" : "女" %></td><td><%= blank(actionBean.getMobile()) %></td><td><%= blank(actionBean.getEnterForTime()) %></td><td><%= actionBean.getDateId() %></td><td><%= actionBean.getCarryNum() %></td>
<td><%= actionBean.getState() == 0 ? "已报名" : actionBean.getState() == 1 ? "已确认" : actionBean.getState() == 2 ? "已拒绝" : String.valueOf(actionBean.getState()) %></td><td><%= actionBean.getAttendanceState() %></td>
<td><%= blank(actionBean.getAttachDesc()) %> <%= blank(actionBean.getRefuseContent()) %></td><td><%= actionBean.getScoreAddNum() %></td>
<td><a href="readerApply.do?actionCmd=listApply&cmd=delete&readerActionId=<%= actionBean.getId() %>&<%= filter %>&offset=<%= offset %>&rows=<%= rows %>">撤销</a>
<a href="readerApply.do?actionCmd=selectDateArrange&readerActionId=<%= actionBean.getId() %>">改场次</a></td></tr>
<% } %>
</table>
<button type="submit" name="cmd" value="apply">确认所选</button>
<button type="submit" name="cmd" value="cancel">取消确认</button>
拒绝理由：<input name="refuseContent"> <button type="submit" name="cmd" value="refuse">拒绝所选</button>
<button type="submit" name="cmd" value="batchDelete">删除所选</button>
<button type="submit" formaction="readerApply.do?actionCmd=sendEmail">给所选发Email</button>
<button type="submit" formaction="readerApply.do?actionCmd=expExcelList">导出所选</button>
</form>
<form method="post" action="readerApply.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="preSendSms">
短信通知（报名记录ID，逗号分隔）：<input name="ids" size="40" value="<%= allIds %>">
<input type="submit" value="发短信">
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
