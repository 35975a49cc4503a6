<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>查看附件</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>查看附件</h3>
<p><%= request.getAttribute("Message") == null ? "" : request.getAttribute("Message") %></p>
<p><a href="../ImageShow?attachId=<%= request.getAttribute("AttachId") %>" target="_blank">打开附件 <%= request.getAttribute("AttachId") %></a></p>
<p><a href="remark.do?actionCmd=listUploadAttach">活动附件</a></p>
</body></html>
