<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
%>
<%
	ActionSpecialHistoryBean bean = (ActionSpecialHistoryBean) request.getAttribute("ActionSpecialHistoryBean");
%>
<html><head><title>历史活动</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<% Object message = request.getAttribute("Message"); if (message != null) { %><p><%= message %></p><% } %>
<p><a href="actionSpecialHistory.do?actionCmd=list">历史活动列表</a></p>
<% if (bean != null) { %>
<h3>历史活动</h3>
<table border="1">
<tr><th>编号</th><td><%= bean.getId() %></td></tr>
<tr><th>活动号</th><td><%= bean.getSpecialId() %></td></tr>
<tr><th>场次</th><td><%= bean.getDateId() %></td></tr>
<tr><th>标题</th><td><%= blank(bean.getTitle()) %></td></tr>
<tr><th>副标题</th><td><%= blank(bean.getSubTitle()) %></td></tr>
<tr><th>状态</th><td><%= bean.getState() %></td></tr>
<tr><th>创建人</th><td><%= blank(bean.getCreateMember()) %></td></tr>
<tr><th>创建时间</th><td><%= blank(bean.getCreateTime()) %></td></tr>
</table>
<% } %>
</body></html>
