<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<html>
<head><title>My service</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>My service</h3>
<% if (headerReader != null) { %>
<p>Reader <%= v(headerReader.getRdid()) %>, points <%= headerReader.getRdscore() %></p>
<h4>Daily check-in</h4>
<form action="login.do" method="post" accept-charset="GBK">
<input type="hidden" name="cmdACT" value="sign">
<input type="submit" value="Check in today">
</form>
<h4>Leave today's message</h4>
<form action="login.do" method="post" accept-charset="GBK">
<input type="hidden" name="cmdACT" value="sendContent">
Message: <input type="text" name="content" size="50"><br>
Picture file name: <input type="text" name="picFileName"> Video file name: <input type="text" name="videoFileName"><br>
Code: <input type="text" name="validateCode" size="4"> <img src="<%= request.getContextPath() %>/validateCode.jsp" alt="code"><br>
<input type="submit" value="Send">
</form>
<h4>Comment on an activity I signed up for</h4>
<form action="login.do" method="post" accept-charset="GBK">
<input type="hidden" name="cmdACT" value="sendRemark">
Activity ID: <input type="text" name="specialId" size="6"> Comment: <input type="text" name="content" size="40">
<input type="submit" value="Send">
</form>
<h4>Change my mobile number</h4>
<form action="login.do" method="post" accept-charset="GBK">
<input type="hidden" name="cmdACT" value="updateMobile">
Mobile: <input type="text" name="mobile" value="<%= v(headerReader.getRdloginid()) %>">
<input type="submit" value="Save">
</form>
<h4>Library</h4>
<form action="login.do" method="post" accept-charset="GBK">
<input type="hidden" name="cmdACT" value="changeLibcode">
Library code: <input type="text" name="libcode" value="<%= v(session.getAttribute("SessionLibcode")) %>">
<input type="submit" value="Change">
</form>
<h4>More</h4>
<ul>
<li><a href="readerService.do?actionCmd=groupAction">Group activities</a></li>
<li><a href="readerService.do?actionCmd=preUploadAttach">Upload an attachment</a></li>
<li><a href="publish.do?actionCmd=listMessage">My messages</a></li>
</ul>
<% } %>
</body>
</html>
