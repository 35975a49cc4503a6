<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,java.util.*" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<%
	String act = (String) request.getAttribute("javax.servlet.forward.servlet_path");
	act = act == null ? "integral.do" : act.substring(act.lastIndexOf('/') + 1);
	Collection beans = (Collection) request.getAttribute("ReaderActionBeans");
	int offset = request.getAttribute("Offset") == null ? 0 : ((Integer) request.getAttribute("Offset")).intValue();
	int total = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	int rows = 15;
%>
<html>
<head><title>My sign-ups</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<p><%= v(request.getAttribute("Message")) %></p>
<h3>My sign-ups (<%= total %>)</h3>
<table border="1">
<tr><th>Activity</th><th>Activity time</th><th>Signed up</th><th>State</th><th>Attendance</th><th>Points</th><th>Companions</th><th></th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext();) {
			ReaderActionBean r = (ReaderActionBean) it.next();
%>
<tr>
<td><a href="<%= act %>?actionCmd=viewSP&id=<%= r.getSpecialId() %>"><%= v(r.getSpecialName()) %></a></td>
<td><%= v(r.getActionTime()) %></td>
<td><%= v(r.getEnterForTime()) %></td>
<td><%= r.getState() %></td>
<td><%= r.getAttendanceState() %></td>
<td><%= r.getActionScore() %></td>
<td><%= r.getCarryNum() %></td>
<td><a href="<%= act %>?actionCmd=listReaderAction&cmd=handler&id=<%= r.getId() %>&state=0&offset=<%= offset %>">Cancel</a>
| <a href="<%= act %>?actionCmd=listReaderAction&cmd=handler&id=<%= r.getId() %>&state=1&offset=<%= offset %>">Ask for leave</a></td>
</tr>
<%
		}
	}
%>
</table>
<p>
<% if (offset > 0) { %><a href="<%= act %>?actionCmd=listReaderAction&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < total) { %><a href="<%= act %>?actionCmd=listReaderAction&offset=<%= offset + rows %>">Next</a><% } %>
</p>
</body>
</html>
