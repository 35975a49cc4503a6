<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
%>
<%
	ActionPresentBean presentBean = (ActionPresentBean) request.getAttribute("ActionPresentBean");
	ActionExPresentBean exPresentBean = (ActionExPresentBean) request.getAttribute("ActionExPresentBean");
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
%>
<html><head><title>礼品领取</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionPresent.do?actionCmd=listExPresent">兑换记录</a></p>
<h3>礼品领取</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<% if (exPresentBean != null) { %>
<table border="1">
<tr><td>礼品</td><td><%= presentBean == null ? "" : blank(presentBean.getTitle()) %></td></tr>
<tr><td>证号</td><td><%= blank(exPresentBean.getRdid()) %></td></tr>
<tr><td>姓名</td><td><%= readerBean == null ? "" : blank(readerBean.getRdname()) %></td></tr>
<tr><td>积分</td><td><%= exPresentBean.getScore() %></td></tr>
<tr><td>兑换时间</td><td><%= blank(exPresentBean.getCreateTime()) %></td></tr>
<tr><td>状态</td><td><%= exPresentBean.getState() == 1 ? "已领取" : String.valueOf(exPresentBean.getState()) %></td></tr>
<tr><td>领取时间</td><td><%= blank(exPresentBean.getReceiveTime()) %></td></tr>
<tr><td>备注</td><td><%= blank(exPresentBean.getExchangeRemark()) %></td></tr>
</table>
<% if (exPresentBean.getState() != 1 && number(request.getAttribute("IsSuccess")) == 0) { %>
<form method="post" action="actionPresent.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="receivePresent">
<input type="hidden" name="cmd" value="receive">
<input type="hidden" name="id" value="<%= exPresentBean.getId() %>">
<input type="submit" value="确认领取">
</form>
<% } } %>
</body></html>
