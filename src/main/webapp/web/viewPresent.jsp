<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	private static String v(Object o) { return o == null ? "" : String.valueOf(o); }
	private static String t(java.util.Date d) { return com.telrivo.util.DateUtil.formatTime(d); }
%>
<%
	ActionPresentBean b = (ActionPresentBean) request.getAttribute("ActionPresentBean");
	Collection categories = (Collection) request.getAttribute("PresentCategoryBeans");
	if (categories == null) categories = new ArrayList();
	String message = v(request.getAttribute("Message"));
	String token = "";
	if (com.telrivo.common.NetOfficeConfig.getIsValidateToken() == 1) {
		com.telrivo.util.TokenProcessor.getInstance().saveToken(request, "web.viewpresent.TOKEN");
		token = v(com.telrivo.util.TokenProcessor.getInstance().getToken(request, "web.viewpresent.TOKEN"));
	}
%>
<html>
<head><title>Gift</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<% if (message.length() != 0) { %><p><b><%= message %></b></p><% } %>
<% if (categories.size() != 0) { %>
<p>Gift categories:
<% for (Iterator it = categories.iterator(); it.hasNext();) { PresentCategoryBean c = (PresentCategoryBean) it.next(); %>
<a href="publish.do?actionCmd=listPresent&categoryId=<%= c.getId() %>"><%= v(c.getName()) %></a>
<% } %>
</p>
<% } %>
<% if (b != null) { %>
<h3><%= v(b.getTitle()) %></h3>
<table border="1">
<tr><td>Points</td><td><%= b.getScore() %></td></tr>
<tr><td>Library</td><td><%= v(b.getLibcode()) %></td></tr>
<tr><td>Stock</td><td><%= b.getInventoryNum() %></td></tr>
<tr><td>Registered / received</td><td><%= b.getRegisterNum() %> / <%= b.getReceiveNum() %></td></tr>
<tr><td>Exchange time</td><td><%= t(b.getExchangeStartDate()) %> - <%= t(b.getExchangeEndDate()) %></td></tr>
<tr><td>Receive until</td><td><%= t(b.getReceiveEndDate()) %></td></tr>
<tr><td>Receive at</td><td><%= v(b.getReceiveSite()) %></td></tr>
<tr><td>Lowest points needed</td><td><%= b.getCurMinScore() %></td></tr>
<tr><td>Points to keep</td><td><%= b.getKeepBaseScore() %></td></tr>
<tr><td>Limit per reader</td><td><%= b.getExchangeLimitNum() %></td></tr>
<tr><td>Birthday discount</td><td><%= b.getIsDiscount() == 1 ? b.getDiscountRate() + "%" : "" %></td></tr>
<% if (b.getIsScoreHalve() == 1) { %><tr><td>Half-points offer</td><td><%= v(b.getHalveContent()) %></td></tr><% } %>
<tr><td>Description</td><td><%= v(b.getPresentContent()) %></td></tr>
<tr><td>How to exchange</td><td><%= v(b.getExchangeInfo()) %></td></tr>
</table>
<form action="publish.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="viewPresent">
<input type="hidden" name="cmd" value="register">
<input type="hidden" name="id" value="<%= b.getId() %>">
<input type="hidden" name="token" value="<%= token %>">
Remark: <input type="text" name="exchangeRemark" size="40">
<input type="submit" value="Exchange points for this gift">
</form>
<% } %>
<p><a href="publish.do?actionCmd=listPresent">All gifts</a> | <a href="publish.do?actionCmd=listExPresent">My gift exchanges</a></p>
</body>
</html>
