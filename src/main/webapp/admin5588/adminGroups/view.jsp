<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>用户组成员</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<%
	AdminGroupsBean group = (AdminGroupsBean) request.getAttribute("AdminGroupsBean");
	Collection members = (Collection) request.getAttribute("GroupAdminBeans");
	Collection operators = (Collection) request.getAttribute("POperatorBeans");
	Set memberIds = new HashSet();
	for (Iterator it = members.iterator(); it.hasNext(); ) {
		memberIds.add(new Integer(((POperatorBean) it.next()).getRecno()));
	}
%>
<h3>用户组成员：<%= s(group.getGroupName()) %></h3>
<p><%= s(request.getAttribute("Message")) %></p>
<form action="adminGroups.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="updateGroupAdmins">
<input type="hidden" name="groupId" value="<%= group.getGroupId() %>">
<input type="hidden" name="groupAction" value="remove">
<table border="1">
<tr><th>移除</th><th>登录名</th><th>姓名</th><th>分馆</th></tr>
<% for (Iterator it = members.iterator(); it.hasNext(); ) { POperatorBean op = (POperatorBean) it.next(); %>
<tr><td><input type="checkbox" name="remove" value="<%= op.getRecno() %>"></td><td><%= s(op.getLoginid()) %></td><td><%= s(op.getName()) %></td><td><%= s(op.getLibcode()) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="移除所选成员"></p>
</form>
<form action="adminGroups.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="updateGroupAdmins">
<input type="hidden" name="groupId" value="<%= group.getGroupId() %>">
<input type="hidden" name="groupAction" value="add">
<table border="1">
<tr><th>加入</th><th>登录名</th><th>姓名</th><th>分馆</th></tr>
<% for (Iterator it = operators.iterator(); it.hasNext(); ) { POperatorBean op = (POperatorBean) it.next(); if (memberIds.contains(new Integer(op.getRecno()))) continue; %>
<tr><td><input type="checkbox" name="add" value="<%= op.getRecno() %>"></td><td><%= s(op.getLoginid()) %></td><td><%= s(op.getName()) %></td><td><%= s(op.getLibcode()) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="加入所选管理员"></p>
</form>
<p><a href="adminGroups.do?actionCmd=list">返回用户组列表</a></p>
</body></html>
