<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>重建活动搜索索引</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>重建活动搜索索引</h3>
<p><%= request.getAttribute("Message") == null ? "" : request.getAttribute("Message") %></p>
<p>索引目录：<%= request.getAttribute("SearchIndexDir") == null ? "" : request.getAttribute("SearchIndexDir") %></p>
<form method="post" action="special.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="buildIndex">
<input type="submit" value="重建索引">
</form>
</body></html>
