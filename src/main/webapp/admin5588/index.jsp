<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.auth.*" %>
<html><head><title>活动管理后台</title></head><body>
<%
	OnlineAdmin onlineAdmin = OnlineAdminManager.getInstance().getOnlineAdmin(request);
	if (onlineAdmin.getAdminID() == 0) {
%>
<p>您还未登录：<a href="login.jsp">管理员登录</a></p>
<% } else { %>
<%@ include file="/admin5588/header.jsp" %>
<p><%= onlineAdmin.getAdminName() %>，欢迎使用活动管理后台。</p>
<% } %>
</body></html>
