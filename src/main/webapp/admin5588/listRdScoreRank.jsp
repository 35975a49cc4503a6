<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection readerBeans = (Collection) request.getAttribute("ReaderBeans");
	int type = number(request.getAttribute("Type"));
	String order = blank(request.getAttribute("Order"));
%>
<html><head><title>读者积分排行</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="readerScore.do?actionCmd=list">活动评分</a> | <a href="readerScore.do?actionCmd=listRdScoreRank&type=1">读者积分排行</a> | <a href="readerScore.do?actionCmd=listRdScoreRank&type=0">临时读者积分排行</a></p>
<h3>读者积分排行</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="readerScore.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listRdScoreRank">
读者：<select name="type"><option value="1"<%= selected(type == 1) %>>持证读者</option><option value="0"<%= selected(type == 0) %>>临时读者</option></select>
分馆代码：<input name="libcode" size="6" value="<%= blank(request.getAttribute("Libcode")) %>">
排序：<select name="order"><option value="DESC"<%= selected(order.equals("DESC")) %>>降序</option><option value="ASC"<%= selected(order.equals("ASC")) %>>升序</option></select>
前 <input name="rows" size="4" value="<%= number(request.getAttribute("Rows")) %>"> 名
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>名次</th><th>证号</th><th>姓名</th><th>分馆</th><th>积分</th></tr>
<% int rank = 0; if (readerBeans != null) for (Iterator it = readerBeans.iterator(); it.hasNext();) { ReaderBean readerBean = (ReaderBean) it.next(); rank++; %>
<tr><td><%= rank %></td><td><a href="reader.do?actionCmd=listIntegralLog&rdid=<%= url(readerBean.getRdid()) %>"><%= blank(readerBean.getRdid()) %></a></td><td><%= blank(readerBean.getRdname()) %></td><td><%= blank(readerBean.getRdlib()) %></td><td><%= readerBean.getRdscore() %></td></tr>
<% } %>
</table>
</body></html>
