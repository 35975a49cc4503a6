<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	boolean withTime = true;
	Collection beans = (Collection) request.getAttribute("ActionSendWeixinBeans");
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	int state = request.getAttribute("State") == null ? 2 : number(request.getAttribute("State"));
	String startTime = blank(request.getAttribute("StartTime"));
	String endTime = blank(request.getAttribute("EndTime"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String query = "searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
	if (withTime) {
		query += "&state=" + state + "&startTime=" + url(startTime) + "&endTime=" + url(endTime);
	}
	String pageUrl = "actionEticket.do?actionCmd=listActionSendWeixin&" + query;
%>
<html><head><title>微信发送记录</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionEticket.do?actionCmd=list">返回</a></p>
<h3>微信发送记录</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionEticket.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listActionSendWeixin">
<% if (withTime) { %>
状态：<select name="state"><option value="2"<%= selected(state == 2) %>>全部</option><option value="1"<%= selected(state == 1) %>>成功</option><option value="0"<%= selected(state == 0) %>>失败</option></select>
发送时间：<input name="startTime" size="19" value="<%= startTime %>"> 至 <input name="endTime" size="19" value="<%= endTime %>">
<% } %>
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>证号</option><option value="mobile"<%= selected(searchName.equals("mobile")) %>>手机</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<form method="post" action="actionEticket.do?<%= query %>" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listActionSendWeixin">
<input type="hidden" name="cmd" value="deleteBatch">
<table border="1">
<tr><th>选择</th><th>证号</th><th>手机</th><th>内容</th><th>状态</th><th>发送人</th><th>发送时间</th><th>操作</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { ActionSendWeixinBean bean = (ActionSendWeixinBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= bean.getId() %>"></td><td><%= blank(bean.getRdid()) %></td><td><%= blank(bean.getMobile()) %></td>
<td><%= blank(bean.getContent()) %></td><td><%= bean.getState() %></td><td><%= blank(bean.getSendUser()) %></td><td><%= blank(bean.getSendTime()) %></td>
<td><a href="<%= pageUrl %>&offset=<%= offset %>&cmd=delete&id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<input type="submit" value="删除所选">
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
