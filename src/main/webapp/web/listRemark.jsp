<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionRemarkBeans");
	if (beans == null) beans = new ArrayList();
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int rows = request.getAttribute("Rows") == null ? 8 : ((Integer) request.getAttribute("Rows")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	String base = "publish.do?actionCmd=listRemark&rows=" + rows;
%>
<html>
<head><title>Remarks</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Remarks on activities (<%= total %>)</h3>
<table border="1">
<tr><th>Reader</th><th>Remark</th><th>Written</th><th>State (1 approved)</th></tr>
<% for (Iterator it = beans.iterator(); it.hasNext();) { ActionRemarkBean r = (ActionRemarkBean) it.next(); %>
<tr><td><%= v(r.getRdid()) %></td><td><%= v(r.getRemark()) %></td><td><%= t(r.getCreateTime()) %></td><td><%= r.getState() %></td></tr>
<% } %>
</table>
<p>
<% if (offset > 0) { %><a href="<%= base %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= base %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
</body>
</html>
