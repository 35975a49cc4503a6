<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>活动信息屏</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>活动信息屏</h3>
<form method="get" action="hangScreen.do">
馆代码：<input type="text" name="libcode">
<input type="radio" name="cmd" value="view" checked>活动信息屏
<input type="radio" name="cmd" value="hsView">签到屏
<input type="submit" value="打开">
</form>
</body>
</html>
