<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>活动场地</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动场地</h3>
<p><a href="department.do?actionCmd=list">部门</a> | <a href="department.do?actionCmd=listSpecialType">活动类型</a> | <a href="department.do?actionCmd=listSpecialBrand">活动品牌</a> | <a href="department.do?actionCmd=listServiceArea">服务区域</a></p>
<p><%= s(request.getAttribute("Message")) %></p>
<table border="1">
<tr><th>ID</th><th>名称</th><th>说明</th><th>管理员</th><th>排序</th><th>需审核</th><th>状态</th><th>操作</th></tr>
<%
	Collection beans = (Collection) request.getAttribute("ActionSiteNameBeans");
	for (Iterator it = beans == null ? new ArrayList().iterator() : beans.iterator(); it.hasNext(); ) {
		ActionSiteNameBean bean = (ActionSiteNameBean) it.next();
%>
<tr><td><%= bean.getId() %></td><td><%= s(bean.getName()) %></td><td><%= s(bean.getContent()) %></td><td><%= s(bean.getSiteManager()) %></td><td><%= bean.getShowOrder() %></td><td><%= bean.getIsAuditing() == 1 ? "是" : "否" %></td><td><%= bean.getState() %></td>
<td><a href="department.do?actionCmd=listSiteName&amp;cmd=edit&amp;id=<%= bean.getId() %>">修改</a>
 <a href="department.do?actionCmd=listSiteName&amp;cmd=delete&amp;id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<% ActionSiteNameBean current = (ActionSiteNameBean) request.getAttribute("ActionSiteNameBean"); %>
<h4><%= current == null ? "添加场地" : "修改场地" %></h4>
<form action="department.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listSiteName">
<input type="hidden" name="cmd" value="<%= current == null ? "add" : "update" %>">
<input type="hidden" name="id" value="<%= current == null ? 0 : current.getId() %>">
<p>名称 <input type="text" name="name" value="<%= current == null ? "" : s(current.getName()) %>"></p>
<p>说明 <input type="text" name="content" value="<%= current == null ? "" : s(current.getContent()) %>"></p>
<p>管理员 <input type="text" name="siteManager" value="<%= current == null ? "" : s(current.getSiteManager()) %>"></p>
<p>排序 <input type="text" name="showOrder" value="<%= current == null ? 0 : current.getShowOrder() %>"></p>
<p>需审核 <select name="isAuditing"><option value="0">否</option><option value="1"<%= current != null && current.getIsAuditing() == 1 ? " selected" : "" %>>是</option></select></p>
<p>状态 <input type="text" name="state" value="<%= current == null ? 0 : current.getState() %>"></p>
<p><input type="submit" value="保存"></p>
</form>
</body></html>
