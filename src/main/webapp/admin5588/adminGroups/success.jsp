<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>操作成功</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><%= s(request.getAttribute("Message")) %></p>
<% if (request.getAttribute("JumpURL") != null) { %>
<p><a href="<%= request.getAttribute("JumpURL") %>"><%= s(request.getAttribute("JumpURLName")) %></a></p>
<% } %>
</body></html>
