<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>上传礼品图片</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionPresent.do?actionCmd=list">礼品列表</a></p>
<h3>上传礼品图片</h3>
<p>图片格式：bmp、jpg、jpeg、png、gif，不超过10M。上传后把显示的文件名填入礼品的“图片文件名”。</p>
<form method="post" action="../FileUpload" enctype="multipart/form-data" accept-charset="GBK">
<input type="file" name="file">
<input type="submit" value="上传">
</form>
</body></html>
