<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.CommonUtil,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Object message = request.getAttribute("Message");
	Collection readerActionBeans = (Collection) request.getAttribute("ReaderActionBeans");
	if (readerActionBeans == null) {
		readerActionBeans = new ArrayList();
	}
	Collection dateArrangeBeans = (Collection) request.getAttribute("DateArrangeBeans");
	if (dateArrangeBeans == null) {
		dateArrangeBeans = new ArrayList();
	}
	IntegralActSpecialBean specialBean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	DateArrangeBean dateArrangeBean = (DateArrangeBean) request.getAttribute("DateArrangeBean");
	int specialId = request.getAttribute("SpecialId") == null ? 0 : ((Integer) request.getAttribute("SpecialId")).intValue();
	int dateId = request.getAttribute("DateId") == null ? 0 : ((Integer) request.getAttribute("DateId")).intValue();
	int actType = request.getAttribute("ActType") == null ? 0 : ((Integer) request.getAttribute("ActType")).intValue();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 5000 : ((Integer) request.getAttribute("Rows")).intValue();
	int totalBeans = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	int attendanceState = request.getAttribute("AttendanceState") == null ? 9 : ((Integer) request.getAttribute("AttendanceState")).intValue();
	int state = request.getAttribute("State") == null ? 9 : ((Integer) request.getAttribute("State")).intValue();
	String searchName = request.getAttribute("SearchName") == null ? "" : (String) request.getAttribute("SearchName");
	String searchKey = request.getAttribute("SearchKey") == null ? "" : (String) request.getAttribute("SearchKey");
	String listParams = "actionCmd=listReaderSign&amp;specialId=" + specialId + "&amp;dateId=" + dateId + "&amp;attendanceState=" + attendanceState + "&amp;state=" + state + "&amp;rows=" + rows;
	String[] searchNames = {"rdid", "rdloginid", "rdname", "number"};
	String[] searchLabels = {"证号", "手机", "姓名", "报名序号"};
