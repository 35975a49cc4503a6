<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,java.util.*" %>
<%
	Collection parentCategories = (Collection) request.getAttribute("ParentActCategoryBeans");
	Collection childCategories = (Collection) request.getAttribute("ChildActCategoryBeans");
	Collection specialBeans = (Collection) request.getAttribute("SpecialBeans");
	Collection pictureBeans = (Collection) request.getAttribute("PictureSpecialBeans");
	Collection libCategories = (Collection) request.getAttribute("IntegralActCategoryBeans");
	int totalBeans = request.getAttribute("TotalBeans") == null ? 0 : ((Integer) request.getAttribute("TotalBeans")).intValue();
	int state = request.getAttribute("State") == null ? 9 : ((Integer) request.getAttribute("State")).intValue();
	int type = request.getAttribute("Type") == null ? 0 : ((Integer) request.getAttribute("Type")).intValue();
	int offset = request.getAttribute("offset") == null ? 0 : ((Integer) request.getAttribute("offset")).intValue();
	int rows = request.getAttribute("WebPageRows") == null ? 3 : ((Integer) request.getAttribute("WebPageRows")).intValue();
	int categoryId = request.getAttribute("CategoryId") == null ? 0 : ((Integer) request.getAttribute("CategoryId")).intValue();
	String libcode = request.getAttribute("Libcode") == null ? "" : (String) request.getAttribute("Libcode");
	String query = "categoryId=" + categoryId + "&type=" + type + (state == 9 ? "" : "&state=" + state) + "&libcode=" + libcode;
%>
<html>
<head><title>Activities</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<form action="publish.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listSearch">
Search activities: <input type="text" name="searchKey"> <input type="submit" value="Search">
</form>
<p>State:
<a href="index.do?categoryId=<%= categoryId %>&type=<%= type %>">Default</a>
| <a href="index.do?categoryId=<%= categoryId %>&type=<%= type %>&state=1">Enrolling</a>
| <a href="index.do?categoryId=<%= categoryId %>&type=<%= type %>&state=2">Check-in open</a>
| <a href="index.do?categoryId=<%= categoryId %>&type=<%= type %>&state=5">In progress</a>
| <a href="index.do?categoryId=<%= categoryId %>&type=<%= type %>&state=4">Past end time</a>
| <a href="index.do?categoryId=<%= categoryId %>&type=<%= type %>&state=3">Ended</a>
</p>
<p>Order / kind:
<a href="index.do?categoryId=<%= categoryId %>&state=<%= state %>&type=0">Newest</a>
| <a href="index.do?categoryId=<%= categoryId %>&state=<%= state %>&type=1">Most viewed</a>
| <a href="index.do?categoryId=<%= categoryId %>&state=<%= state %>&type=2">Volunteer</a>
</p>
<p>Categories: <a href="index.do?state=<%= state %>&type=<%= type %>">All</a>
<%
	List allCategories = new ArrayList();
	if (parentCategories != null) allCategories.addAll(parentCategories);
	if (childCategories != null) allCategories.addAll(childCategories);
	if (libCategories != null) allCategories.addAll(libCategories);
	for (Iterator it = allCategories.iterator(); it.hasNext();) {
		IntegralActCategoryBean c = (IntegralActCategoryBean) it.next();
%>
| <a href="index.do?categoryId=<%= c.getId() %>&state=<%= state %>&type=<%= type %>"><%= c.getName() == null ? "" : c.getName() %></a>
<% } %>
</p>
<h3>Activities (<%= totalBeans %>)</h3>
<table border="1">
<tr><th>Activity</th><th>Starts</th><th>Ends</th><th>Site</th><th>Places left</th><th>Days to check-in</th><th>Views</th></tr>
<%
	if (specialBeans != null) {
		for (Iterator it = specialBeans.iterator(); it.hasNext();) {
			IntegralActSpecialBean s = (IntegralActSpecialBean) it.next();
%>
<tr>
<td><a href="integral.do?actionCmd=viewSP&id=<%= s.getId() %>"><%= s.getName() == null ? "" : s.getName() %></a></td>
<td><%= s.getActStartTime() == null ? "" : s.getActStartTime().toString() %></td>
<td><%= s.getActEndTime() == null ? "" : s.getActEndTime().toString() %></td>
<td><%= s.getActionSite() == null ? "" : s.getActionSite() %></td>
<td><%= s.getEnterForNum() %></td>
<td><%= s.getSignDateNum() %></td>
<td><%= s.getViewCount() %></td>
</tr>
<%
		}
	}
%>
</table>
<p>
<% if (offset > 0) { %><a href="index.do?<%= query %>&offset=<%= Math.max(0, offset - rows) %>">Previous</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="index.do?<%= query %>&offset=<%= offset + rows %>">Next</a><% } %>
</p>
<% if (pictureBeans != null && !pictureBeans.isEmpty()) { %>
<h3>Featured</h3>
<ul>
<%
		for (Iterator it = pictureBeans.iterator(); it.hasNext();) {
			IntegralActSpecialBean s = (IntegralActSpecialBean) it.next();
%>
<li><a href="integral.do?actionCmd=viewSP&id=<%= s.getId() %>"><%= s.getName() == null ? "" : s.getName() %></a></li>
<%
		}
%>
</ul>
<% } %>
</body>
</html>
