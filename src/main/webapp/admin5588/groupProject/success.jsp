<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>团体项目</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><%= request.getAttribute("Message") == null ? "" : request.getAttribute("Message") %></p>
<p><a href="groupProject.do?actionCmd=listProject">团体项目</a> |
<a href="groupProject.do?actionCmd=listUserSpecial">读者申报的活动</a> |
<a href="groupProject.do?actionCmd=listGroupSpecial">团体报名</a></p>
</body></html>
