<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>报表</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>报表</h3>
<p><%= s(request.getAttribute("Message")) %> <a href="report.do?actionCmd=getByLimit">刷新活动列表</a></p>
<h4>评分表（评分活动）</h4>
<table border="1">
<tr><th>ID</th><th>活动名称</th><th>活动时间</th><th>导出</th></tr>
<%
	Collection scoreSpecials = (Collection) request.getAttribute("SpecialBeanScore");
	for (Iterator it = scoreSpecials == null ? new ArrayList().iterator() : scoreSpecials.iterator(); it.hasNext(); ) {
		IntegralActSpecialBean bean = (IntegralActSpecialBean) it.next();
%>
<tr><td><%= bean.getId() %></td><td><%= s(bean.getName()) %></td><td><%= s(bean.getActStartTime()) %> - <%= s(bean.getActEndTime()) %></td>
<td><a href="report.do?actionCmd=getScoreExcel&amp;specialId=<%= bean.getId() %>">导出评分表</a></td></tr>
<% } %>
</table>
<h4>签到表（签到活动）</h4>
<table border="1">
<tr><th>ID</th><th>活动名称</th><th>活动时间</th><th>导出</th></tr>
<%
	Collection signSpecials = (Collection) request.getAttribute("SpecialBeanSign");
	for (Iterator it = signSpecials == null ? new ArrayList().iterator() : signSpecials.iterator(); it.hasNext(); ) {
		IntegralActSpecialBean bean = (IntegralActSpecialBean) it.next();
%>
<tr><td><%= bean.getId() %></td><td><%= s(bean.getName()) %></td><td><%= s(bean.getActStartTime()) %> - <%= s(bean.getActEndTime()) %></td>
<td><a href="report.do?actionCmd=getSignExcel&amp;specialId=<%= bean.getId() %>">导出签到表</a></td></tr>
<% } %>
</table>
</body></html>
