<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	ActionLookBackBean b = (ActionLookBackBean) request.getAttribute("ActionLookBackBean");
	Collection remarks = (Collection) request.getAttribute("ActionRemarkBeans");
	if (remarks == null) remarks = new ArrayList();
%>
<html>
<head><title>Look back</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<% if (b != null) { %>
<h3><%= v(b.getSpecialName()) %></h3>
<p>Activity time: <%= v(b.getSpecialTime()) %><br>
Site: <%= v(b.getActionSite()) %><br>
Signed up: <%= b.getEnterForNum() %>, views: <%= b.getViewCount() %>, likes: <%= b.getCommendCount() %>, followers: <%= b.getFocusCount() %><br>
<a href="webview.do?id=<%= b.getSpecialId() %>">Activity page</a></p>
<p>Pictures: <%= v(b.getName1()) %> <%= v(b.getName2()) %> <%= v(b.getName3()) %> <%= v(b.getName4()) %> <%= v(b.getName5()) %></p>
<div><%= v(b.getContent()) %></div>
<h4>About the activity</h4>
<div><%= v(b.getSpecialDesc()) %></div>
<% } %>
<h4>Remarks</h4>
<table border="1">
<tr><th>Reader</th><th>Remark</th><th>Written</th></tr>
<% for (Iterator it = remarks.iterator(); it.hasNext();) { ActionRemarkBean r = (ActionRemarkBean) it.next(); %>
<tr><td><%= v(r.getRdid()) %></td><td><%= v(r.getRemark()) %></td><td><%= t(r.getCreateTime()) %></td></tr>
<% } %>
</table>
<p><a href="publish.do?actionCmd=listLookBack">Look back</a></p>
</body>
</html>
