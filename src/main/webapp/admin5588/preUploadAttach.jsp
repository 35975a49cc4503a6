<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>上传附件</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>上传附件</h3>
<p><%= request.getAttribute("Message") == null ? "" : request.getAttribute("Message") %></p>
<form method="post" action="../AdminFileUpload" enctype="multipart/form-data" accept-charset="GBK">
<input type="hidden" name="type" value="attach">
文件 <input type="file" name="file"> <input type="submit" value="上传">
</form>
<p>图片、视频、压缩包、Office 和 PDF 文件，最大 20M。</p>
</body></html>
