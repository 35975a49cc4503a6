<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*,java.lang.reflect.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static String checked(boolean is) { return is ? " checked" : ""; }
%>
<%
	POperatorBean operator = (POperatorBean) request.getAttribute("POperatorBean");
	int[] current = (int[]) request.getAttribute("CurrentPermissions");
	Set currentSet = new HashSet();
	if (current != null) for (int i = 0; i < current.length; i++) currentSet.add(Integer.valueOf(current[i]));
	// The activity-module permissions that PrizeAction updatePermission replaces
	int[] permissions = {100, 115, 116, 117, 118, 119, 120, 121, 149, 150, 130, 131, 132, 133, 134, 135, 170, 136, 137, 138, 139, 142,
		143, 144, 145, 126, 127, 128, 129, 111, 112, 113, 114, 151, 152, 153, 154, 161, 162, 163, 164, 172, 173, 174, 147};
	Map names = new HashMap();
	Field[] fields = com.telrivo.auth.AdminPermission.class.getFields();
	for (int i = 0; i < fields.length; i++) {
		if (fields[i].getType() == int.class && fields[i].getName().startsWith("ADMIN_PERMISSION_")) {
			names.put(Integer.valueOf(fields[i].getInt(null)), fields[i].getName().substring(17));
		}
	}
%>
<html><head><title>活动权限</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="prize.do">系统设置</a></p>
<h3>操作员活动权限</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<% if (operator != null) { %>
<p>操作员：<%= operator.getRecno() %> <%= blank(operator.getLoginid()) %> <%= blank(operator.getName()) %>（<%= blank(operator.getLibcode()) %>）</p>
<form method="post" action="prize.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="updatePermission">
<input type="hidden" name="id" value="<%= operator.getRecno() %>">
<table border="1">
<% for (int i = 0; i < permissions.length; i++) { Integer permission = Integer.valueOf(permissions[i]); %>
<tr><td><input type="checkbox" name="permission" value="<%= permission %>"<%= checked(currentSet.contains(permission)) %>></td><td><%= permission %></td><td><%= blank(names.get(permission)) %></td></tr>
<% } %>
</table>
<input type="submit" value="保存权限">
</form>
<% } %>
</body></html>
