<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionExPresentBeans");
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
	int state = number(request.getAttribute("State"));
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String timeName = blank(request.getAttribute("TimeName"));
	String startDate = blank(request.getAttribute("StartDate"));
	String endDate = blank(request.getAttribute("EndDate"));
	String rdid = blank(request.getAttribute("Rdid"));
	String query = "state=" + state + "&timeName=" + url(timeName) + "&startDate=" + url(startDate) + "&endDate=" + url(endDate)
		+ "&rdid=" + url(rdid) + "&rows=" + rows;
	String pageUrl = "actionPresent.do?actionCmd=listExPresent&" + query;
%>
<html><head><title>礼品兑换记录</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionPresent.do?actionCmd=list">礼品列表</a></p>
<h3>礼品兑换记录</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionPresent.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listExPresent">
状态：<select name="state"><option value="9"<%= selected(state == 9) %>>全部</option><option value="0"<%= selected(state == 0) %>>已登记</option><option value="1"<%= selected(state == 1) %>>已领取</option></select>
<select name="timeName"><option value="create_time"<%= selected(timeName.equals("create_time")) %>>兑换日期</option><option value="receive_time"<%= selected(timeName.equals("receive_time")) %>>领取日期</option></select>
<input name="startDate" size="10" value="<%= startDate %>"> 至 <input name="endDate" size="10" value="<%= endDate %>">
证号：<input name="rdid" value="<%= rdid %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<% if (readerBean != null) { %><p>读者：<%= blank(readerBean.getRdid()) %> <%= blank(readerBean.getRdname()) %>，积分：<%= readerBean.getRdscore() %></p><% } %>
<form method="post" action="actionPresent.do?<%= query %>" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listExPresent">
<input type="hidden" name="cmd" value="deleteBatch">
<table border="1">
<tr><th>选择</th><th>礼品</th><th>证号</th><th>积分</th><th>兑换时间</th><th>状态</th><th>领取时间</th><th>备注</th><th>操作</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { ActionExPresentBean bean = (ActionExPresentBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= bean.getId() %>"></td><td><%= blank(bean.getPresentTitle()) %></td><td><%= blank(bean.getRdid()) %></td>
<td><%= bean.getScore() %></td><td><%= blank(bean.getCreateTime()) %></td><td><%= bean.getState() == 1 ? "已领取" : String.valueOf(bean.getState()) %></td>
<td><%= blank(bean.getReceiveTime()) %></td><td><%= blank(bean.getExchangeRemark()) %></td>
<td><a href="actionPresent.do?actionCmd=receivePresent&id=<%= bean.getId() %>">领取</a>
<a href="actionPresent.do?actionCmd=deletePresent&id=<%= bean.getId() %>">取消兑换（返还积分）</a>
<a href="<%= pageUrl %>&offset=<%= offset %>&cmd=delete&id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<input type="submit" value="删除所选">
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
