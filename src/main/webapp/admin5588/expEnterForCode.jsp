<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%! String s(Object o) { return o == null ? "" : String.valueOf(o); } %>
<html><head><title>报名二维码</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>报名二维码</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p>活动：<%= s(request.getAttribute("SpecialName")) %></p>
<p>报名时间：<%= s(request.getAttribute("EnterForTime")) %></p>
<p>活动时间：<%= s(request.getAttribute("ActionTime")) %></p>
<p><a href="../tmp/<%= s(request.getAttribute("QRCodeFileName")) %>" target="_blank">二维码图片 <%= s(request.getAttribute("QRCodeFileName")) %></a></p>
<p><a href="special.do?actionCmd=list">返回活动列表</a></p>
</body></html>
