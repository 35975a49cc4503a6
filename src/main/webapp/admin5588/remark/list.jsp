<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
int n(Object o) { return o == null ? 0 : ((Integer) o).intValue(); }
String sel(boolean b) { return b ? " selected" : ""; }
%>
<%!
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
String specialOptions(Object beans, int selected) {
	StringBuilder sb = new StringBuilder();
	if (beans == null) return "";
	for (Iterator it = ((Collection) beans).iterator(); it.hasNext(); ) {
		IntegralActSpecialBean b = (IntegralActSpecialBean) it.next();
		sb.append("<option value=\"").append(b.getId()).append("\"").append(sel(b.getId() == selected)).append(">").append(b.getId()).append(" ").append(s(b.getName())).append("</option>");
	}
	return sb.toString();
}
%>
<%
	int offset = n(request.getAttribute("offset"));
	int rows = request.getAttribute("Rows") == null ? 20 : n(request.getAttribute("Rows"));
	int totalBeans = n(request.getAttribute("TotalBeans"));
	int specialId = n(request.getAttribute("SpecialId"));
	int state = request.getAttribute("State") == null ? 9 : n(request.getAttribute("State"));
	String timeName = s(request.getAttribute("TimeName"));
	String searchName = s(request.getAttribute("SearchName"));
	Collection beans = (Collection) request.getAttribute("ActionRemarkBeans");
%>
<html><head><title>活动评论</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动评论</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="remark.do?actionCmd=list">活动评论</a> | <a href="remark.do?actionCmd=listBookReview">读后感图片</a> | <a href="remark.do?actionCmd=listUploadAttach">活动附件</a> |
<a href="remark.do?actionCmd=listReadMedal">读者奖章</a> | <a href="remark.do?actionCmd=listMessage">留言</a> | <a href="remark.do?actionCmd=listSignMessage">签到留言</a> | <a href="remark.do?actionCmd=reportSignMessage">签到留言统计</a></p>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
类别 <select name="categoryId"><option value="0">全部</option><%= catOptions(request.getAttribute("ParentCategoryBeans"), request.getAttribute("ChildCategoryBeans"), n(request.getAttribute("CategoryId"))) %></select>
活动范围 <select name="timeName"><option value="createDate">创建时间</option><option value="actDate"<%= sel(timeName.equals("actDate")) %>>活动时间</option></select>
<input name="actStartDate" size="10" value="<%= s(request.getAttribute("ActStartDate")) %>"> 至 <input name="actEndDate" size="10" value="<%= s(request.getAttribute("ActEndDate")) %>">
活动 <select name="specialId"><option value="0">全部</option><%= specialOptions(request.getAttribute("SpecialBeans"), specialId) %></select>
<br>
评论日期 <input name="startDate" size="10" value="<%= s(request.getAttribute("StartDate")) %>"> 至 <input name="endDate" size="10" value="<%= s(request.getAttribute("EndDate")) %>"> (yyyy-MM-dd)
状态 <select name="state"><option value="9">全部</option><option value="0"<%= sel(state == 0) %>>0 未审核</option><option value="1"<%= sel(state == 1) %>>1 已审核</option></select>
<select name="searchName"><option value="rdid">读者证号</option><option value="remark"<%= sel(searchName.equals("remark")) %>>评论内容</option></select>
<input name="searchKey" value="<%= s(request.getAttribute("SearchKey")) %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条
</form>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="expRemark">
<input type="hidden" name="categoryId" value="<%= n(request.getAttribute("CategoryId")) %>">
<input type="hidden" name="timeName" value="<%= timeName %>">
<input type="hidden" name="actStartDate" value="<%= s(request.getAttribute("ActStartDate")) %>">
<input type="hidden" name="actEndDate" value="<%= s(request.getAttribute("ActEndDate")) %>">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="startDate" value="<%= s(request.getAttribute("StartDate")) %>">
<input type="hidden" name="endDate" value="<%= s(request.getAttribute("EndDate")) %>">
<input type="hidden" name="state" value="<%= state %>">
<input type="hidden" name="searchName" value="<%= searchName %>">
<input type="hidden" name="searchKey" value="<%= s(request.getAttribute("SearchKey")) %>">
<input type="submit" value="导出当前条件的评论">
</form>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
<input type="hidden" name="specialId" value="<%= specialId %>">
<table border="1">
<tr><th>选择</th><th>ID</th><th>读者证号</th><th>活动</th><th>评论</th><th>时间</th><th>状态</th><th>审核人</th><th>操作</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			ActionRemarkBean b = (ActionRemarkBean) it.next();
%>
<tr><td><input type="checkbox" name="ids" value="<%= b.getId() %>"></td><td><%= b.getId() %></td><td><%= s(b.getRdid()) %></td><td><%= s(b.getSpecialName()) %></td>
<td><%= s(b.getRemark()) %></td><td><%= t(b.getCreateTime()) %></td><td><%= b.getState() %></td><td><%= s(b.getAuditingUser()) %> <%= t(b.getAuditingTime()) %></td>
<td><a href="remark.do?actionCmd=list&amp;cmd=delete&amp;id=<%= b.getId() %>&amp;specialId=<%= specialId %>">删除</a></td></tr>
<%
		}
	}
%>
</table>
<button type="submit" name="cmd" value="auditingBatch">审核通过选中</button>
<button type="submit" name="cmd" value="deleteBatch">删除选中</button>
</form>
</body></html>
