<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>礼品</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<% Object message = request.getAttribute("Message"); if (message != null) { %><p><%= message %></p><% } %>
<p><a href="actionPresent.do?actionCmd=list">礼品列表</a></p>
</body></html>
