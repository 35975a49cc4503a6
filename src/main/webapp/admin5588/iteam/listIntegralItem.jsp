<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.auth.*,com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>积分项目</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>积分项目</h3>
<p><%= s(request.getAttribute("Message")) %> <a href="iteam.do?actionCmd=getByLimit&amp;offset=0&amp;pageSize=20">列表</a></p>
<%
	Collection items = (Collection) request.getAttribute("ItemBeans");
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int pageSize = request.getAttribute("PageSize") == null ? 20 : ((Integer) request.getAttribute("PageSize")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	if (pageSize <= 0) pageSize = 20;
%>
<form action="iteam.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="delete">
<table border="1">
<tr><th>选择</th><th>分馆</th><th>编码</th><th>名称</th><th>加/减</th><th>分值</th><th>说明</th><th>操作</th></tr>
<% for (Iterator it = items == null ? new ArrayList().iterator() : items.iterator(); it.hasNext(); ) { IntegralItemBean item = (IntegralItemBean) it.next(); %>
<tr><td><input type="radio" name="radio" value="<%= item.getId() %>"></td><td><%= s(item.getLibcode()) %></td><td><%= s(item.getCode()) %></td><td><%= s(item.getName()) %></td><td><%= item.getFlag() %></td><td><%= item.getScores() %></td><td><%= s(item.getContent()) %></td>
<td><a href="iteam.do?actionCmd=editPage&amp;id=<%= item.getId() %>&amp;offset=<%= offset %>&amp;pageSize=<%= pageSize %>">修改</a></td></tr>
<% } %>
</table>
<p><input type="submit" value="删除所选"></p>
</form>
<p>共 <%= total %> 项
<% if (offset > 0) { %><a href="iteam.do?actionCmd=getByLimit&amp;offset=<%= Math.max(0, offset - pageSize) %>&amp;pageSize=<%= pageSize %>">上一页</a><% } %>
<% if (offset + pageSize < total) { %><a href="iteam.do?actionCmd=getByLimit&amp;offset=<%= offset + pageSize %>&amp;pageSize=<%= pageSize %>">下一页</a><% } %></p>
<% IntegralItemBean current = (IntegralItemBean) request.getAttribute("Item"); %>
<h4><%= current == null ? "添加积分项目" : "修改积分项目" %></h4>
<form action="iteam.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="<%= current == null ? "save" : "update" %>">
<input type="hidden" name="id" value="<%= current == null ? 0 : current.getId() %>">
<p>分馆 <input type="text" name="libcode" value="<%= current == null ? s(OnlineAdminManager.getInstance().getOnlineAdmin(request).getLibCode()) : s(current.getLibcode()) %>"></p>
<p>编码 <input type="text" name="code" value="<%= current == null ? "" : s(current.getCode()) %>"></p>
<p>名称 <input type="text" name="name" value="<%= current == null ? "" : s(current.getName()) %>"></p>
<p>加/减（1加分，0减分） <input type="text" name="flag" value="<%= current == null ? 1 : current.getFlag() %>"></p>
<p>分值 <input type="text" name="scores" value="<%= current == null ? 0 : current.getScores() %>"></p>
<p>说明 <input type="text" name="content" value="<%= current == null ? "" : s(current.getContent()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
</body></html>
