<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>签到留言</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>签到留言</h3>
<form method="post" action="../ReadBookApi" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="sendContent">
<p>留言：<br><textarea name="content" rows="5" cols="40"></textarea></p>
<p>验证码：<input type="text" name="validateCode" size="4"> <img src="../validateCode.jsp" alt="验证码"></p>
<p><input type="submit" value="提交"></p>
</form>
<p><a href="wxPresent.do?cmd=listSign">我的留言</a> | <a href="wxPresent.do?cmd=viewDateSign">每日签到</a></p>
</body>
</html>
