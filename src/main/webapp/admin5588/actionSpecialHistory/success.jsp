<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>历史活动</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<% Object message = request.getAttribute("Message"); if (message != null) { %><p><%= message %></p><% } %>
<p><a href="actionSpecialHistory.do?actionCmd=list">历史活动列表</a></p>
</body></html>
