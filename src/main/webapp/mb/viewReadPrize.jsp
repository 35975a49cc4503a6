<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Object message = request.getAttribute("Message");
	IntegralActSpecialBean bean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
%>
<html>
<head><title>抽奖</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>抽奖</h3>
<p><%= message == null ? "" : message %></p>
<% if (bean != null) { %>
<table border="1">
<tr><td>活动</td><td><%= bean.getName() == null ? "" : bean.getName() %></td></tr>
<tr><td>抽奖时间</td><td><%= DateUtil.formatTime(bean.getDrawGiftStartTime()) %> ~ <%= DateUtil.formatTime(bean.getDrawGiftEndTime()) %></td></tr>
<tr><td>抽奖说明</td><td><%= bean.getDrawPrizeDesc() == null ? "" : bean.getDrawPrizeDesc() %></td></tr>
</table>
<table border="1">
<tr><th>奖项</th><th>名额</th><th>奖品说明</th></tr>
<%
	if (bean.getPrizeRankBeans() != null) {
		for (Iterator it = bean.getPrizeRankBeans().iterator(); it.hasNext(); ) {
			ActionPrizeRankBean rankBean = (ActionPrizeRankBean) it.next();
%>
<tr><td><%= rankBean.getTitle() == null ? "" : rankBean.getTitle() %></td><td><%= rankBean.getPrizeNum() %></td><td><%= rankBean.getPrizeDesc() == null ? "" : rankBean.getPrizeDesc() %></td></tr>
<%
		}
	}
%>
</table>
<form method="post" action="wxPresent.do" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="viewReadPrize">
<input type="hidden" name="actionCmd" value="draw">
<input type="hidden" name="specialId" value="<%= bean.getId() %>">
<p><input type="submit" value="抽奖"></p>
</form>
<% } %>
</body>
</html>
