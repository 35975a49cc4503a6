<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Collection messageBeans = (Collection) request.getAttribute("ActionMessageBeans");
	if (messageBeans == null) {
		messageBeans = new ArrayList();
	}
	int offset = request.getAttribute("offset") == null ? 0 : ((Integer) request.getAttribute("offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 6 : ((Integer) request.getAttribute("Rows")).intValue();
	int totalBeans = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
%>
<html>
<head><title>我的留言</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>我的留言</h3>
<table border="1">
<tr><th>时间</th><th>留言</th><th>状态</th><th>浏览</th><th>投票</th></tr>
<%
	for (Iterator it = messageBeans.iterator(); it.hasNext(); ) {
		ActionMessageBean bean = (ActionMessageBean) it.next();
%>
<tr><td><%= DateUtil.formatTime(bean.getCreateTime()) %></td><td><%= bean.getContent() == null ? "" : bean.getContent() %></td><td><%= bean.getState() %></td><td><%= bean.getViewCount() %></td><td><%= bean.getVoteCount() %></td></tr>
<%
	}
%>
</table>
<p>共 <%= totalBeans %> 项
<% if (offset > 0) { %> <a href="wxPresent.do?cmd=listSign&amp;offset=<%= Math.max(0, offset - rows) %>&amp;rows=<%= rows %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %> <a href="wxPresent.do?cmd=listSign&amp;offset=<%= offset + rows %>&amp;rows=<%= rows %>">下一页</a><% } %>
</p>
<p><a href="wxPresent.do?cmd=signMessage">签到留言</a></p>
</body>
</html>
