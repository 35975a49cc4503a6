<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<% String fileName = request.getAttribute("FileName") == null ? "" : String.valueOf(request.getAttribute("FileName")); %>
<html><head><title>查看微信图片</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>查看微信图片</h3>
<p><%= request.getAttribute("Message") == null ? "" : request.getAttribute("Message") %></p>
<p><a href="../WeixinImageShow?fileName=<%= java.net.URLEncoder.encode(fileName, "UTF-8") %>" target="_blank">打开图片 <%= fileName %></a></p>
<p><a href="remark.do?actionCmd=listSignMessage">签到留言</a> | <a href="remark.do?actionCmd=listMessage">留言</a></p>
</body></html>
