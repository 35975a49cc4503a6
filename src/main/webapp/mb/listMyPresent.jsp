<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Object message = request.getAttribute("Message");
	Collection presentReaderBeans = (Collection) request.getAttribute("ActionPresentReaderBeans");
	if (presentReaderBeans == null) {
		presentReaderBeans = new ArrayList();
	}
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 8 : ((Integer) request.getAttribute("Rows")).intValue();
	int totalBeans = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
%>
<html>
<head><title>我的活动礼品</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>我的活动礼品</h3>
<p><%= message == null ? "" : message %></p>
<table border="1">
<tr><th>活动</th><th>活动时间</th><th>礼品</th><th>登记时间</th></tr>
<%
	for (Iterator it = presentReaderBeans.iterator(); it.hasNext(); ) {
		ActionPresentReaderBean bean = (ActionPresentReaderBean) it.next();
%>
<tr>
<td><a href="hangScreen.do?cmd=viewAction&amp;id=<%= bean.getSpecialId() %>"><%= bean.getSpecialName() == null ? "" : bean.getSpecialName() %></a></td>
<td><%= bean.getSpecialTime() == null ? "" : bean.getSpecialTime() %></td>
<td><%= bean.getGiftTitle() == null ? "" : bean.getGiftTitle() %></td>
<td><%= DateUtil.formatTime(bean.getCreateTime()) %></td>
</tr>
<%
	}
%>
</table>
<p>共 <%= totalBeans %> 项
<% if (offset > 0) { %> <a href="wxPresent.do?cmd=listMyPresent&amp;offset=<%= Math.max(0, offset - rows) %>&amp;rows=<%= rows %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %> <a href="wxPresent.do?cmd=listMyPresent&amp;offset=<%= offset + rows %>&amp;rows=<%= rows %>">下一页</a><% } %>
</p>
</body>
</html>
