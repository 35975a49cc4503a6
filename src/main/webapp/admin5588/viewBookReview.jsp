<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*" %>
<%! String s(Object o) { return o == null ? "" : String.valueOf(o); } %>
<%
	ActionBookReviewBean b = (ActionBookReviewBean) request.getAttribute("ActionBookReviewBean");
	ReaderBean reader = (ReaderBean) request.getAttribute("ReaderBean");
%>
<html><head><title>读后感</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>读后感</h3>
<% if (b != null) { %>
<p><a href="remark.do?actionCmd=listBookReview&amp;specialId=<%= b.getSpecialId() %>">返回列表</a></p>
<table border="1">
<tr><td>ID</td><td><%= b.getId() %></td></tr>
<tr><td>活动ID</td><td><%= b.getSpecialId() %></td></tr>
<tr><td>读者</td><td><%= s(b.getRdid()) %> <%= reader == null ? "" : s(reader.getRdname()) + " " + s(reader.getRdloginid()) %></td></tr>
<tr><td>标题</td><td><%= s(b.getTitle()) %></td></tr>
<tr><td>内容</td><td><%= s(b.getContent()) %></td></tr>
<tr><td>图片</td><td><a href="../presentpic/<%= s(b.getBookPic()) %>" target="_blank"><%= s(b.getBookPic()) %></a></td></tr>
<tr><td>上传人 / 时间</td><td><%= s(b.getCreateMember()) %> / <%= s(b.getCreateTime()) %></td></tr>
</table>
<% } %>
</body></html>
