<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>礼品类别</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>礼品类别（分馆 <%= s(request.getAttribute("Libcode")) %>）</h3>
<p><%= s(request.getAttribute("Message")) %> <a href="category.do?actionCmd=listCategory">活动类别</a></p>
<table border="1">
<tr><th>ID</th><th>名称</th><th>排序</th><th>操作</th></tr>
<%
	Collection beans = (Collection) request.getAttribute("PresentCategoryBeans");
	for (Iterator it = beans == null ? new ArrayList().iterator() : beans.iterator(); it.hasNext(); ) {
		PresentCategoryBean bean = (PresentCategoryBean) it.next();
%>
<tr><td><%= bean.getId() %></td><td><%= s(bean.getName()) %></td><td><%= bean.getShowOrder() %></td>
<td><a href="category.do?actionCmd=listPresentCategory&amp;cmd=edit&amp;id=<%= bean.getId() %>">修改</a>
 <a href="category.do?actionCmd=listPresentCategory&amp;cmd=delete&amp;id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<% PresentCategoryBean current = (PresentCategoryBean) request.getAttribute("PresentCategoryBean"); %>
<h4><%= current == null ? "添加类别" : "修改类别" %></h4>
<form action="category.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listPresentCategory">
<input type="hidden" name="cmd" value="<%= current == null ? "add" : "update" %>">
<input type="hidden" name="id" value="<%= current == null ? 0 : current.getId() %>">
<p>名称 <input type="text" name="name" value="<%= current == null ? "" : s(current.getName()) %>"></p>
<p>排序 <input type="text" name="showOrder" value="<%= current == null ? 0 : current.getShowOrder() %>"></p>
<p><input type="submit" value="保存"></p>
</form>
</body></html>
