<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Collection specialBeans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	if (specialBeans == null) {
		specialBeans = new ArrayList();
	}
%>
<html>
<head><title>本月活动</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>本月活动</h3>
<table border="1">
<tr><th>ID</th><th>活动名称</th><th>活动时间</th><th>地点</th><th>报名时间</th><th>名额</th><th>报名</th></tr>
<%
	for (Iterator it = specialBeans.iterator(); it.hasNext(); ) {
		IntegralActSpecialBean bean = (IntegralActSpecialBean) it.next();
%>
<tr>
<td><%= bean.getId() %></td>
<td><a href="hangScreen.do?cmd=viewAction&amp;id=<%= bean.getId() %>"><%= bean.getName() == null ? "" : bean.getName() %></a></td>
<td><%= DateUtil.formatTime(bean.getActStartTime()) %> ~ <%= DateUtil.formatTime(bean.getActEndTime()) %></td>
<td><%= bean.getActionSite() == null ? "" : bean.getActionSite() %></td>
<td><%= DateUtil.formatTime(bean.getEnterForStartTime()) %> ~ <%= DateUtil.formatTime(bean.getEnterForEndTime()) %></td>
<td><%= bean.getEnterForLimitNum() %></td>
<td>
<% if (bean.getActType() == 2) { %>
<a href="hangScreen.do?cmd=viewAction&amp;id=<%= bean.getId() %>">选择场次报名</a>
<% } else { %>
<form method="post" action="weixin.do" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="signUp">
<input type="hidden" name="specialId" value="<%= bean.getId() %>">
<input type="submit" value="报名">
</form>
<% } %>
</td>
</tr>
<%
	}
%>
</table>
</body>
</html>
