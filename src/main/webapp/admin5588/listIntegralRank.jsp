<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>积分头衔</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>积分头衔</h3>
<p><a href="pIntegral.do?actionCmd=list">积分规则列表</a></p>
<p><%= s(request.getAttribute("Message")) %></p>
<table border="1">
<tr><th>ID</th><th>等级</th><th>积分</th><th>头衔</th><th>操作</th></tr>
<%
	Collection beans = (Collection) request.getAttribute("ActionIntegralRankBeans");
	for (Iterator it = beans == null ? new ArrayList().iterator() : beans.iterator(); it.hasNext(); ) {
		ActionIntegralRankBean bean = (ActionIntegralRankBean) it.next();
%>
<tr><td><%= bean.getId() %></td><td><%= bean.getLevelNum() %></td><td><%= bean.getScore() %></td><td><%= s(bean.getTitle()) %></td>
<td><a href="pIntegral.do?actionCmd=listIntegralRank&amp;cmd=edit&amp;id=<%= bean.getId() %>">修改</a>
 <a href="pIntegral.do?actionCmd=listIntegralRank&amp;cmd=delete&amp;id=<%= bean.getId() %>&amp;title=<%= java.net.URLEncoder.encode(s(bean.getTitle()), "GBK") %>">删除</a></td></tr>
<% } %>
</table>
<% ActionIntegralRankBean current = (ActionIntegralRankBean) request.getAttribute("ActionIntegralRankBean"); %>
<h4><%= current == null ? "添加头衔" : "修改头衔" %></h4>
<form action="pIntegral.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listIntegralRank">
<input type="hidden" name="cmd" value="<%= current == null ? "add" : "update" %>">
<input type="hidden" name="id" value="<%= current == null ? 0 : current.getId() %>">
<p>等级 <input type="text" name="levelNum" value="<%= current == null ? 0 : current.getLevelNum() %>"></p>
<p>积分 <input type="text" name="score" value="<%= current == null ? 0 : current.getScore() %>"></p>
<p>头衔 <input type="text" name="title" value="<%= current == null ? "" : s(current.getTitle()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
</body></html>
