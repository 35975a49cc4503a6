<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
int n(Object o) { return o == null ? 0 : ((Integer) o).intValue(); }
%>
<%
	int offset = n(request.getAttribute("offset"));
	int rows = request.getAttribute("Rows") == null ? 20 : n(request.getAttribute("Rows"));
	int totalBeans = n(request.getAttribute("TotalBeans"));
	int state = request.getAttribute("State") == null ? 9 : n(request.getAttribute("State"));
	Collection beans = (Collection) request.getAttribute("ActionGroupApplyBeans");
%>
<html><head><title>团体报名</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>团体报名</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<form method="post" action="groupProject.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listGroupSpecial">
状态 <input name="state" size="2" value="<%= state %>"> (9 全部)
创建日期 <input name="startDate" size="10" value="<%= s(request.getAttribute("StartDate")) %>"> 至 <input name="endDate" size="10" value="<%= s(request.getAttribute("EndDate")) %>"> (yyyy-MM-dd)
团体名称 <input name="searchKey" value="<%= s(request.getAttribute("SearchKey")) %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条
</form>
<form method="post" action="groupProject.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listGroupSpecial">
<input type="hidden" name="cmd" value="delete">
<table border="1">
<tr><th>选择</th><th>ID</th><th>团体名称</th><th>活动ID</th><th>读者</th><th>单位</th><th>人数</th><th>负责人</th><th>状态</th><th>创建时间</th><th>操作</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			ActionGroupApplyBean b = (ActionGroupApplyBean) it.next();
%>
<tr><td><input type="checkbox" name="ids" value="<%= b.getId() %>"></td><td><%= b.getId() %></td><td><%= s(b.getTitle()) %></td><td><%= b.getSpecialId() %></td>
<td><%= s(b.getRdid()) %> <%= s(b.getRdname()) %></td><td><%= s(b.getUnit()) %></td><td><%= b.getGroupNum() %> + <%= b.getParentNum() %></td>
<td><%= s(b.getLeaderName()) %> <%= s(b.getLeaderMobile()) %></td><td><%= b.getState() %></td><td><%= t(b.getCreateTime()) %></td>
<td><a href="groupProject.do?actionCmd=viewGroupSpecial&amp;id=<%= b.getId() %>">查看/审核</a>
<a href="groupProject.do?actionCmd=groupSpecialSign&amp;readerActionId=<%= b.getReaderActionId() %>">签到</a></td></tr>
<%
		}
	}
%>
</table>
<input type="submit" value="删除选中">
</form>
</body></html>
