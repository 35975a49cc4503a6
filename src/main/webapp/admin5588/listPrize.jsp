<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>系统设置</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>抽奖与系统设置</h3>
<% Object message = request.getAttribute("Message"); if (message != null) { %><p><%= message %></p><% } %>
<ul>
<li><a href="prize.do?actionCmd=listActionReader">活动抽奖</a></li>
<li><a href="prize.do?actionCmd=listLibcodeConfig">分馆设置</a></li>
<li><a href="prize.do?actionCmd=listSystemLog">系统日志</a></li>
<li><a href="prize.do?actionCmd=listVisitLog">访问日志</a></li>
<li><a href="prize.do?actionCmd=listLoginLog">登录日志</a></li>
</ul>
<form method="get" action="prize.do">活动号：<input name="specialId" size="6">
<button type="submit" name="actionCmd" value="listPrizeRank">奖项设置</button>
<button type="submit" name="actionCmd" value="listPrizeResult">抽奖结果</button></form>
<form method="get" action="prize.do"><input type="hidden" name="actionCmd" value="editPermission">
操作员编号：<input name="id" size="6"> <input type="submit" value="活动权限"></form>
</body></html>
