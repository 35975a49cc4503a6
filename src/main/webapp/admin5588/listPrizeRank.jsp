<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionPrizeRankBeans");
	ActionPrizeRankBean rank = (ActionPrizeRankBean) request.getAttribute("ActionPrizeRankBean");
	int specialId = number(request.getAttribute("SpecialId"));
	String pageUrl = "prize.do?actionCmd=listPrizeRank&specialId=" + specialId;
%>
<html><head><title>奖项设置</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="prize.do?actionCmd=listPrizeResult&specialId=<%= specialId %>">抽奖结果</a> | <a href="prize.do?actionCmd=listActionReader&specialId=<%= specialId %>">活动抽奖</a></p>
<h3>活动 <%= specialId %> 的奖项</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<table border="1">
<tr><th>奖项</th><th>数量</th><th>顺序</th><th>说明</th><th>操作</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { ActionPrizeRankBean bean = (ActionPrizeRankBean) it.next(); %>
<tr><td><%= blank(bean.getTitle()) %></td><td><%= bean.getPrizeNum() %></td><td><%= bean.getShowOrder() %></td><td><%= blank(bean.getPrizeDesc()) %></td>
<td><a href="<%= pageUrl %>&cmd=edit&id=<%= bean.getId() %>">修改</a> <a href="<%= pageUrl %>&cmd=delete&id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<h4><%= rank == null ? "添加奖项" : "修改奖项" %></h4>
<form method="post" action="prize.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listPrizeRank">
<input type="hidden" name="cmd" value="<%= rank == null ? "add" : "update" %>">
<input type="hidden" name="specialId" value="<%= specialId %>">
<% if (rank != null) { %><input type="hidden" name="id" value="<%= rank.getId() %>"><% } %>
奖项名称：<input name="title" value="<%= rank == null ? "" : blank(rank.getTitle()) %>">
数量：<input name="prizeNum" size="4" value="<%= rank == null ? 1 : rank.getPrizeNum() %>">
顺序：<input name="showOrder" size="4" value="<%= rank == null ? 0 : rank.getShowOrder() %>">
<br>说明：<textarea name="prizeDesc" rows="2" cols="50"><%= rank == null ? "" : blank(rank.getPrizeDesc()) %></textarea>
<input type="submit" value="保存">
</form>
</body></html>
