<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="java.util.*,org.apache.struts.Globals,org.apache.struts.action.*,org.apache.struts.util.MessageResources" %>
<html><head><title>错误</title></head><body>
<%@ include file="/mb/header.jsp" %>
<h3>操作失败</h3>
<%
	Object message = request.getAttribute("Message");
	if (message != null) {
%><p><%= message %></p><%
	}
	ActionMessages errors = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
	MessageResources resources = (MessageResources) request.getAttribute(Globals.MESSAGES_KEY);
	if (resources == null) {
		resources = (MessageResources) application.getAttribute(Globals.MESSAGES_KEY);
	}
	if (errors != null) {
		for (Iterator it = errors.get(); it.hasNext(); ) {
			ActionMessage error = (ActionMessage) it.next();
			String text = resources == null ? null : resources.getMessage(request.getLocale(), error.getKey(), error.getValues());
			if (text == null) {
				text = error.getKey() + " " + Arrays.toString(error.getValues());
			}
%><p><%= text %></p><%
		}
	}
%>
<p><a href="memberLogin.do">工作人员登录</a> | <a href="mblogin.jsp">读者登录</a></p>
</body></html>
