<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection pLibcodeBeans = (Collection) request.getAttribute("PLibcodeBeans");
	Collection parentCategoryBeans = (Collection) request.getAttribute("ParentCategoryBeans");
	Collection childCategoryBeans = (Collection) request.getAttribute("ChildCategoryBeans");
	Collection specialStatBeans = (Collection) request.getAttribute("SpecialStatBeans");
	String libcode = blank(request.getAttribute("Libcode"));
	int categoryId = number(request.getAttribute("CategoryId"));
	int isVolunteer = number(request.getAttribute("IsVolunteer"));
	String dateName = blank(request.getAttribute("DateName"));
	String sort = blank(request.getAttribute("Sort"));
	String order = blank(request.getAttribute("Order"));
	List categoryBeans = new ArrayList();
	if (parentCategoryBeans != null) categoryBeans.addAll(parentCategoryBeans);
	if (childCategoryBeans != null) categoryBeans.addAll(childCategoryBeans);
%>
<html><head><title>活动明细统计</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="statAnalytic.do?actionCmd=viewHome">概况</a> | <a href="statAnalytic.do?actionCmd=actionStat">活动统计</a> | <a href="statAnalytic.do?actionCmd=actionCategoryStat">分类统计</a> | <a href="statAnalytic.do?actionCmd=listActionStat">活动明细统计</a> | <a href="statAnalytic.do?actionCmd=listReaderStat">读者参与统计</a> | <a href="statAnalytic.do?actionCmd=listReaderTiming">读者参与时长</a></p>
<h3>活动明细统计</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="statAnalytic.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listActionStat">
<% if (pLibcodeBeans != null && !pLibcodeBeans.isEmpty()) { %>
分馆：<select name="libcode"><option value="">全部</option>
<% for (Iterator it = pLibcodeBeans.iterator(); it.hasNext();) { PLibcodeBean libBean = (PLibcodeBean) it.next(); %>
<option value="<%= blank(libBean.getLibcode()) %>"<%= selected(blank(libBean.getLibcode()).equals(libcode)) %>><%= blank(libBean.getName()) %></option>
<% } %></select>
<% } %>
分类：<select name="categoryId"><option value="0">全部</option>
<% for (Iterator it = categoryBeans.iterator(); it.hasNext();) { IntegralActCategoryBean categoryBean = (IntegralActCategoryBean) it.next(); %>
<option value="<%= categoryBean.getId() %>"<%= selected(categoryBean.getId() == categoryId) %>><%= categoryBean.getPId() == 0 ? "" : "-- " %><%= blank(categoryBean.getName()) %></option>
<% } %></select>
活动类型（逗号分隔，0普通 1定点 2时间段）：<input name="actType" size="6" value="<%= blank(request.getAttribute("ActType")) %>">
<select name="isVolunteer"><option value="0"<%= selected(isVolunteer == 0) %>>全部活动</option><option value="1"<%= selected(isVolunteer == 1) %>>志愿者活动</option></select><br>
<select name="dateName"><option value="createDate"<%= selected(!dateName.equals("actionDate")) %>>发布日期</option><option value="actionDate"<%= selected(dateName.equals("actionDate")) %>>活动日期</option></select>
从 <input name="startDate" size="10" value="<%= blank(request.getAttribute("StartDate")) %>"> 到 <input name="endDate" size="10" value="<%= blank(request.getAttribute("EndDate")) %>">
活动名称：<input name="searchKey" value="<%= blank(request.getAttribute("SearchKey")) %>">
排序：<select name="sort"><option value="create_time"<%= selected(sort.equals("create_time")) %>>发布时间</option><option value="act_start_time"<%= selected(sort.equals("act_start_time")) %>>活动时间</option><option value="view_count"<%= selected(sort.equals("view_count")) %>>浏览次数</option></select>
<select name="order"><option value="DESC"<%= selected(order.equalsIgnoreCase("DESC")) %>>降序</option><option value="ASC"<%= selected(order.equalsIgnoreCase("ASC")) %>>升序</option></select>
<button type="submit" name="cmd" value="">统计</button>
<button type="submit" name="cmd" value="exp">导出Excel</button>
</form>
<table border="1">
<tr><th>活动</th><th>时间</th><th>地点</th><th>场次</th><th>名额</th><th>报名</th><th>签到</th><th>正常</th><th>迟到</th><th>请假</th><th>缺席</th><th>早退</th><th>浏览</th><th>关注</th><th>点赞</th><th>时长</th><th>时长积分</th><th>总积分</th></tr>
<% if (specialStatBeans != null) for (Iterator it = specialStatBeans.iterator(); it.hasNext();) { SpecialStatBean statBean = (SpecialStatBean) it.next(); %>
<tr><td><%= blank(statBean.getName()) %></td><td><%= blank(statBean.getActTime()) %></td><td><%= blank(statBean.getActSite()) %></td><td><%= statBean.getSpecialTimesNumber() %></td><td><%= statBean.getEnterForLimitNumber() %></td>
<td><%= statBean.getEnterForNumber() %></td><td><%= statBean.getSignNumber() %></td><td><%= statBean.getOnTimeNumber() %></td><td><%= statBean.getLaterNumber() %></td><td><%= statBean.getLeaveNumber() %></td>
<td><%= statBean.getNonArrivalNumber() %></td><td><%= statBean.getLeaveEarlyNumber() %></td><td><%= statBean.getViewCount() %></td><td><%= statBean.getFocusCount() %></td><td><%= statBean.getCommendCount() %></td>
<td><%= statBean.getActionTimingHours() %></td><td><%= statBean.getActionTimingScore() %></td><td><%= statBean.getTotalScore() %></td></tr>
<% } %>
</table>
</body></html>
