<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Object message = request.getAttribute("Message");
	Collection specialBeans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	if (specialBeans == null) {
		specialBeans = new ArrayList();
	}
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 100 : ((Integer) request.getAttribute("Rows")).intValue();
	int totalBeans = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
%>
<html>
<head><title>活动抽奖</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>活动抽奖</h3>
<p><%= message == null ? "" : message %></p>
<table border="1">
<tr><th>活动</th><th>抽奖时间</th><th>奖项</th><th>抽奖</th></tr>
<%
	for (Iterator it = specialBeans.iterator(); it.hasNext(); ) {
		IntegralActSpecialBean bean = (IntegralActSpecialBean) it.next();
%>
<tr>
<td><a href="wxPresent.do?cmd=viewReadPrize&amp;specialId=<%= bean.getId() %>"><%= bean.getName() == null ? "" : bean.getName() %></a></td>
<td><%= DateUtil.formatTime(bean.getDrawGiftStartTime()) %> ~ <%= DateUtil.formatTime(bean.getDrawGiftEndTime()) %></td>
<td><%
		if (bean.getPrizeRankBeans() != null) {
			for (Iterator rankIt = bean.getPrizeRankBeans().iterator(); rankIt.hasNext(); ) {
				ActionPrizeRankBean rankBean = (ActionPrizeRankBean) rankIt.next();
%><%= rankBean.getTitle() == null ? "" : rankBean.getTitle() %>（<%= rankBean.getPrizeNum() %>名）<%= rankBean.getPrizeDesc() == null ? "" : rankBean.getPrizeDesc() %><br><%
			}
		}
%></td>
<td><form method="post" action="wxPresent.do" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="listPrizeAction">
<input type="hidden" name="actionCmd" value="draw">
<input type="hidden" name="specialId" value="<%= bean.getId() %>">
<input type="submit" value="抽奖">
</form></td>
</tr>
<%
	}
%>
</table>
<p>共 <%= totalBeans %> 项
<% if (offset > 0) { %> <a href="wxPresent.do?cmd=listPrizeAction&amp;offset=<%= Math.max(0, offset - rows) %>&amp;rows=<%= rows %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %> <a href="wxPresent.do?cmd=listPrizeAction&amp;offset=<%= offset + rows %>&amp;rows=<%= rows %>">下一页</a><% } %>
</p>
</body>
</html>
