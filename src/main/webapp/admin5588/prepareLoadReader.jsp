<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<html><head><title>导入临时读者</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="reader.do?actionCmd=listReader&readerOption=0">临时读者列表</a></p>
<h3>从Excel导入临时读者</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<p>1. 上传Excel文件（.xlsx，第1行起每行：帐号、密码、姓名、性别、手机号、单位、身份证号、出生日期）</p>
<form method="post" action="../ExcelFileUpload" enctype="multipart/form-data">
<input type="hidden" name="type" value="loadReader">
<input type="file" name="file">
<input type="submit" value="上传">
</form>
<p>2. 导入已上传的文件</p>
<form method="post" action="reader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="loadReader">
文件名：<input name="fileName" value="<%= blank(request.getAttribute("FileName")) %>">
<input type="checkbox" name="isValidateIdCard" value="1">校验身份证号
<input type="submit" value="导入">
</form>
</body></html>
