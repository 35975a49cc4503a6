<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>从Excel导入活动</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>从Excel导入活动</h3>
<p><%= request.getAttribute("Message") == null ? "" : request.getAttribute("Message") %></p>
<form method="post" action="../ExcelFileUpload" enctype="multipart/form-data" accept-charset="GBK">
<input type="hidden" name="type" value="loadSpecial">
Excel 文件 (xls/xlsx) <input type="file" name="file"> <input type="submit" value="上传">
</form>
<p>上传后在结果页选择类别等导入参数并导入。</p>
</body></html>
