<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*" %>
<html><head><title>修改密码</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<%
	Object message = request.getAttribute("Message");
	POperatorBean pOperatorBean = (POperatorBean) request.getAttribute("POperatorBean");
%>
<p><%= message == null ? "" : message %></p>
<% if (pOperatorBean != null) { %>
<p>用户名：<%= pOperatorBean.getLoginid() == null ? "" : pOperatorBean.getLoginid() %>　姓名：<%= pOperatorBean.getName() == null ? "" : pOperatorBean.getName() %></p>
<% } %>
</body></html>
