<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%
	Object specialId = request.getAttribute("SpecialId");
	if (specialId == null) specialId = "";
%>
<html>
<head><title>Upload an attachment</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Upload an attachment for activity <%= specialId %></h3>
<form action="../MemberFileUpload" method="post" enctype="multipart/form-data">
<input type="hidden" name="specialId" value="<%= specialId %>">
File: <input type="file" name="file">
<input type="submit" value="Upload">
</form>
<p><a href="publish.do?actionCmd=getUploadPercent">Upload progress</a>
| <a href="publish.do?actionCmd=checkUpload&specialId=<%= specialId %>">May I upload?</a>
| <a href="webview.do?id=<%= specialId %>">Back to the activity</a></p>
</body>
</html>
