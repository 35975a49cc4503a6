<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,java.util.*" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<%
	String act = (String) request.getAttribute("javax.servlet.forward.servlet_path");
	act = act == null ? "integral.do" : act.substring(act.lastIndexOf('/') + 1);
	Collection beans = (Collection) request.getAttribute("IntegralActSpecialBeans");
%>
<html>
<head><title>Activities of the category</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Activities of the category</h3>
<table border="1">
<tr><th>Activity</th><th>Starts</th><th>Ends</th><th>Site</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext();) {
			IntegralActSpecialBean s = (IntegralActSpecialBean) it.next();
%>
<tr><td><a href="<%= act %>?actionCmd=viewSP&id=<%= s.getId() %>"><%= v(s.getName()) %></a></td><td><%= v(s.getActStartTime()) %></td><td><%= v(s.getActEndTime()) %></td><td><%= v(s.getActionSite()) %></td></tr>
<%
		}
	}
%>
</table>
</body>
</html>
