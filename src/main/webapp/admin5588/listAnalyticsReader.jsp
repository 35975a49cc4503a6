<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection readerBeans = (Collection) request.getAttribute("ReaderBeans");
	Collection pRcTypeBeans = (Collection) request.getAttribute("PRcTypeBeans");
	int rows = number(request.getAttribute("Rows"));
%>
<html><head><title>读者分析</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="reader.do?actionCmd=listReader">读者列表</a></p>
<h3>读者分析</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="reader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listAnalyticsReader">
<input type="hidden" name="isSearch" value="1">
类型：<select name="rdtype"><option value="">全部</option>
<% if (pRcTypeBeans != null) for (Iterator it = pRcTypeBeans.iterator(); it.hasNext();) { PRcTypeBean typeBean = (PRcTypeBean) it.next(); %>
<option value="<%= blank(typeBean.getReaderType()) %>"><%= blank(typeBean.getDescripe()) %></option>
<% } %></select>
证状态：<input name="rdcfstate" size="3">
性别：<select name="rdsex"><option value="">全部</option><option value="1">男</option><option value="0">女</option></select><br>
年龄 <input name="startRdage" size="3">-<input name="endRdage" size="3">
借阅次数 <input name="startLoanCount" size="3">-<input name="endLoanCount" size="3">
续借次数 <input name="startRenewCount" size="3">-<input name="endRenewCount" size="3">
遗失次数 <input name="startLossCount" size="3">-<input name="endLossCount" size="3">
预约次数 <input name="startReservationCount" size="3">-<input name="endReservationCount" size="3">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>证号</th><th>姓名</th><th>性别</th><th>读者类型</th><th>积分</th></tr>
<% if (readerBeans != null) for (Iterator it = readerBeans.iterator(); it.hasNext();) { ReaderBean readerBean = (ReaderBean) it.next(); %>
<tr><td><%= blank(readerBean.getRdid()) %></td><td><%= blank(readerBean.getRdname()) %></td><td><%= readerBean.getRdsex() == 1 ? "男" : "女" %></td><td><%= blank(readerBean.getRdtype()) %></td><td><%= readerBean.getRdscore() %></td></tr>
<% } %>
</table>
<p>共 <%= number(request.getAttribute("TotalBeans")) %> 条</p>
</body></html>
