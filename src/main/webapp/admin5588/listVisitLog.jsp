<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionVisitLogBeans");
	int logType = number(request.getAttribute("LogType"));
	int offset = number(request.getAttribute("Offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String startTime = blank(request.getAttribute("StartTime"));
	String endTime = blank(request.getAttribute("EndTime"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String query = "logType=" + logType + "&startTime=" + url(startTime) + "&endTime=" + url(endTime)
		+ "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
	String pageUrl = "prize.do?actionCmd=listVisitLog&" + query;
%>
<html><head><title>访问日志</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="prize.do">系统设置</a></p>
<h3>访问日志</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="prize.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listVisitLog">

时间：<input name="startTime" size="19" value="<%= startTime %>"> 至 <input name="endTime" size="19" value="<%= endTime %>">（yyyy-MM-dd HH:mm:ss）
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>证号</option><option value="visitIp"<%= selected(searchName.equals("visitIp")) %>>IP</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>证号</th><th>姓名</th><th>馆</th><th>IP</th><th>时间</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { ActionVisitLogBean bean = (ActionVisitLogBean) it.next(); %>
<tr><td><%= blank(bean.getRdid()) %></td><td><%= blank(bean.getRdname()) %></td><td><%= blank(bean.getRdlib()) %></td><td><%= blank(bean.getVisitIp()) %></td><td><%= blank(bean.getCreateTime()) %></td></tr>
<% } %>
</table>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
