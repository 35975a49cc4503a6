<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*" %>
<%! String s(Object o) { return o == null ? "" : String.valueOf(o); } %>
<%
	IntegralActSpecialBean special = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	ActionLookBackBean lookBack = (ActionLookBackBean) request.getAttribute("ActionLookBackBean");
	int specialId = special == null ? 0 : special.getId();
%>
<html><head><title>活动回顾</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3><%= lookBack == null ? "添加" : "修改" %>活动回顾：<%= special == null ? "" : s(special.getName()) %></h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="special.do?actionCmd=listLookBack">回顾列表</a> | <a href="special.do?actionCmd=preUploadInsertPic" target="_blank">上传图片</a></p>
<form method="post" action="special.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="<%= lookBack == null ? "addLookBack" : "updateLookBack" %>">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="id" value="<%= lookBack == null ? 0 : lookBack.getId() %>">
<table border="1">
<tr><td>名称1</td><td><input name="name1" size="40" value="<%= lookBack == null ? "" : s(lookBack.getName1()) %>"></td></tr>
<tr><td>名称2</td><td><input name="name2" size="40" value="<%= lookBack == null ? "" : s(lookBack.getName2()) %>"></td></tr>
<tr><td>名称3</td><td><input name="name3" size="40" value="<%= lookBack == null ? "" : s(lookBack.getName3()) %>"></td></tr>
<tr><td>名称4</td><td><input name="name4" size="40" value="<%= lookBack == null ? "" : s(lookBack.getName4()) %>"></td></tr>
<tr><td>名称5</td><td><input name="name5" size="40" value="<%= lookBack == null ? "" : s(lookBack.getName5()) %>"></td></tr>
<tr><td>内容</td><td><textarea name="content" rows="10" cols="70"><%= lookBack == null ? "" : s(lookBack.getContent()) %></textarea></td></tr>
<tr><td>状态 (state)</td><td><input name="state" size="3" value="<%= lookBack == null ? 0 : lookBack.getState() %>"></td></tr>
</table>
<input type="submit" value="保存">
</form>
</body></html>
