<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String d(Object o) { String v = s(o); return v.length() > 10 ? v.substring(0, 10) : v; }
int n(Object o) { return o == null ? 0 : ((Integer) o).intValue(); }
%>
<%
	int offset = n(request.getAttribute("offset"));
	int rows = request.getAttribute("Rows") == null ? 10 : n(request.getAttribute("Rows"));
	int totalBeans = n(request.getAttribute("TotalBeans"));
	int specialId = n(request.getAttribute("SpecialId"));
	int departId = n(request.getAttribute("DepartId"));
	IntegralActSpecialBean special = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection departmentBeans = (Collection) request.getAttribute("DepartmentBeans");
	Collection beans = (Collection) request.getAttribute("DateArrangeBeans");
%>
<html><head><title>活动场次</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动场次：<%= special == null ? "" : s(special.getName()) %></h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="dateArrange.do?actionCmd=prepareAdd&amp;specialId=<%= specialId %>">添加场次</a> | <a href="dateArrange.do?actionCmd=list&amp;specialId=<%= specialId %>">场次列表</a></p>
<form method="post" action="dateArrange.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listArrange">
<input type="hidden" name="specialId" value="<%= specialId %>">
日期 <input name="actionDate" size="10" value="<%= s(request.getAttribute("ActionDate")) %>"> (yyyy-MM-dd，空为全部)
部门 <select name="departId"><option value="0">全部</option><%
	if (departmentBeans != null) for (Iterator it = departmentBeans.iterator(); it.hasNext(); ) { DepartmentBean b = (DepartmentBean) it.next();
%><option value="<%= b.getId() %>"<%= b.getId() == departId ? " selected" : "" %>><%= s(b.getName()) %></option><% } %></select>
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条
</form>
<form method="post" action="dateArrange.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listArrange">
<input type="hidden" name="cmd" value="deleteBatch">
<input type="hidden" name="specialId" value="<%= specialId %>">
<table border="1">
<tr><th>选择</th><th>ID</th><th>日期</th><th>时间</th><th>签到时间</th><th>主题</th><th>名额</th><th>已报名</th><th>操作</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			DateArrangeBean b = (DateArrangeBean) it.next();
%>
<tr><td><input type="checkbox" name="ids" value="<%= b.getId() %>"></td><td><%= b.getId() %></td><td><%= d(b.getActionDate()) %></td>
<td><%= s(b.getStartTime()) %> - <%= s(b.getEndTime()) %></td><td><%= s(b.getSignStartTime()) %> - <%= s(b.getSignEndTime()) %></td>
<td><%= s(b.getSubjectTitle()) %></td><td><%= b.getEnterForLimitNum() %></td><td><%= b.getEnterForNum() %></td>
<td><a href="dateArrange.do?actionCmd=edit&amp;id=<%= b.getId() %>">修改</a>
<a href="dateArrange.do?actionCmd=listArrange&amp;cmd=delete&amp;id=<%= b.getId() %>&amp;specialId=<%= specialId %>">删除</a></td></tr>
<%
		}
	}
%>
</table>
<input type="submit" value="删除选中场次">
</form>
</body></html>
