<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,java.util.*" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<%
	String act = (String) request.getAttribute("javax.servlet.forward.servlet_path");
	act = act == null ? "integral.do" : act.substring(act.lastIndexOf('/') + 1);
	IntegralActSpecialBean sp = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection beans = (Collection) request.getAttribute("ReaderActionBeans");
%>
<html>
<head><title>Ranking</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<p><%= v(request.getAttribute("Message")) %></p>
<% if (sp != null) { %><h3>Ranking: <a href="<%= act %>?actionCmd=viewSP&id=<%= sp.getId() %>"><%= v(sp.getName()) %></a></h3><% } %>
<table border="1">
<tr><th>No.</th><th>Reader</th><th>Name</th><th>Grade score</th><th>Total score</th><th>Attendance</th></tr>
<%
	int no = 0;
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext();) {
			ReaderActionBean r = (ReaderActionBean) it.next();
			no++;
%>
<tr><td><%= no %></td><td><%= v(r.getRdid()) %></td><td><%= v(r.getRdname()) %></td><td><%= v(r.getGradeScores()) %></td><td><%= v(r.getTotalScore()) %></td><td><%= r.getAttendanceState() %></td></tr>
<%
		}
	}
%>
</table>
</body>
</html>
