<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
%>
<% Collection beans = (Collection) request.getAttribute("ActionGroupProjectBeans"); %>
<html><head><title>团体项目</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>团体项目</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="groupProject.do?actionCmd=preAddProject">添加项目</a> |
<a href="groupProject.do?actionCmd=listUserSpecial">读者申报的活动</a> |
<a href="groupProject.do?actionCmd=listGroupSpecial">团体报名</a></p>
<table border="1">
<tr><th>ID</th><th>名称</th><th>报名时间</th><th>状态</th><th>审核</th><th>创建时间</th><th>操作</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			ActionGroupProjectBean b = (ActionGroupProjectBean) it.next();
%>
<tr><td><%= b.getId() %></td><td><%= s(b.getName()) %></td><td><%= t(b.getEnterForStartTime()) %> ~ <%= t(b.getEnterForEndTime()) %></td>
<td><%= b.getState() %></td><td><%= b.getIsAuditing() %></td><td><%= t(b.getCreateTime()) %></td>
<td><a href="groupProject.do?actionCmd=editProject&amp;id=<%= b.getId() %>&amp;projectId=<%= b.getId() %>">修改</a>
<a href="groupProject.do?actionCmd=listProject&amp;cmd=delete&amp;id=<%= b.getId() %>">删除</a>
<a href="groupProject.do?actionCmd=listUserSpecial&amp;projectId=<%= b.getId() %>">申报</a></td></tr>
<%
		}
	}
%>
</table>
</body></html>
