<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="java.util.*,org.apache.struts.Globals,org.apache.struts.action.*,org.apache.struts.util.MessageResources" %>
<html><head><title>管理员登录</title></head><body>
<h3>管理员登录</h3>
<% Object message = request.getAttribute("Message"); %>
<p><%= message == null ? "" : message %></p>
<%
	ActionMessages errors = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
	MessageResources resources = (MessageResources) application.getAttribute(Globals.MESSAGES_KEY);
	for (Iterator it = errors == null ? new ArrayList().iterator() : errors.get(); it.hasNext(); ) {
		ActionMessage error = (ActionMessage) it.next();
%><p><%= resources == null ? error.getKey() : resources.getMessage(request.getLocale(), error.getKey(), error.getValues()) %></p><%
	}
%>
<form action="<%= request.getContextPath() %>/admin5588/adminLogin.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="login">
<p>用户名 <input type="text" name="loginid"></p>
<p>密码 <input type="password" name="adminMatkhau"></p>
<p>验证码 <input type="text" name="validateCode" size="4"> <img src="<%= request.getContextPath() %>/validateCode.jsp" alt="验证码"></p>
<p><input type="submit" value="登录"></p>
</form>
<p><a href="<%= request.getContextPath() %>/admin5588/index.jsp">首页</a></p>
</body></html>
