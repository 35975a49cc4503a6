<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Collection signBeans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	if (signBeans == null) {
		signBeans = new ArrayList();
	}
	IntegralActSpecialBean firstBean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean1");
%>
<html>
<head><title>签到屏</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>签到屏</h3>
<% if (firstBean != null) { %>
<h4><a href="hangScreen.do?cmd=viewAction&amp;id=<%= firstBean.getId() %>"><%= firstBean.getName() == null ? "" : firstBean.getName() %></a></h4>
<p><%= DateUtil.formatTime(firstBean.getActStartTime()) %> ~ <%= DateUtil.formatTime(firstBean.getActEndTime()) %> <%= firstBean.getActionSite() == null ? "" : firstBean.getActionSite() %></p>
<% } %>
<h4>今日签到活动</h4>
<table border="1">
<tr><th>活动</th><th>签到时间</th><th>地点</th><th>签到</th></tr>
<%
	for (Iterator signIt = signBeans.iterator(); signIt.hasNext(); ) {
		IntegralActSpecialBean signBean = (IntegralActSpecialBean) signIt.next();
%>
<tr><td><a href="hangScreen.do?cmd=viewAction&amp;id=<%= signBean.getId() %>"><%= signBean.getName() == null ? "" : signBean.getName() %></a></td>
<td><%= DateUtil.formatTime(signBean.getSignStartTime()) %> ~ <%= DateUtil.formatTime(signBean.getSignEndTime()) %></td>
<td><%= signBean.getActionSite() == null ? "" : signBean.getActionSite() %></td>
<td><form method="post" action="hangScreen.do" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="signAction">
<input type="hidden" name="specialId" value="<%= signBean.getId() %>">
证号：<input type="text" name="rdid">
<input type="submit" value="签到">
</form></td></tr>
<%
	}
%>
</table>
</body>
</html>
