<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>电子票</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<% Object result = request.getAttribute("ResultMessage"); if (result != null) { %><p><%= result %></p><% } %>
<% Object message = request.getAttribute("Message"); if (message != null) { %><p><%= message %></p><% } %>
<p><a href="actionEticket.do?actionCmd=list">电子票列表</a> | <a href="actionEticket.do?actionCmd=listActionSendSms">短信发送记录</a></p>
</body></html>
