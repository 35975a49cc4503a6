<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>用户组管理</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>用户组管理</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<table border="1">
<tr><th>组ID</th><th>组名</th><th>说明</th><th>成员数</th><th>操作</th></tr>
<%
	Collection beans = (Collection) request.getAttribute("AdminGroupsBeans");
	for (Iterator it = beans == null ? new ArrayList().iterator() : beans.iterator(); it.hasNext(); ) {
		AdminGroupsBean bean = (AdminGroupsBean) it.next();
%>
<tr><td><%= bean.getGroupId() %></td><td><%= s(bean.getGroupName()) %></td><td><%= s(bean.getGroupDesc()) %></td><td><%= bean.getGroupUserCount() %></td>
<td><a href="adminGroups.do?actionCmd=list&amp;cmd=edit&amp;groupId=<%= bean.getGroupId() %>">修改</a>
 <a href="adminGroups.do?actionCmd=view&amp;groupId=<%= bean.getGroupId() %>">成员</a>
 <a href="adminGroups.do?actionCmd=editPermission&amp;groupId=<%= bean.getGroupId() %>">权限</a>
 <a href="adminGroupsPermission.do?actionCmd=edit&amp;group=<%= bean.getGroupId() %>">逐项权限</a>
 <a href="adminGroups.do?actionCmd=list&amp;cmd=delete&amp;groupId=<%= bean.getGroupId() %>">删除</a></td></tr>
<% } %>
</table>
<%
	AdminGroupsBean current = (AdminGroupsBean) request.getAttribute("AdminGroupsBean");
%>
<h4><%= current == null ? "添加用户组" : "修改用户组" %></h4>
<form action="adminGroups.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
<input type="hidden" name="cmd" value="<%= current == null ? "add" : "update" %>">
<input type="hidden" name="groupId" value="<%= current == null ? 0 : current.getGroupId() %>">
<p>组名 <input type="text" name="groupName" value="<%= current == null ? "" : s(current.getGroupName()) %>"></p>
<p>说明 <input type="text" name="groupDesc" value="<%= current == null ? "" : s(current.getGroupDesc()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
</body></html>
