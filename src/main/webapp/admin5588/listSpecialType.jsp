<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>活动类型</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动类型</h3>
<p><a href="department.do?actionCmd=list">部门</a> | <a href="department.do?actionCmd=listSpecialType">活动类型</a> | <a href="department.do?actionCmd=listSpecialBrand">活动品牌</a> | <a href="department.do?actionCmd=listServiceArea">服务区域</a> | <a href="department.do?actionCmd=listSiteName">活动场地</a></p>
<p><%= s(request.getAttribute("Message")) %></p>
<table border="1">
<tr><th>ID</th><th>名称</th><th>排序</th><th>操作</th></tr>
<%
	Collection beans = (Collection) request.getAttribute("ActionParameterBeans");
	for (Iterator it = beans == null ? new ArrayList().iterator() : beans.iterator(); it.hasNext(); ) {
		ActionParameterBean bean = (ActionParameterBean) it.next();
%>
<tr><td><%= bean.getId() %></td><td><%= s(bean.getName()) %></td><td><%= bean.getShowOrder() %></td>
<td><a href="department.do?actionCmd=editSpecialType&amp;id=<%= bean.getId() %>">修改</a>
 <a href="department.do?actionCmd=deleteSpecialType&amp;id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<% ActionParameterBean current = (ActionParameterBean) request.getAttribute("ActionParameterBean"); %>
<h4><%= current == null ? "添加" : "修改" %></h4>
<form action="department.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="<%= current == null ? "addSpecialType" : "updateSpecialType" %>">
<input type="hidden" name="id" value="<%= current == null ? 0 : current.getId() %>">
<p>名称 <input type="text" name="name" value="<%= current == null ? "" : s(current.getName()) %>"></p>
<p>排序 <input type="text" name="showOrder" value="<%= current == null ? 0 : current.getShowOrder() %>"></p>
<p><input type="submit" value="保存"></p>
</form>
</body></html>
