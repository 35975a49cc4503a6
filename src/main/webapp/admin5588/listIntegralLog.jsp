<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection integralLogBeans = (Collection) request.getAttribute("IntegralLogBeans");
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	int days = number(request.getAttribute("Days"));
	String rdid = blank(request.getAttribute("Rdid"));
	String pageUrl = "reader.do?actionCmd=listIntegralLog&rdid=" + url(rdid) + "&days=" + days + "&rows=" + rows;
%>
<html><head><title>读者积分日志</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="reader.do?actionCmd=listReader">读者列表</a></p>
<h3>读者积分日志</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<p>证号：<%= rdid %>
<% if (readerBean != null) { %>，姓名：<%= blank(readerBean.getRdname()) %>，当前积分：<%= readerBean.getRdscore() %><% } %>
，日志积分合计：<%= number(request.getAttribute("LogRdscore")) %>
<a href="integralManage.do?actionCmd=listIntegral&searchName=rdid&searchKey=<%= url(rdid) %>&rdid=<%= url(rdid) %>">加减积分</a></p>
<form method="post" action="reader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listIntegralLog">
<input type="hidden" name="rdid" value="<%= rdid %>">
时间：<select name="days"><option value="0"<%= selected(days == 0) %>>全部</option><option value="7"<%= selected(days == 7) %>>最近7天</option><option value="30"<%= selected(days == 30) %>>最近30天</option><option value="90"<%= selected(days == 90) %>>最近90天</option><option value="365"<%= selected(days == 365) %>>最近一年</option></select>
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>时间</th><th>类型</th><th>积分</th><th>内容</th><th>操作人</th></tr>
<% if (integralLogBeans != null) for (Iterator it = integralLogBeans.iterator(); it.hasNext();) { IntegralLogBean logBean = (IntegralLogBean) it.next(); %>
<tr><td><%= blank(logBean.getCreateTime()) %></td><td><%= blank(logBean.getLogType()) %></td><td><%= logBean.getScores() %></td><td><%= blank(logBean.getContent()) %></td><td><%= blank(logBean.getCreateUser()) %></td></tr>
<% } %>
</table>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
