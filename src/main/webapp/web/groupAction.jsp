<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,java.util.*" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<%
	Collection beans = (Collection) request.getAttribute("ActionGroupProjectBeans");
	String specialId = request.getParameter("specialId");
%>
<html>
<head><title>Group activities</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Group activity projects open for sign-up</h3>
<p><%= v(request.getAttribute("Message")) %></p>
<table border="1">
<tr><th>ID</th><th>Project</th><th>Sign-up from</th><th>Sign-up until</th><th>People per group</th><th>Information</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext();) {
			ActionGroupProjectBean p = (ActionGroupProjectBean) it.next();
%>
<tr><td><%= p.getId() %></td><td><%= v(p.getName()) %></td><td><%= v(p.getEnterForStartTime()) %></td><td><%= v(p.getEnterForEndTime()) %></td><td><%= p.getEveryoneNum() %></td><td><%= v(p.getProjectInfo()) %></td></tr>
<%
		}
	}
%>
</table>
<h4>Sign up a group</h4>
<form action="<%= request.getContextPath() %>/CommonApi" method="post" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="enterForGroup">
Activity ID: <input type="text" name="specialId" value="<%= specialId == null ? "" : specialId %>"> Session ID: <input type="text" name="dateId" value="0"><br>
Library code: <input type="text" name="libcode" value="<%= headerReader == null ? "" : v(headerReader.getRdlib()) %>"><br>
Project IDs (comma separated): <input type="text" name="projectIds"><br>
Unit: <input type="text" name="unit"> Address: <input type="text" name="address"> Phone: <input type="text" name="phone"><br>
Age group: <input type="text" name="ageType" value="0" size="3"> Group members: <input type="text" name="groupNum" value="0" size="3">
With parents (1 = yes): <input type="text" name="isParent" value="0" size="2"> Parents: <input type="text" name="parentNum" value="0" size="3"><br>
Leader: <input type="text" name="leaderName"> Leader mobile: <input type="text" name="leaderMobile"><br>
Other: <input type="text" name="otherContent" size="50"><br>
<input type="submit" value="Sign up the group">
</form>
</body>
</html>
