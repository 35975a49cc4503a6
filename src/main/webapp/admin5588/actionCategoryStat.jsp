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
	String libcode = blank(request.getAttribute("Libcode"));
	int categoryId = number(request.getAttribute("CategoryId"));
	int isVolunteer = number(request.getAttribute("IsVolunteer"));
	String dateName = blank(request.getAttribute("DateName"));
	String category = blank(request.getAttribute("Category"));
	List categoryBeans = new ArrayList();
	if (parentCategoryBeans != null) categoryBeans.addAll(parentCategoryBeans);
	if (childCategoryBeans != null) categoryBeans.addAll(childCategoryBeans);
	String[] numberNames = { "活动数量", "活动场次", "浏览次数", "关注次数", "点赞次数", "报名名额", "报名人数", "签到人数",
		"本馆读者报名", "机构读者报名", "其他读者报名", "男性报名", "女性报名", "性别不详报名",
		"本馆读者签到", "机构读者签到", "其他读者签到", "男性签到", "女性签到", "性别不详签到",
		"正常签到", "迟到", "请假", "缺席", "早退", "未签到", "活动时长", "时长积分" };
	String[] numberKeys = { "SpecialNumber", "SpecialTimesNumber", "SpecialViewNumber", "SpecialFocusNumber", "SpecialCommendNumber", "EnterForLimitNumber", "EnterForNumber", "SignNumber",
		"EnterForCurlibNumber", "EnterForOrglibNumber", "EnterForOtherLibNumber", "EnterForBoyNumber", "EnterForGirlNumber", "EnterForOtherSexNumber",
		"SignCurlibNumber", "SignOrglibNumber", "SignOtherLibNumber", "SignBoyNumber", "SignGirlNumber", "SignOtherSexNumber",
		"OnTimeNumber", "LaterNumber", "LeaveNumber", "NonArrivalNumber", "LeaveEarlyNumber", "NoSignNumber", "ActionTimingHours", "ActionTimingScore" };
	String[] statNames = { "报名读者类型", "签到读者类型", "报名年龄", "签到年龄" };
	String[] statKeys = { "EnterForReaderTypeStatBeans", "SignReaderTypeStatBeans", "EnterForAgeStatBeans", "SignAgeStatBeans" };
%>
<html><head><title>分类统计</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="statAnalytic.do?actionCmd=viewHome">概况</a> | <a href="statAnalytic.do?actionCmd=actionStat">活动统计</a> | <a href="statAnalytic.do?actionCmd=actionCategoryStat">分类统计</a> | <a href="statAnalytic.do?actionCmd=listActionStat">活动明细统计</a> | <a href="statAnalytic.do?actionCmd=listReaderStat">读者参与统计</a> | <a href="statAnalytic.do?actionCmd=listReaderTiming">读者参与时长</a></p>
<h3>分类统计</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="statAnalytic.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="actionCategoryStat">
<input type="hidden" name="dateRange" value="<%= blank(request.getAttribute("DateRange")) %>">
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
<% if ("actionCategoryStat".equals("actionCategoryStat")) { %>
统计维度：<select name="category"><option value="libFlag"<%= selected(category.equals("libFlag")) %>>读者来源</option><option value="sex"<%= selected(category.equals("sex")) %>>性别</option><option value="rdtype"<%= selected(category.equals("rdtype")) %>>读者类型</option><option value="age"<%= selected(category.equals("age")) %>>年龄</option></select>
<% } %>
<button type="submit" name="cmd" value="">统计</button>
<button type="submit" name="cmd" value="exp">导出Excel</button>
</form>
<table border="1">
<% for (int i = 0; i < numberKeys.length; i++) { if (request.getAttribute(numberKeys[i]) == null) continue; %>
<tr><td><%= numberNames[i] %></td><td><%= blank(request.getAttribute(numberKeys[i])) %></td></tr>
<% } %>
</table>
<% for (int i = 0; i < statKeys.length; i++) { Collection statBeans = (Collection) request.getAttribute(statKeys[i]); if (statBeans == null || statBeans.isEmpty()) continue; %>
<h4><%= statNames[i] %></h4>
<table border="1">
<% for (Iterator it = statBeans.iterator(); it.hasNext();) { StatCategoryBean statBean = (StatCategoryBean) it.next(); %>
<tr><td><%= blank(statBean.getName()) %></td><td><%= statBean.getNumber() %></td></tr>
<% } %>
</table>
<% } %>
</body></html>
