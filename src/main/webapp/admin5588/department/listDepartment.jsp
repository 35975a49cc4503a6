<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>部门</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>部门（分馆 <%= s(request.getAttribute("Libcode")) %>）</h3>
<p><a href="department.do?actionCmd=listSpecialType">活动类型</a> | <a href="department.do?actionCmd=listSpecialBrand">活动品牌</a> | <a href="department.do?actionCmd=listServiceArea">服务区域</a> | <a href="department.do?actionCmd=listSiteName">活动场地</a></p>
<p><%= s(request.getAttribute("Message")) %></p>
<table border="1">
<tr><th>ID</th><th>名称</th><th>排序</th><th>操作</th></tr>
<%
	Collection beans = (Collection) request.getAttribute("DepartmentBeans");
	for (Iterator it = beans == null ? new ArrayList().iterator() : beans.iterator(); it.hasNext(); ) {
		DepartmentBean bean = (DepartmentBean) it.next();
%>
<tr><td><%= bean.getId() %></td><td><%= s(bean.getName()) %></td><td><%= bean.getShowOrder() %></td>
<td><a href="department.do?actionCmd=edit&amp;id=<%= bean.getId() %>">修改</a>
 <a href="department.do?actionCmd=delete&amp;id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<% DepartmentBean current = (DepartmentBean) request.getAttribute("DepartmentBean"); %>
<h4><%= current == null ? "添加部门" : "修改部门" %></h4>
<form action="department.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="<%= current == null ? "add" : "update" %>">
<input type="hidden" name="id" value="<%= current == null ? 0 : current.getId() %>">
<p>名称 <input type="text" name="name" value="<%= current == null ? "" : s(current.getName()) %>"></p>
<p>排序 <input type="text" name="showOrder" value="<%= current == null ? 0 : current.getShowOrder() %>"></p>
<p><input type="submit" value="保存"></p>
</form>
</body></html>