%>
<html>
<head><title>活动签到</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>活动签到</h3>
<p><%= message == null ? "" : message %></p>
<p><a href="mReaderSign.do?actionCmd=listCalendar">选择活动</a></p>
<% if (specialBean != null) { %>
<table border="1">
<tr><td>活动</td><td><%= specialBean.getId() %> <%= specialBean.getName() == null ? "" : specialBean.getName() %></td></tr>
<tr><td>活动时间</td><td><%= DateUtil.formatTime(specialBean.getActStartTime()) %> ~ <%= DateUtil.formatTime(specialBean.getActEndTime()) %></td></tr>
<tr><td>签到时间</td><td><%= DateUtil.formatTime(specialBean.getSignStartTime()) %> ~ <%= DateUtil.formatTime(specialBean.getSignEndTime()) %></td></tr>
<tr><td>名额 / 已报名</td><td><%= specialBean.getEnterForLimitNum() %> / <%= specialBean.getEnterForNum() %></td></tr>
<% if (dateArrangeBean != null) { %>
<tr><td>场次</td><td><%= DateUtil.formatDate(dateArrangeBean.getActionDate()) %> <%= dateArrangeBean.getStartTime() == null ? "" : dateArrangeBean.getStartTime() %>-<%= dateArrangeBean.getEndTime() == null ? "" : dateArrangeBean.getEndTime() %>（名额 <%= dateArrangeBean.getEnterForLimitNum() %>）</td></tr>
<% } %>
</table>
<% } %>
<h4>签到 / 签退</h4>
<form method="post" action="mReaderSign.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listReaderSign">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="dateId" value="<%= dateId %>">
证号：<input type="text" name="rdid">
携带人数：<input type="text" name="carryNum" size="2" value="0">
<input type="radio" name="cmd" value="sign" checked>签到
<input type="radio" name="cmd" value="signOut">签退
<input type="submit" value="提交">
</form>
<h4>查询</h4>
<form method="get" action="mReaderSign.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listReaderSign">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="isShowSearch" value="1">
<% if (actType == 2) { %>
场次：<select name="dateId"><option value="0">全部</option>
<%
	for (Iterator it = dateArrangeBeans.iterator(); it.hasNext(); ) {
		DateArrangeBean arrangeBean = (DateArrangeBean) it.next();
%><option value="<%= arrangeBean.getId() %>"<%= arrangeBean.getId() == dateId ? " selected" : "" %>><%= DateUtil.formatDate(arrangeBean.getActionDate()) %> <%= arrangeBean.getStartTime() == null ? "" : arrangeBean.getStartTime() %>-<%= arrangeBean.getEndTime() == null ? "" : arrangeBean.getEndTime() %></option>
<%
	}
%></select>
<% } %>
<select name="searchName">
<% for (int i = 0; i < searchNames.length; i++) { %><option value="<%= searchNames[i] %>"<%= searchNames[i].equals(searchName) ? " selected" : "" %>><%= searchLabels[i] %></option><% } %>
</select>
<input type="text" name="searchKey" value="<%= searchKey %>">
考勤：<select name="attendanceState"><option value="9">全部</option>
<% for (int i = 0; i <= 5; i++) { %><option value="<%= i %>"<%= i == attendanceState ? " selected" : "" %>><%= CommonUtil.getAttendanceStateName(i) %></option><% } %>
</select>
<input type="submit" value="查询">
</form>
<h4>报名读者（共 <%= totalBeans %> 人）</h4>
<form method="post" action="mReaderSign.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listReaderSign">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="dateId" value="<%= dateId %>">
<table border="1">
<tr><th>选择</th><th>序号</th><th>证号</th><th>姓名</th><th>手机</th><th>报名时间</th><th>考勤</th><th>签到时间</th><th>签退</th><th>携带</th></tr>
<%
	for (Iterator it = readerActionBeans.iterator(); it.hasNext(); ) {
		ReaderActionBean bean = (ReaderActionBean) it.next();
%>
<tr>
<td><input type="checkbox" name="ids" value="<%= bean.getId() %>"></td>
<td><%= bean.getEnterForNumber() %></td>
<td><%= bean.getRdid() == null ? "" : bean.getRdid() %></td>
<td><%= bean.getRdname() == null ? "" : bean.getRdname() %></td>
<td><%= bean.getMobile() == null ? "" : bean.getMobile() %></td>
<td><%= DateUtil.formatTime(bean.getEnterForTime()) %></td>
<td><%= CommonUtil.getAttendanceStateName(bean.getAttendanceState()) %></td>
<td><%= bean.getAttendanceState() == 5 ? "" : DateUtil.formatTime(bean.getRegisterTime()) %></td>
<td><%= bean.getIsSignOut() == 1 ? DateUtil.formatTime(bean.getSignOutTime()) : "" %></td>
<td><%= bean.getCarryNum() %></td>
</tr>
<%
	}
%>
</table>
<p>批量：<select name="batchAttendanceState">
<% for (int i = 0; i <= 5; i++) { %><option value="<%= i %>"<%= i == 1 ? " selected" : "" %>><%= CommonUtil.getAttendanceStateName(i) %></option><% } %>
</select>
<input type="radio" name="cmd" value="batchSign" checked>批量设置考勤
<input type="radio" name="cmd" value="batchSignOut">批量签退
<input type="submit" value="提交"></p>
</form>
<p>
<% if (offset > 0) { %><a href="mReaderSign.do?<%= listParams %>&amp;offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %> <a href="mReaderSign.do?<%= listParams %>&amp;offset=<%= offset + rows %>">下一页</a><% } %>
</p>
<h4>增加名额</h4>
<form method="post" action="mReaderSign.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listReaderSign">
<input type="hidden" name="cmd" value="addEnterForNum">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="dateId" value="<%= dateId %>">
增加数量：<input type="text" name="addNum" size="4">
<input type="submit" value="增加名额">
</form>
</body>
</html>
