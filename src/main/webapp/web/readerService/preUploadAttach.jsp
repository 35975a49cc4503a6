<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%
	String specialId = request.getParameter("specialId");
%>
<html>
<head><title>Upload an attachment</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Upload an attachment for an activity</h3>
<form action="<%= request.getContextPath() %>/MemberFileUpload" method="post" enctype="multipart/form-data">
Activity ID: <input type="text" name="specialId" value="<%= specialId == null ? "" : specialId %>"><br>
<input type="hidden" name="type" value="">
File (picture, video, document, zip): <input type="file" name="attachFile"><br>
<input type="submit" value="Upload">
</form>
</body>
</html>
