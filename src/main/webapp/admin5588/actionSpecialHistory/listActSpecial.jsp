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
	Collection beans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	int categoryId = number(request.getAttribute("CategoryId"));
	int state = number(request.getAttribute("State"));
	int offset = number(request.getAttribute("Offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String timeRangeName = blank(request.getAttribute("TimeRangeName"));
	String startTime = blank(request.getAttribute("StartTime"));
	String endTime = blank(request.getAttribute("EndTime"));
	String order = blank(request.getAttribute("Order"));
	String sort = blank(request.getParameter("sort"));
	String searchKey = blank(request.getParameter("searchKey"));
	String query = "categoryId=" + categoryId + "&state=" + state + "&timeRangeName=" + url(timeRangeName) + "&startTime=" + url(startTime)
		+ "&endTime=" + url(endTime) + "&sort=" + url(sort) + "&order=" + url(order) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
	String pageUrl = "actionSpecialHistory.do?actionCmd=listAction&" + query;
	List categories = new ArrayList();
	if (parentCategoryBeans != null) categories.addAll(parentCategoryBeans);
	if (childCategoryBeans != null) categories.addAll(childCategoryBeans);
%>
<html><head><title>活动查询</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionSpecialHistory.do?actionCmd=list">历史活动</a></p>
<h3>活动查询</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionSpecialHistory.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listAction">
分类：<select name="categoryId"><option value="0">全部</option>
<% for (Iterator it = categories.iterator(); it.hasNext();) { IntegralActCategoryBean category = (IntegralActCategoryBean) it.next(); %>
<option value="<%= category.getId() %>"<%= selected(category.getId() == categoryId) %>><%= category.getPId() == 0 ? "" : "-- " %><%= blank(category.getName()) %></option>
<% } %></select>
状态：<input name="state" size="2" value="<%= state %>">（9=全部）
<select name="timeRangeName"><option value="createTime"<%= selected(timeRangeName.equals("createTime")) %>>创建时间</option><option value="enterForTime"<%= selected(timeRangeName.equals("enterForTime")) %>>报名时间</option>
<option value="actTime"<%= selected(timeRangeName.equals("actTime")) %>>活动时间</option><option value="signTime"<%= selected(timeRangeName.equals("signTime")) %>>签到时间</option></select>
<input name="startTime" size="19" value="<%= startTime %>"> 至 <input name="endTime" size="19" value="<%= endTime %>">（yyyy-MM-dd HH:mm:ss）
<br>名称：<input name="searchKey" value="<%= searchKey %>">
排序：<select name="sort"><option value="create_time"<%= selected(sort.equals("create_time")) %>>创建时间</option><option value="act_start_time"<%= selected(sort.equals("act_start_time")) %>>活动开始</option><option value="id"<%= selected(sort.equals("id")) %>>活动号</option></select>
<select name="order"><option value="DESC"<%= selected(order.equalsIgnoreCase("DESC")) %>>降序</option><option value="ASC"<%= selected(order.equalsIgnoreCase("ASC")) %>>升序</option></select>
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>活动号</th><th>名称</th><th>状态</th><th>活动开始</th><th>活动结束</th><th>报名限额</th><th>创建时间</th><th>操作</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { IntegralActSpecialBean bean = (IntegralActSpecialBean) it.next(); %>
<tr><td><%= bean.getId() %></td><td><%= blank(bean.getName()) %></td><td><%= bean.getState() %></td><td><%= blank(bean.getActStartTime()) %></td>
<td><%= blank(bean.getActEndTime()) %></td><td><%= bean.getEnterForLimitNum() %></td><td><%= blank(bean.getCreateTime()) %></td>
<td><a href="actionEticket.do?actionCmd=list&specialId=<%= bean.getId() %>">电子票</a>
<a href="prize.do?actionCmd=listPrizeRank&specialId=<%= bean.getId() %>">奖项</a></td></tr>
<% } %>
</table>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
