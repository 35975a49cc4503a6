<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection visitStatBeans = (Collection) request.getAttribute("Date7VisitStatBeans");
	String[] names = { "浏览", "登录", "发布活动", "报名", "签到" };
	String[] keys = { "View", "Login", "Special", "EnterFor", "Sign" };
%>
<html><head><title>概况</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="statAnalytic.do?actionCmd=viewHome">概况</a> | <a href="statAnalytic.do?actionCmd=actionStat">活动统计</a> | <a href="statAnalytic.do?actionCmd=actionCategoryStat">分类统计</a> | <a href="statAnalytic.do?actionCmd=listActionStat">活动明细统计</a> | <a href="statAnalytic.do?actionCmd=listReaderStat">读者参与统计</a> | <a href="statAnalytic.do?actionCmd=listReaderTiming">读者参与时长</a></p>
<h3>概况</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<table border="1">
<tr><th></th><th>今日</th><th>本月</th><th>本年</th></tr>
<% for (int i = 0; i < keys.length; i++) { %>
<tr><td><%= names[i] %></td><td><%= blank(request.getAttribute("Today" + keys[i] + "Number")) %></td><td><%= blank(request.getAttribute("Month" + keys[i] + "Number")) %></td><td><%= blank(request.getAttribute("Year" + keys[i] + "Number")) %></td></tr>
<% } %>
</table>
<p>当前在线：<%= blank(request.getAttribute("CurOnlineNumber")) %>，峰值在线：<%= blank(request.getAttribute("MaxOnlineNumber")) %>（<%= blank(request.getAttribute("MaxOnlineTime")) %>）</p>
<h4>最近7天</h4>
<table border="1">
<tr><th>日期</th><th>浏览</th><th>登录</th><th>报名</th><th>签到</th></tr>
<% if (visitStatBeans != null) for (Iterator it = visitStatBeans.iterator(); it.hasNext();) { ActionVisitStatBean statBean = (ActionVisitStatBean) it.next(); %>
<tr><td><%= blank(statBean.getCategory()) %></td><td><%= statBean.getViewCount() %></td><td><%= statBean.getLoginCount() %></td><td><%= statBean.getEnterForCount() %></td><td><%= statBean.getSignCount() %></td></tr>
<% } %>
</table>
</body></html>
