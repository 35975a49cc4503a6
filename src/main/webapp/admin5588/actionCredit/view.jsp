<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>信用管理</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<% Object message = request.getAttribute("Message"); if (message != null) { %><p><%= message %></p><% } %>
<p><a href="actionCredit.do?actionCmd=list">信用管理</a></p>
</body></html>
