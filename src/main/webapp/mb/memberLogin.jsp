<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>管理员登录</title></head><body>
<h3>管理员登录（手机）</h3>
<% Object message = request.getAttribute("Message"); %>
<p><%= message == null ? "" : message %></p>
<form action="<%= request.getContextPath() %>/mb/memberLogin.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="login">
<p>用户名 <input type="text" name="loginid"></p>
<p>密码 <input type="password" name="adminMatkhau"></p>
<p>验证码 <input type="text" name="validateCode" size="4"> <img src="<%= request.getContextPath() %>/validateCode.jsp" alt="验证码"></p>
<p><input type="submit" value="登录"></p>
</form>
<p><a href="<%= request.getContextPath() %>/mb/mb.jsp">返回</a></p>
</body></html>
