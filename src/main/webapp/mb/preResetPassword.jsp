<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
	Object message = request.getAttribute("Message");
%>
<html>
<head><title>重置密码</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>重置密码</h3>
<p><%= message == null ? "" : message %></p>
<form method="post" action="weixin.do" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="resetPassword">
<p>证号：<input type="text" name="rdid"></p>
<p>姓名：<input type="text" name="rdname"></p>
<p>验证码：<input type="text" name="validateCode" size="4"> <img src="../validateCode.jsp" alt="验证码"></p>
<p><input type="submit" value="重置密码"></p>
</form>
<p><a href="mblogin.jsp">登录</a></p>
</body>
</html>
