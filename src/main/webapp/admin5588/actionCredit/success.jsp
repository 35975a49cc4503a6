<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>信用管理</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>信用管理</h3>
<% Object message = request.getAttribute("Message"); if (message != null) { %><p><%= message %></p><% } %>
<ul>
<li><a href="actionCredit.do?actionCmd=editBlacklistRule">黑名单规则设置</a></li>
<li><a href="actionCredit.do?actionCmd=editBadCreditRule">不良信用规则设置</a></li>
<li><a href="actionCredit.do?actionCmd=listBadCredit">不良信用记录</a></li>
<li><a href="actionCredit.do?actionCmd=listBlacklist">黑名单记录</a></li>
<li><a href="actionCredit.do?actionCmd=prepareAddBlackList">添加黑名单</a></li>
<li><a href="actionCredit.do?actionCmd=listBadAttendance">不良出勤记录</a></li>
</ul>
</body></html>
