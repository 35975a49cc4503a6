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
	String timeRangeName = s(request.getAttribute("TimeRangeName"));
	String sort = s(request.getAttribute("Sort"));
	String order = s(request.getAttribute("Order"));
	Collection beans = (Collection) request.getAttribute("IntegralActSpecialBeans");
%>
<html><head><title>活动管理</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动管理</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p>
<a href="special.do?actionCmd=prepareAdd">新增活动</a> |
<a href="special.do?actionCmd=preUploadSpecial">从Excel导入活动</a> |
<a href="special.do?actionCmd=listLookBack">活动回顾</a> |
<a href="special.do?actionCmd=preBuildIndex">重建搜索索引</a> |
<a href="dateArrange.do?actionCmd=list">活动场次</a> |
<a href="remark.do?actionCmd=list">活动评论</a>
</p>
<form method="post" action="special.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
类别 <select name="categoryId"><option value="0">全部</option><%= catOptions(request.getAttribute("ParentCategoryBeans"), request.getAttribute("ChildCategoryBeans"), categoryId) %></select>
类型 <select name="actType"><option value="9">全部</option><option value="0"<%= sel(actType == 0) %>>0</option><option value="1"<%= sel(actType == 1) %>>1</option><option value="2"<%= sel(actType == 2) %>>2 分场次安排</option></select>
状态 <select name="state"><option value="9">全部</option><option value="0"<%= sel(state == 0) %>>state=0</option><option value="1"<%= sel(state == 1) %>>1 未开始签到</option><option value="2"<%= sel(state == 2) %>>2 签到中</option><option value="5"<%= sel(state == 5) %>>5 活动进行中</option><option value="4"<%= sel(state == 4) %>>4 已结束</option><option value="3"<%= sel(state == 3) %>>state=3</option></select>
<br>
时间 <select name="timeRangeName"><option value="createDate">创建时间</option><option value="actDate"<%= sel(timeRangeName.equals("actDate")) %>>活动时间</option></select>
<input name="startDate" size="10" value="<%= s(request.getAttribute("StartDate")) %>"> 至 <input name="endDate" size="10" value="<%= s(request.getAttribute("EndDate")) %>"> (yyyy-MM-dd)
创建人 <input name="createUser" size="10" value="<%= s(request.getAttribute("CreateUser")) %>">
名称 <input name="searchKey" value="<%= s(request.getAttribute("SearchKey")) %>">
<br>
<input type="checkbox" name="isShowTop" value="1"<%= n(request.getAttribute("IsShowTop")) == 1 ? " checked" : "" %>>仅置顶
<input type="checkbox" name="isLimitSelf" value="1"<%= n(request.getAttribute("IsLimitSelf")) == 1 ? " checked" : "" %>>仅本人创建
排序 <select name="sort"><option value="create_time">创建时间</option><option value="act_start_time"<%= sel(sort.equals("act_start_time")) %>>活动开始</option><option value="act_end_time"<%= sel(sort.equals("act_end_time")) %>>活动结束</option></select>
<select name="order"><option value="DESC">降序</option><option value="ASC"<%= sel(order.equals("ASC")) %>>升序</option></select>
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条，从第 <%= totalBeans == 0 ? 0 : offset + 1 %> 条起
</form>
<table border="1">
<tr><th>ID</th><th>名称</th><th>类别ID</th><th>类型</th><th>状态</th><th>活动时间</th><th>报名时间</th><th>名额</th><th>已报名</th><th>创建人</th><th>创建时间</th><th>操作</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			IntegralActSpecialBean b = (IntegralActSpecialBean) it.next();
			int id = b.getId();
%>
<tr><td><%= id %></td><td><%= s(b.getName()) %></td><td><%= b.getCategoryId() %></td><td><%= b.getActType() %></td><td><%= b.getState() %></td>
<td><%= t(b.getActStartTime()) %> ~ <%= t(b.getActEndTime()) %></td><td><%= t(b.getEnterForStartTime()) %> ~ <%= t(b.getEnterForEndTime()) %></td>
<td><%= b.getEnterForLimitNum() %></td><td><%= b.getEnterForNum() %></td><td><%= s(b.getCreateUser()) %></td><td><%= t(b.getCreateTime()) %></td>
<td><a href="special.do?actionCmd=edit&amp;id=<%= id %>">修改</a>
<a href="special.do?actionCmd=list&amp;cmd=delete&amp;id=<%= id %>">删除</a>
<a href="dateArrange.do?actionCmd=list&amp;specialId=<%= id %>">场次</a>
<a href="dateArrange.do?actionCmd=prepareAddBatch&amp;specialId=<%= id %>">批量加场次</a>
<a href="special.do?actionCmd=editLookBack&amp;specialId=<%= id %>">回顾</a>
<a href="remark.do?actionCmd=list&amp;specialId=<%= id %>">评论</a>
<a href="remark.do?actionCmd=listBookReview&amp;specialId=<%= id %>">读后感</a>
<a href="remark.do?actionCmd=listUploadAttach&amp;specialId=<%= id %>">附件</a>
<a href="special.do?actionCmd=expQRCode&amp;specialId=<%= id %>">签到二维码</a>
<a href="special.do?actionCmd=expEnterForCode&amp;specialId=<%= id %>">报名二维码</a>
<a href="special.do?actionCmd=expURLCode&amp;specialId=<%= id %>">网址二维码</a>
<a href="special.do?actionCmd=expWordQRCode&amp;specialId=<%= id %>">二维码Word</a></td></tr>
<%
		}
	}
%>
</table>
</body></html>
