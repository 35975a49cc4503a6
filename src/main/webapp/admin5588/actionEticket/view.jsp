<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
%>
<%
	ActionEticketBean bean = (ActionEticketBean) request.getAttribute("ActionEticketBean");
%>
<html><head><title>电子票</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<% Object message = request.getAttribute("Message"); if (message != null) { %><p><%= message %></p><% } %>
<p><a href="actionEticket.do?actionCmd=list">电子票列表</a></p>
<% if (bean != null) { %>
<h3>电子票</h3>
<table border="1">
<tr><th>电子票号</th><td><%= bean.getId() %></td></tr>
<tr><th>馆代码</th><td><%= blank(bean.getLibcode()) %></td></tr>
<tr><th>活动号</th><td><%= bean.getSpecialId() %></td></tr>
<tr><th>票号</th><td><%= bean.getTicketNumber() %></td></tr>
<tr><th>座位号</th><td><%= blank(bean.getTicketNumberCode()) %></td></tr>
<tr><th>流水号</th><td><%= blank(bean.getSerialNumber()) %></td></tr>
<tr><th>证号</th><td><%= blank(bean.getRdid()) %></td></tr>
<tr><th>手机</th><td><%= blank(bean.getMobile()) %></td></tr>
<tr><th>保留</th><td><%= bean.getIsKeep() %></td></tr>
<tr><th>创建人</th><td><%= blank(bean.getCreateUser()) %></td></tr>
<tr><th>创建时间</th><td><%= blank(bean.getCreateTime()) %></td></tr>
<tr><th>短信已发</th><td><%= bean.getIsSmsSend() %></td></tr>
<tr><th>发送时间</th><td><%= blank(bean.getSmsSendTime()) %></td></tr>
</table>
<% } %>
</body></html>
