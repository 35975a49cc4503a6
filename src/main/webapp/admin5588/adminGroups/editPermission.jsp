<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.auth.AdminPermission,java.lang.reflect.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>用户组权限</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<%
	AdminGroupsBean group = (AdminGroupsBean) request.getAttribute("AdminGroupsBean");
	int[] current = (int[]) request.getAttribute("CurrentPermissions");
	Set held = new HashSet();
	for (int i = 0; current != null && i < current.length; i++) {
		held.add(new Integer(current[i]));
	}
	// the names of the permission codes, from AdminPermission's constants
	Map names = new HashMap();
	Field[] fields = AdminPermission.class.getFields();
	for (int i = 0; i < fields.length; i++) {
		if (fields[i].getName().startsWith("ADMIN_PERMISSION_") && fields[i].getType() == int.class) {
			names.put(new Integer(fields[i].getInt(null)), fields[i].getName().substring(17));
		}
	}
	// the permissions that AdminGroupsAction's updatePermission clears and sets
	int[] editable = {
		100, 115, 116, 117, 118, 119, 120, 121, 149, 150,
		130, 131, 132, 133, 134, 135, 170, 136, 137, 138,
		139, 142, 143, 144, 145, 126, 127, 128, 129, 111,
		112, 113, 114, 151, 152, 153, 154, 161, 162, 163,
		164, 172, 173, 174, 147, 176, 177, 178, 179, 201,
		202, 203, 300, 301, 302, 303, 304, 305, 308, 309,
		310, 311, 312, 313, 314, 315, 316, 317, 321, 322,
		323
	};
%>
<h3>用户组权限：<%= s(group.getGroupName()) %></h3>
<p><%= s(request.getAttribute("Message")) %></p>
<form action="adminGroups.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="updatePermission">
<input type="hidden" name="groupId" value="<%= group.getGroupId() %>">
<table border="1">
<tr><th>选择</th><th>代码</th><th>权限</th></tr>
<% for (int i = 0; i < editable.length; i++) { Integer code = new Integer(editable[i]); %>
<tr><td><input type="checkbox" name="permission" value="<%= code %>"<%= held.contains(code) ? " checked" : "" %>></td><td><%= code %></td><td><%= s(names.get(code)) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="保存权限"></p>
</form>
<p><a href="adminGroups.do?actionCmd=list">返回用户组列表</a></p>
</body></html>
