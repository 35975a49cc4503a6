<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
int n(Object o) { return o == null ? 0 : ((Integer) o).intValue(); }
String sel(boolean b) { return b ? " selected" : ""; }
%>
<%
	int offset = n(request.getAttribute("offset"));
	int rows = request.getAttribute("Rows") == null ? 20 : n(request.getAttribute("Rows"));
	int totalBeans = n(request.getAttribute("TotalBeans"));
	int projectId = request.getAttribute("ProjectId") == null ? -1 : n(request.getAttribute("ProjectId"));
	int state = request.getAttribute("State") == null ? 9 : n(request.getAttribute("State"));
	Collection projects = (Collection) request.getAttribute("ActionGroupProjectBeans");
	Collection beans = (Collection) request.getAttribute("ActionUserSpecialBeans");
%>
<html><head><title>读者申报的活动</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>读者申报的活动</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<form method="post" action="groupProject.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listUserSpecial">
项目 <select name="projectId"><option value="-1">全部</option><%
	if (projects != null) for (Iterator it = projects.iterator(); it.hasNext(); ) { ActionGroupProjectBean p = (ActionGroupProjectBean) it.next();
%><option value="<%= p.getId() %>"<%= sel(p.getId() == projectId) %>><%= s(p.getName()) %></option><% } %></select>
状态 <input name="state" size="2" value="<%= state %>"> (9 全部)
创建日期 <input name="startDate" size="10" value="<%= s(request.getAttribute("StartDate")) %>"> 至 <input name="endDate" size="10" value="<%= s(request.getAttribute("EndDate")) %>"> (yyyy-MM-dd)
名称 <input name="searchKey" value="<%= s(request.getAttribute("SearchKey")) %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条
</form>
<form method="post" action="groupProject.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listUserSpecial">
<input type="hidden" name="cmd" value="delete">
<table border="1">
<tr><th>选择</th><th>ID</th><th>名称</th><th>项目ID</th><th>申报人</th><th>活动时间</th><th>状态</th><th>创建时间</th><th>操作</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			ActionUserSpecialBean b = (ActionUserSpecialBean) it.next();
%>
<tr><td><input type="checkbox" name="ids" value="<%= b.getId() %>"></td><td><%= b.getId() %></td><td><%= s(b.getName()) %></td><td><%= b.getProjectId() %></td>
<td><%= s(b.getCreateUser()) %> <%= s(b.getCreateChineseName()) %></td><td><%= t(b.getStartTime()) %> ~ <%= t(b.getEndTime()) %></td>
<td><%= b.getState() %></td><td><%= t(b.getCreateTime()) %></td>
<td><a href="groupProject.do?actionCmd=viewUserSpecial&amp;id=<%= b.getId() %>">查看/审核</a></td></tr>
<%
		}
	}
%>
</table>
<input type="submit" value="删除选中">
</form>
</body></html>
