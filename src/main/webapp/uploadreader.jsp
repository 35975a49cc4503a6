<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
%>
<html><head><title>导入读者</title></head><body>
<h3>导入读者：上传结果</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<% if ("1".equals(blank(request.getAttribute("IsUploadSuccess")))) { %>
<form method="post" action="admin5588/reader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="loadReader">
<input type="hidden" name="fileName" value="<%= blank(request.getAttribute("FileName")) %>">
文件：<%= blank(request.getAttribute("FileName")) %>
校验身份证号：<input type="radio" name="isValidateIdCard" value="1">是 <input type="radio" name="isValidateIdCard" value="0" checked>否
<input type="submit" value="导入">
</form>
<% } %>
<p><a href="admin5588/reader.do?actionCmd=prepareLoadReader">重新上传</a></p>
</body></html>
