<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>没有权限</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>没有权限</h3>
<% String message = s(request.getAttribute("Message")); %>
<% if (message.equals("login")) { %>
<p>您还未登录系统，或系统超时退出！<a href="login.jsp">登录</a></p>
<% } else { %>
<p><%= message %></p>
<% } %>
</body></html>
