<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Object message = request.getAttribute("Message");
	IntegralActSpecialBean bean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection dateArrangeBeans = (Collection) request.getAttribute("DateArrangeBeans");
	if (dateArrangeBeans == null) {
		dateArrangeBeans = new ArrayList();
	}
	Collection remarkBeans = (Collection) request.getAttribute("ActionRemarkBeans");
	if (remarkBeans == null) {
		remarkBeans = new ArrayList();
	}
	ActionGiftBean giftBean = (ActionGiftBean) request.getAttribute("ActionGiftBean");
%>
<html>
<head><title>活动详情</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>活动详情</h3>
<p><%= message == null ? "" : message %></p>
<% if (bean != null) { %>
<table border="1">
<tr><td>活动</td><td><%= bean.getName() == null ? "" : bean.getName() %></td></tr>
<tr><td>活动时间</td><td><%= DateUtil.formatTime(bean.getActStartTime()) %> ~ <%= DateUtil.formatTime(bean.getActEndTime()) %></td></tr>
<tr><td>地点</td><td><%= bean.getActionSite() == null ? "" : bean.getActionSite() %></td></tr>
<tr><td>报名时间</td><td><%= DateUtil.formatTime(bean.getEnterForStartTime()) %> ~ <%= DateUtil.formatTime(bean.getEnterForEndTime()) %></td></tr>
<tr><td>签到时间</td><td><%= DateUtil.formatTime(bean.getSignStartTime()) %> ~ <%= DateUtil.formatTime(bean.getSignEndTime()) %></td></tr>
<tr><td>名额 / 已报名</td><td><%= request.getAttribute("TimeMaxEnterForNum") %> / <%= request.getAttribute("TimeEnterForNum") %>（活动共报名 <%= bean.getEnterForNum() %>）</td></tr>
<tr><td>活动积分</td><td><%= bean.getActScores() %></td></tr>
<tr><td>年龄要求</td><td><%= bean.getEndAge() > 0 ? bean.getStartAge() + " ~ " + bean.getEndAge() : "" %></td></tr>
<tr><td>说明</td><td><%= bean.getSpecialDesc() == null ? "" : bean.getSpecialDesc() %></td></tr>
<tr><td>通知</td><td><%= bean.getNotifyDesc() == null ? "" : bean.getNotifyDesc() %></td></tr>
<% if (giftBean != null) { %>
<tr><td>活动礼品</td><td><%= giftBean.getTitle() == null ? "" : giftBean.getTitle() %>（剩余 <%= giftBean.getInventoryNum() %>）</td></tr>
<% } %>
</table>
<h4>报名</h4>
<form method="post" action="weixin.do" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="signUp">
<input type="hidden" name="specialId" value="<%= bean.getId() %>">
<% if (bean.getActType() == 2) { %>
<table border="1">
<tr><th>选择</th><th>日期</th><th>时间</th><th>名额</th><th>剩余</th></tr>
<%
	for (Iterator it = dateArrangeBeans.iterator(); it.hasNext(); ) {
		DateArrangeBean arrangeBean = (DateArrangeBean) it.next();
%>
<tr><td><input type="radio" name="dateId" value="<%= arrangeBean.getId() %>"></td>
<td><%= DateUtil.formatDate(arrangeBean.getActionDate()) %></td>
<td><%= arrangeBean.getStartTime() == null ? "" : arrangeBean.getStartTime() %>-<%= arrangeBean.getEndTime() == null ? "" : arrangeBean.getEndTime() %></td>
<td><%= arrangeBean.getEnterForLimitNum() %></td>
<td><%= arrangeBean.getSurplusNum() %></td></tr>
<%
	}
%>
</table>
<% } %>
<% if (bean.getIsShowParents() == 1) { %>
<p>家长：<input type="text" name="parents"></p>
<% } %>
<% if (bean.getDefinedField1() != null && bean.getDefinedField1().trim().length() != 0) { %>
<p><%= bean.getDefinedField1() %>：<input type="text" name="definedField1"></p>
<% } %>
<% if (bean.getDefinedField2() != null && bean.getDefinedField2().trim().length() != 0) { %>
<p><%= bean.getDefinedField2() %>：<input type="text" name="definedField2"></p>
<% } %>
<% if (bean.getCarryNum() > 0) { %>
<p>携带人数（最多 <%= bean.getCarryNum() %>）：<input type="text" name="carryNum" size="2" value="0"></p>
<% } %>
<p><input type="submit" value="报名"></p>
</form>
<% if (session.getAttribute("SessionReaderBean") == null) { %>
<p><a href="mblogin.jsp">报名前请先登录</a></p>
<% } %>
<h4>活动留言</h4>
<table border="1">
<tr><th>读者</th><th>时间</th><th>留言</th></tr>
<%
	for (Iterator it = remarkBeans.iterator(); it.hasNext(); ) {
		ActionRemarkBean remarkBean = (ActionRemarkBean) it.next();
%>
<tr><td><%= remarkBean.getRdid() == null ? "" : remarkBean.getRdid() %></td><td><%= DateUtil.formatTime(remarkBean.getCreateTime()) %></td><td><%= remarkBean.getRemark() == null ? "" : remarkBean.getRemark() %></td></tr>
<%
	}
%>
</table>
<% } %>
</body>
</html>
