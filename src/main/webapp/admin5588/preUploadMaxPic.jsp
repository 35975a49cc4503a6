<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>上传大海报图片</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>上传大海报图片</h3>
<p><%= request.getAttribute("Message") == null ? "" : request.getAttribute("Message") %></p>
<form method="post" action="../FileUpload" enctype="multipart/form-data" accept-charset="GBK">
<input type="hidden" name="type" value="maxPic">
文件 <input type="file" name="file"> <input type="submit" value="上传">
</form>
<p>图片格式 bmp/jpg/jpeg/png/gif。上传后把返回的文件名填入活动的“大海报图片”栏。</p>
</body></html>
