<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Collection presentBeans = (Collection) request.getAttribute("ActionPresentBeans");
	if (presentBeans == null) {
		presentBeans = new ArrayList();
	}
	Object categoryId = request.getAttribute("CategoryId");
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 100 : ((Integer) request.getAttribute("Rows")).intValue();
	int totalBeans = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String categoryParam = "&amp;categoryId=" + (categoryId == null ? "0" : categoryId);
%>
<html>
<head><title>积分兑换礼品</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>积分兑换礼品</h3>
<form method="get" action="wxPresent.do">
<input type="hidden" name="cmd" value="listPresent">
类别ID：<input type="text" name="categoryId" size="4" value="<%= categoryId == null ? "0" : categoryId %>">
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>礼品</th><th>所需积分</th><th>库存</th><th>已登记</th><th>已领取</th><th>兑换截止</th><th>积分减半</th></tr>
<%
	for (Iterator it = presentBeans.iterator(); it.hasNext(); ) {
		ActionPresentBean bean = (ActionPresentBean) it.next();
%>
<tr>
<td><a href="wxPresent.do?cmd=viewPresent&amp;id=<%= bean.getId() %>"><%= bean.getTitle() == null ? "" : bean.getTitle() %></a></td>
<td><%= bean.getScore() %></td>
<td><%= bean.getInventoryNum() %></td>
<td><%= bean.getRegisterNum() %></td>
<td><%= bean.getReceiveNum() %></td>
<td><%= DateUtil.formatTime(bean.getExchangeEndDate()) %></td>
<td><%= bean.getIsScoreHalve() == 1 && bean.getHalveContent() != null ? bean.getHalveContent() : "" %></td>
</tr>
<%
	}
%>
</table>
<p>共 <%= totalBeans %> 项
<% if (offset > 0) { %> <a href="wxPresent.do?cmd=listPresent&amp;offset=<%= Math.max(0, offset - rows) %>&amp;rows=<%= rows %><%= categoryParam %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %> <a href="wxPresent.do?cmd=listPresent&amp;offset=<%= offset + rows %>&amp;rows=<%= rows %><%= categoryParam %>">下一页</a><% } %>
</p>
</body>
</html>
