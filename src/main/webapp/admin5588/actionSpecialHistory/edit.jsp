<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static String checked(boolean is) { return is ? " checked" : ""; }
%>
<%
	ActionEticketBean bean = (ActionEticketBean) request.getAttribute("ActionEticketBean");
	if (bean == null) {
		bean = new ActionEticketBean();
	}
	Object specialId = request.getAttribute("SpecialId");
%>
<html><head><title>电子票</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionEticket.do?actionCmd=list<%= specialId == null ? "" : "&specialId=" + specialId %>">电子票列表</a></p>
<h3>修改电子票</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionSpecialHistory.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="update">
<p>电子票号：<input name="id" value="<%= bean.getId() %>">　座位号：<%= blank(bean.getTicketNumberCode()) %></p>
<p>活动号：<input name="specialId" value="<%= specialId == null ? String.valueOf(bean.getSpecialId()) : blank(specialId) %>"></p>
<p>证号：<input name="rdid" value="<%= blank(bean.getRdid()) %>"></p>
<p>手机：<input name="mobile" value="<%= blank(bean.getMobile()) %>"></p>
<p>保留：<input type="radio" name="isKeep" value="1"<%= checked(bean.getIsKeep() == 1) %>>是 <input type="radio" name="isKeep" value="0"<%= checked(bean.getIsKeep() != 1) %>>否</p>
<input type="submit" value="保存">
</form>
</body></html>
