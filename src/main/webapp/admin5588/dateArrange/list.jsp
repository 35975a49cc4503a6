<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String d(Object o) { String v = s(o); return v.length() > 10 ? v.substring(0, 10) : v; }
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
	int offset = n(request.getAttribute("offset"));
	int rows = request.getAttribute("Rows") == null ? 15 : n(request.getAttribute("Rows"));
	int totalBeans = n(request.getAttribute("TotalBeans"));
	int specialId = n(request.getAttribute("SpecialId"));
	int departId = n(request.getAttribute("DepartId"));
	int specialActType = request.getAttribute("SpecialActType") == null ? 9 : n(request.getAttribute("SpecialActType"));
	String timeName = s(request.getAttribute("TimeName"));
	Collection specialBeans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	Collection departmentBeans = (Collection) request.getAttribute("DepartmentBeans");
	Collection beans = (Collection) request.getAttribute("DateArrangeBeans");
%>
<html><head><title>活动场次</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动场次</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<form method="post" action="dateArrange.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
类别 <select name="categoryId"><option value="0">全部</option><%= catOptions(request.getAttribute("ParentCategoryBeans"), request.getAttribute("ChildCategoryBeans"), n(request.getAttribute("CategoryId"))) %></select>
时间 <select name="timeName"><option value="createDate">创建时间</option><option value="actDate"<%= sel(timeName.equals("actDate")) %>>活动时间</option></select>
<input name="createStartDate" size="10" value="<%= s(request.getAttribute("CreateStartDate")) %>"> 至 <input name="createEndDate" size="10" value="<%= s(request.getAttribute("CreateEndDate")) %>"> (yyyy-MM-dd)
<input type="hidden" name="specialActType" value="<%= specialActType %>">
<br>
活动 <select name="specialId"><option value="0"></option><%
	if (specialBeans != null) for (Iterator it = specialBeans.iterator(); it.hasNext(); ) { IntegralActSpecialBean b = (IntegralActSpecialBean) it.next();
%><option value="<%= b.getId() %>"<%= sel(b.getId() == specialId) %>><%= b.getId() %> <%= s(b.getName()) %></option><% } %></select>
部门 <select name="departId"><option value="0">全部</option><%
	if (departmentBeans != null) for (Iterator it = departmentBeans.iterator(); it.hasNext(); ) { DepartmentBean b = (DepartmentBean) it.next();
%><option value="<%= b.getId() %>"<%= sel(b.getId() == departId) %>><%= s(b.getName()) %></option><% } %></select>
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条
</form>
<p>（只列出分场次安排的活动，活动类型 2）
<% if (specialId != 0) { %>
<a href="dateArrange.do?actionCmd=prepareAdd&amp;specialId=<%= specialId %>&amp;departId=<%= departId %>">添加场次</a> |
<a href="dateArrange.do?actionCmd=prepareAddBatch&amp;specialId=<%= specialId %>">批量添加场次</a> |
<a href="dateArrange.do?actionCmd=listArrange&amp;specialId=<%= specialId %>">按日期查看场次</a>
<% } %></p>
<form method="post" action="dateArrange.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
<input type="hidden" name="cmd" value="deleteBatch">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="departId" value="<%= departId %>">
<table border="1">
<tr><th>选择</th><th>ID</th><th>日期</th><th>时间</th><th>签到时间</th><th>主题</th><th>部门ID</th><th>名额</th><th>已报名</th><th>操作</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			DateArrangeBean b = (DateArrangeBean) it.next();
%>
<tr><td><input type="checkbox" name="ids" value="<%= b.getId() %>"></td><td><%= b.getId() %></td><td><%= d(b.getActionDate()) %></td>
<td><%= s(b.getStartTime()) %> - <%= s(b.getEndTime()) %></td><td><%= s(b.getSignStartTime()) %> - <%= s(b.getSignEndTime()) %></td>
<td><%= s(b.getSubjectTitle()) %></td><td><%= b.getDepartId() %></td><td><%= b.getEnterForLimitNum() %></td><td><%= b.getEnterForNum() %></td>
<td><a href="dateArrange.do?actionCmd=edit&amp;id=<%= b.getId() %>">修改</a>
<a href="dateArrange.do?actionCmd=list&amp;cmd=delete&amp;id=<%= b.getId() %>&amp;specialId=<%= specialId %>">删除</a>
<a href="special.do?actionCmd=expQRCode&amp;specialId=<%= b.getSpecialId() %>&amp;dateId=<%= b.getId() %>">签到二维码</a>
<a href="special.do?actionCmd=expEnterForCode&amp;specialId=<%= b.getSpecialId() %>&amp;dateId=<%= b.getId() %>">报名二维码</a></td></tr>
<%
		}
	}
%>
</table>
<input type="submit" value="删除选中场次">
</form>
</body></html>
