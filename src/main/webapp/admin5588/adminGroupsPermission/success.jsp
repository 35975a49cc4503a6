<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.auth.AdminPermission,java.lang.reflect.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>用户组权限</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><%= s(request.getAttribute("Message")) %></p>
<% if (request.getAttribute("JumpURL") != null) { %>
<p><a href="<%= request.getAttribute("JumpURL") %>"><%= s(request.getAttribute("JumpURLName")) %></a></p>
<% } %>
<%
	AdminGroupsBean group = (AdminGroupsBean) request.getAttribute("AdminGroupsBean");
	int[] current = (int[]) request.getAttribute("CurrentPermissions");
	if (group != null && current != null) {
		Set held = new HashSet();
		for (int i = 0; i < current.length; i++) {
			held.add(new Integer(current[i]));
		}
		// every permission code, from AdminPermission's constants
		TreeMap names = new TreeMap();
		Field[] fields = AdminPermission.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().startsWith("ADMIN_PERMISSION_") && fields[i].getType() == int.class) {
				names.put(new Integer(fields[i].getInt(null)), fields[i].getName().substring(17));
			}
		}
%>
<h3>用户组权限：<%= s(group.getGroupName()) %></h3>
<form action="adminGroupsPermission.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="update">
<input type="hidden" name="group" value="<%= group.getGroupId() %>">
<input type="hidden" name="permAction" value="remove">
<table border="1">
<tr><th>移除</th><th>代码</th><th>已有权限</th></tr>
<% for (Iterator it = names.keySet().iterator(); it.hasNext(); ) { Integer code = (Integer) it.next(); if (!held.contains(code)) continue; %>
<tr><td><input type="checkbox" name="remove" value="<%= code %>"></td><td><%= code %></td><td><%= names.get(code) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="移除所选权限"></p>
</form>
<form action="adminGroupsPermission.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="update">
<input type="hidden" name="group" value="<%= group.getGroupId() %>">
<input type="hidden" name="permAction" value="add">
<table border="1">
<tr><th>加入</th><th>代码</th><th>可加权限</th></tr>
<% for (Iterator it = names.keySet().iterator(); it.hasNext(); ) { Integer code = (Integer) it.next(); if (held.contains(code)) continue; %>
<tr><td><input type="checkbox" name="add" value="<%= code %>"></td><td><%= code %></td><td><%= names.get(code) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="加入所选权限"></p>
</form>
<% } %>
</body></html>
