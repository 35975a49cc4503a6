<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
%>
<%
	ActionReaderBlacklistBean bean = (ActionReaderBlacklistBean) request.getAttribute("ActionReaderBlacklistBean");
%>
<html><head><title>黑名单</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionCredit.do?actionCmd=listBlacklist">黑名单记录</a></p>
<p><%= blank(request.getAttribute("Message")) %></p>
<% if (bean != null) { String freezeEndDate = blank(bean.getFreezeEndDate()); %>
<h3>修改黑名单</h3>
<form method="post" action="actionCredit.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="updateBlackList">
<input type="hidden" name="id" value="<%= bean.getId() %>">
<p>证号：<%= blank(bean.getRdid()) %></p>
<p>冻结截止日期（yyyy-MM-dd）：<input name="freezeEndDate" value="<%= freezeEndDate.length() >= 10 ? freezeEndDate.substring(0, 10) : freezeEndDate %>"></p>
<p>内容：<textarea name="content" rows="3" cols="50"><%= blank(bean.getBlacklistContent()) %></textarea></p>
<input type="submit" value="保存">
</form>
<% } else { %>
<h3>添加黑名单</h3>
<form method="post" action="actionCredit.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="addBlackList">
<input type="hidden" name="type" value="0">
<p>证号：<input name="rdid"></p>
<p>冻结截止日期（yyyy-MM-dd）：<input name="freezeEndDate"></p>
<p>内容：<textarea name="content" rows="3" cols="50"></textarea></p>
<input type="submit" value="添加">
</form>
<% } %>
</body></html>
