<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%
	Object message = request.getAttribute("Message");
%>
<html>
<head><title>活动签到</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>活动签到</h3>
<p><%= message == null ? "" : message %></p>
<form method="get" action="mReaderSign.do">
<input type="hidden" name="actionCmd" value="listDateAction">
日期(yyyy-MM-dd，空为今天)：<input type="text" name="date">
<input type="submit" value="查看当天活动">
</form>
<form method="get" action="mReaderSign.do">
<input type="hidden" name="actionCmd" value="listReaderSign">
活动ID：<input type="text" name="specialId" size="6">
<input type="submit" value="签到管理">
</form>
<p><a href="memberLogin.do?actionCmd=logout">退出</a></p>
</body>
</html>
