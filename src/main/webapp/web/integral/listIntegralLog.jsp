<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,java.util.*" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<%
	String act = (String) request.getAttribute("javax.servlet.forward.servlet_path");
	act = act == null ? "integral.do" : act.substring(act.lastIndexOf('/') + 1);
	Collection beans = (Collection) request.getAttribute("IntegralLogBeans");
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	int rows = 15;
%>
<html>
<head><title>My points</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My points log (<%= total %>)</h3>
<% if (headerReader != null) { %><p>Current points: <%= headerReader.getRdscore() %></p><% } %>
<table border="1">
<tr><th>Time</th><th>Type</th><th>Points</th><th>Content</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext();) {
			IntegralLogBean l = (IntegralLogBean) it.next();
%>
<tr><td><%= v(l.getCreateTime()) %></td><td><%= v(l.getLogType()) %></td><td><%= v(l.getScores()) %></td><td><%= v(l.getContent()) %></td></tr>
<%
		}
	}
%>
</table>
<p>
<% if (offset > 0) { %><a href="<%= act %>?actionCmd=listIntegralLog&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= act %>?actionCmd=listIntegralLog&offset=<%= offset + rows %>">Next</a><% } %>
</p>
</body>
</html>
