<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Collection signBeans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	if (signBeans == null) {
		signBeans = new ArrayList();
	}
	Collection specialBeans = (Collection) request.getAttribute("SpecialBeans");
	if (specialBeans == null) {
		specialBeans = new ArrayList();
	}
	Collection notifyBeans = (Collection) request.getAttribute("NotifySpecialBeans");
	if (notifyBeans == null) {
		notifyBeans = new ArrayList();
	}
	IntegralActSpecialBean firstBean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean1");
	Object libcode = request.getAttribute("Libcode");
	Collection[] lists = {specialBeans, notifyBeans};
	String[] titles = {"近期活动", "活动预告"};
%>
<html>
<head><title>活动信息屏</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>活动信息屏 <%= libcode == null ? "" : libcode %></h3>
<% if (firstBean != null) { %>
<h4><a href="hangScreen.do?cmd=viewAction&amp;id=<%= firstBean.getId() %>"><%= firstBean.getName() == null ? "" : firstBean.getName() %></a></h4>
<p><%= DateUtil.formatTime(firstBean.getActStartTime()) %> ~ <%= DateUtil.formatTime(firstBean.getActEndTime()) %> <%= firstBean.getActionSite() == null ? "" : firstBean.getActionSite() %></p>
<p><%= firstBean.getScreenDesc() == null ? "" : firstBean.getScreenDesc() %></p>
<% } %>
<% for (int l = 0; l < lists.length; l++) { %>
<h4><%= titles[l] %></h4>
<table border="1">
<tr><th>活动</th><th>活动时间</th><th>地点</th><th>报名截止</th></tr>
<%
	for (Iterator it = lists[l].iterator(); it.hasNext(); ) {
		IntegralActSpecialBean bean = (IntegralActSpecialBean) it.next();
%>
<tr><td><a href="hangScreen.do?cmd=viewAction&amp;id=<%= bean.getId() %>"><%= bean.getName() == null ? "" : bean.getName() %></a></td><td><%= DateUtil.formatTime(bean.getActStartTime()) %> ~ <%= DateUtil.formatTime(bean.getActEndTime()) %></td><td><%= bean.getActionSite() == null ? "" : bean.getActionSite() %></td><td><%= DateUtil.formatTime(bean.getEnterForEndTime()) %></td></tr>
<%
	}
%>
</table>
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
