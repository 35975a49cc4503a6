<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>电子票</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<% Object message = request.getAttribute("Message"); if (message != null) { %><p><%= message %></p><% } %>
<p><a href="actionEticket.do?actionCmd=list">电子票列表</a></p>
</body></html>
