<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionPrizeRankBeans");
	int specialId = number(request.getAttribute("SpecialId"));
%>
<html><head><title>抽奖结果</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="prize.do?actionCmd=listPrizeRank&specialId=<%= specialId %>">奖项设置</a> | <a href="prize.do?actionCmd=listActionReader&specialId=<%= specialId %>&drawState=1">中奖名单</a></p>
<h3>活动 <%= specialId %> 的抽奖结果</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<table border="1">
<tr><th>奖项</th><th>奖品数量</th><th>已抽中</th><th>说明</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { ActionPrizeRankBean bean = (ActionPrizeRankBean) it.next(); %>
<tr><td><%= blank(bean.getTitle()) %></td><td><%= bean.getPrizeNum() %></td><td><%= bean.getDrawNum() %></td><td><%= blank(bean.getPrizeDesc()) %></td></tr>
<% } %>
</table>
</body></html>
