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
	Collection specialBeans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	Collection dateArrangeBeans = (Collection) request.getAttribute("DateArrangeBeans");
	IntegralActSpecialBean specialBean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
	int categoryId = number(request.getAttribute("CategoryId"));
	int specialActType = number(request.getAttribute("SpecialActType"));
	int dateId = number(request.getAttribute("DateId"));
	int specialId = specialBean == null ? 0 : specialBean.getId();
	String timeName = blank(request.getAttribute("TimeName"));
	List categoryBeans = new ArrayList();
	if (parentCategoryBeans != null) categoryBeans.addAll(parentCategoryBeans);
	if (childCategoryBeans != null) categoryBeans.addAll(childCategoryBeans);
%>
<html><head><title>补充签到</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="integralManage.do?actionCmd=increaseActionSign">补充签到</a> | <a href="integralManage.do?actionCmd=increaseActionScore">补充加分</a> | <a href="integralManage.do?actionCmd=listIntegral">积分日志</a> | <a href="integralManage.do?actionCmd=listIntegralItem">积分项目</a></p>
<h3>补充签到</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="integralManage.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="increaseActionSign">
<p>1. 选择活动：
分类：<select name="categoryId"><option value="0">全部</option>
<% for (Iterator it = categoryBeans.iterator(); it.hasNext();) { IntegralActCategoryBean categoryBean = (IntegralActCategoryBean) it.next(); %>
<option value="<%= categoryBean.getId() %>"<%= selected(categoryBean.getId() == categoryId) %>><%= categoryBean.getPId() == 0 ? "" : "-- " %><%= blank(categoryBean.getName()) %></option>
<% } %></select>
类型：<select name="specialActType"><option value="9"<%= selected(specialActType == 9) %>>全部</option><option value="0"<%= selected(specialActType == 0) %>>普通活动</option><option value="1"<%= selected(specialActType == 1) %>>定点活动</option><option value="2"<%= selected(specialActType == 2) %>>时间段活动</option></select>
<select name="timeName"><option value="actDate"<%= selected(timeName.equals("actDate")) %>>活动日期</option><option value="createDate"<%= selected(timeName.equals("createDate")) %>>发布日期</option></select>
从 <input name="actStartDate" size="10" value="<%= blank(request.getAttribute("ActStartDate")) %>"> 到 <input name="actEndDate" size="10" value="<%= blank(request.getAttribute("ActEndDate")) %>">
<input type="submit" value="查询活动"></p>
<p>活动：<select name="specialId">
<% if (specialBeans != null) for (Iterator it = specialBeans.iterator(); it.hasNext();) { IntegralActSpecialBean bean = (IntegralActSpecialBean) it.next(); %>
<option value="<%= bean.getId() %>"<%= selected(bean.getId() == specialId) %>><%= blank(bean.getName()) %> (<%= blank(bean.getActStartTime()) %>)</option>
<% } %></select>
<% if (dateArrangeBeans != null && !dateArrangeBeans.isEmpty()) { %>
场次：<select name="dateId"><option value="0"></option>
<% for (Iterator it = dateArrangeBeans.iterator(); it.hasNext();) { DateArrangeBean arrangeBean = (DateArrangeBean) it.next(); %>
<option value="<%= arrangeBean.getId() %>"<%= selected(arrangeBean.getId() == dateId) %>><%= blank(arrangeBean.getActionDate()) %> <%= blank(arrangeBean.getStartTime()) %>-<%= blank(arrangeBean.getEndTime()) %></option>
<% } %></select>
<% } %></p>
<% if (specialBean != null) { %>
<p>当前活动：<%= blank(specialBean.getName()) %>，活动时间：<%= blank(specialBean.getActStartTime()) %> 至 <%= blank(specialBean.getActEndTime()) %>，签到开始：<%= blank(specialBean.getSignStartTime()) %>，活动积分：<%= specialBean.getActScores() %></p>
<% } %>
<p>2. 读者证号：<input name="rdid" value="<%= readerBean == null ? "" : blank(readerBean.getRdid()) %>">
携带人数：<input name="carryNum" size="3" value="0">
考勤：<select name="attendanceState"><option value="1">正常签到</option><option value="2">迟到</option><option value="4">早退</option></select>
<button type="submit" name="cmd" value="">查找读者</button>
<button type="submit" name="cmd" value="increase">补充签到</button></p>
<% if (readerBean != null) { %>
<p>读者：<%= blank(readerBean.getRdid()) %>，<%= blank(readerBean.getRdname()) %>，分馆：<%= blank(readerBean.getRdlib()) %>，积分：<%= readerBean.getRdscore() %>，<%= readerBean.getUserFlag() == 1 ? "持证读者" : "临时读者" %></p>
<% } %>
</form>
</body></html>
