<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
%>
<html><head><title>大图上传结果</title></head><body>
<h3>大图上传结果</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<% if ("1".equals(blank(request.getAttribute("IsUploadSuccess")))) { %><p>文件名：<%= blank(request.getAttribute("FileName")) %></p>
<p>请把上面的文件名填入要使用该文件的表单字段。</p><% } %>
<p><a href="admin5588/index.jsp">管理首页</a></p>
</body></html>
