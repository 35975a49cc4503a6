<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
int n(Object o) { return o == null ? 0 : ((Integer) o).intValue(); }
String sel(boolean b) { return b ? " selected" : ""; }
String catOptions(Object parents, Object children, int selected) {
	StringBuilder sb = new StringBuilder();
	if (parents == null) return "";
	for (Iterator it = ((Collection) parents).iterator(); it.hasNext(); ) {
		IntegralActCategoryBean p = (IntegralActCategoryBean) it.next();
		sb.append("<option value=\"").append(p.getId()).append("\"").append(sel(p.getId() == selected)).append(">").append(s(p.getName())).append("</option>");
		if (children == null) continue;
		for (Iterator ci = ((Collection) children).iterator(); ci.hasNext(); ) {
			IntegralActCategoryBean c = (IntegralActCategoryBean) ci.next();
			if (c.getPId() == p.getId()) {
				sb.append("<option value=\"").append(c.getId()).append("\"").append(sel(c.getId() == selected)).append(">-- ").append(s(c.getName())).append("</option>");
			}
		}
	}
	return sb.toString();
}
%>
<%
	int offset = n(request.getAttribute("Offset"));
	int rows = request.getAttribute("Rows") == null ? 20 : n(request.getAttribute("Rows"));
	int totalBeans = n(request.getAttribute("TotalBeans"));
	int categoryId = n(request.getAttribute("CategoryId"));
	int actType = request.getAttribute("ActType") == null ? 9 : n(request.getAttribute("ActType"));
	int state = request.getAttribute("State") == null ? 9 : n(request.getAttribute("State"));
	String timeName = s(request.getAttribute("TimeName"));
	String order = s(request.getAttribute("Order"));
	Collection beans = (Collection) request.getAttribute("IntegralActSpecialBeans");
%>
<html><head><title>活动回顾</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动回顾</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<form method="post" action="special.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listLookBack">
类别 <select name="categoryId"><option value="0">全部</option><%= catOptions(request.getAttribute("ParentCategoryBeans"), request.getAttribute("ChildCategoryBeans"), categoryId) %></select>
类型 <select name="actType"><option value="9">全部</option><option value="0"<%= sel(actType == 0) %>>0</option><option value="1"<%= sel(actType == 1) %>>1</option><option value="2"<%= sel(actType == 2) %>>2 分场次安排</option></select>
状态 <select name="state"><option value="9">全部</option><option value="0"<%= sel(state == 0) %>>state=0</option><option value="1"<%= sel(state == 1) %>>1 未开始签到</option><option value="2"<%= sel(state == 2) %>>2 签到中</option><option value="5"<%= sel(state == 5) %>>5 活动进行中</option><option value="4"<%= sel(state == 4) %>>4 已结束</option><option value="3"<%= sel(state == 3) %>>state=3</option></select>
<br>
时间 <select name="timeName"><option value="createDate">创建时间</option><option value="actDate"<%= sel(timeName.equals("actDate")) %>>活动时间</option></select>
<input name="startDate" size="10" value="<%= s(request.getAttribute("StartDate")) %>"> 至 <input name="endDate" size="10" value="<%= s(request.getAttribute("EndDate")) %>"> (yyyy-MM-dd)
名称 <input name="searchKey" value="">
排序 <select name="sort"><option value="create_time">创建时间</option><option value="act_start_time">活动开始</option></select>
<select name="order"><option value="DESC">降序</option><option value="ASC"<%= sel(order.equals("ASC")) %>>升序</option></select>
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条
</form>
<table border="1">
<tr><th>ID</th><th>活动名称</th><th>活动时间</th><th>回顾</th><th>操作</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			IntegralActSpecialBean b = (IntegralActSpecialBean) it.next();
			int id = b.getId();
			boolean has = b.getLookBackId() != 0;
%>
<tr><td><%= id %></td><td><%= s(b.getName()) %></td><td><%= t(b.getActStartTime()) %> ~ <%= t(b.getActEndTime()) %></td>
<td><%= has ? "已有 (" + t(b.getLookBackCreateTime()) + ")" : "无" %></td>
<td><% if (has) { %><a href="special.do?actionCmd=editLookBack&amp;specialId=<%= id %>">修改回顾</a>
<a href="special.do?actionCmd=listLookBack&amp;cmd=delete&amp;id=<%= id %>">删除回顾</a><% } else { %><a href="special.do?actionCmd=prepareAddLookBack&amp;specialId=<%= id %>">添加回顾</a><% } %></td></tr>
<%
		}
	}
%>
</table>
</body></html>
