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
	int readerOption = number(request.getAttribute("ReaderOption"));
	String rdtype = blank(request.getAttribute("Rdtype"));
	String order = blank(request.getAttribute("Order"));
%>
<html><head><title>读者积分增长排行</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="reader.do?actionCmd=listReader">读者列表</a></p>
<h3>读者积分增长排行</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="reader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listReaderAddScoreRank">
日期从 <input name="startDate" size="10" value="<%= blank(request.getAttribute("StartDate")) %>"> 到 <input name="endDate" size="10" value="<%= blank(request.getAttribute("EndDate")) %>"> (YYYY-MM-DD)
读者：<select name="readerOption"><option value="1"<%= selected(readerOption == 1) %>>持证读者</option><option value="0"<%= selected(readerOption == 0) %>>临时读者</option></select>
类型：<select name="rdtype"><option value="">全部</option>
<% if (pRcTypeBeans != null) for (Iterator it = pRcTypeBeans.iterator(); it.hasNext();) { PRcTypeBean typeBean = (PRcTypeBean) it.next(); %>
<option value="<%= blank(typeBean.getReaderType()) %>"<%= selected(blank(typeBean.getReaderType()).equals(rdtype)) %>><%= blank(typeBean.getDescripe()) %></option>
<% } %></select>
排序：<select name="order"><option value="DESC"<%= selected(order.equals("DESC")) %>>降序</option><option value="ASC"<%= selected(order.equals("ASC")) %>>升序</option></select>
前 <input name="rows" size="4" value="<%= rows %>"> 名
<button type="submit" name="cmd" value="">查询</button>
<button type="submit" name="cmd" value="exp">导出Excel</button>
</form>
<table border="1">
<tr><th>名次</th><th>证号</th><th>姓名</th><th>性别</th><th>读者类型</th><th>积分</th><th>手机号</th></tr>
<% int rank = 0; if (readerBeans != null) for (Iterator it = readerBeans.iterator(); it.hasNext();) { ReaderBean readerBean = (ReaderBean) it.next(); rank++; %>
<tr><td><%= rank %></td><td><a href="reader.do?actionCmd=listIntegralLog&rdid=<%= url(readerBean.getRdid()) %>"><%= blank(readerBean.getRdid()) %></a></td><td><%= blank(readerBean.getRdname()) %></td>
<td><%= readerBean.getRdsex() == 1 ? "男" : "女" %></td><td><%= blank(readerBean.getRdtype()) %></td><td><%= readerBean.getRdscore() %></td><td><%= blank(readerBean.getRdloginid()) %></td></tr>
<% } %>
</table>
</body></html>
