<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>活动类别</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动类别（分馆 <%= s(request.getAttribute("Libcode")) %>）</h3>
<p><%= s(request.getAttribute("Message")) %> <a href="category.do?actionCmd=listPresentCategory">礼品类别</a></p>
<%
	Collection parents = (Collection) request.getAttribute("ParentCategoryBeans");
	Collection children = (Collection) request.getAttribute("ChildCategoryBeans");
	List all = new ArrayList();
	if (parents != null) all.addAll(parents);
	if (children != null) all.addAll(children);
	Map parentNames = new HashMap();
	for (Iterator it = all.iterator(); it.hasNext(); ) {
		IntegralActCategoryBean bean = (IntegralActCategoryBean) it.next();
		parentNames.put(new Integer(bean.getId()), bean.getName());
	}
%>
<table border="1">
<tr><th>ID</th><th>名称</th><th>上级类别</th><th>排序</th><th>操作</th></tr>
<% for (Iterator it = all.iterator(); it.hasNext(); ) { IntegralActCategoryBean bean = (IntegralActCategoryBean) it.next(); %>
<tr><td><%= bean.getId() %></td><td><%= s(bean.getName()) %></td><td><%= bean.getPId() == 0 ? "" : s(parentNames.get(new Integer(bean.getPId()))) %></td><td><%= bean.getShowOrder() %></td>
<td><a href="category.do?actionCmd=listCategory&amp;cmd=edit&amp;id=<%= bean.getId() %>">修改</a>
 <a href="category.do?actionCmd=listCategory&amp;cmd=delete&amp;id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<% IntegralActCategoryBean current = (IntegralActCategoryBean) request.getAttribute("IntegralActCategoryBean"); %>
<h4><%= current == null ? "添加类别" : "修改类别" %></h4>
<form action="category.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listCategory">
<input type="hidden" name="cmd" value="<%= current == null ? "add" : "update" %>">
<input type="hidden" name="id" value="<%= current == null ? 0 : current.getId() %>">
<p>名称 <input type="text" name="name" value="<%= current == null ? "" : s(current.getName()) %>"></p>
<p>上级类别 <select name="pId"><option value="0">（无，作为大类）</option>
<% if (parents != null) for (Iterator it = parents.iterator(); it.hasNext(); ) { IntegralActCategoryBean bean = (IntegralActCategoryBean) it.next(); %>
<option value="<%= bean.getId() %>"<%= current != null && current.getPId() == bean.getId() ? " selected" : "" %>><%= s(bean.getName()) %></option>
<% } %>
</select></p>
<p>排序 <input type="text" name="showOrder" value="<%= current == null ? 0 : current.getShowOrder() %>"></p>
<p><input type="submit" value="保存"></p>
</form>
</body></html>
