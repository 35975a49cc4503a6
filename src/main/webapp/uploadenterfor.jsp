<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
%>
<html><head><title>导入报名</title></head><body>
<h3>导入报名：上传结果</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<% if ("1".equals(blank(request.getAttribute("IsUploadSuccess")))) { %>
<form method="post" action="admin5588/readerApply.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="loadEnterFor">
<input type="hidden" name="fileName" value="<%= blank(request.getAttribute("FileName")) %>">
<input type="hidden" name="specialId" value="<%= blank(request.getAttribute("SpecialId")) %>">
<input type="hidden" name="dateId" value="<%= blank(request.getAttribute("DateId")) %>">
<input type="hidden" name="dateIds" value="<%= blank(request.getAttribute("DateIds")) %>">
<input type="hidden" name="isExtra" value="<%= blank(request.getAttribute("IsExtra")) %>">
<p>文件：<%= blank(request.getAttribute("FileName")) %>，活动：<%= blank(request.getAttribute("SpecialId")) %>，场次：<%= blank(request.getAttribute("DateId")) %> <%= blank(request.getAttribute("DateIds")) %></p>
<p>字段1：<input name="field1"> 字段2：<input name="field2"></p>
<input type="submit" value="导入报名">
</form>
<% } %>
</body></html>
