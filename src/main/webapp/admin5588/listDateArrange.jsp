<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>活动场次</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动场次</h3>
<p><%= request.getAttribute("Message") == null ? "" : request.getAttribute("Message") %></p>
<p><a href="dateArrange.do?actionCmd=list">场次列表</a> | <a href="special.do?actionCmd=list">活动列表</a></p>
</body></html>
