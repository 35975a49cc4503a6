<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection readerBeans = (Collection) request.getAttribute("ReaderBeans");
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	int readerOption = number(request.getAttribute("ReaderOption"));
	String order = blank(request.getAttribute("Order"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String pageUrl = "reader.do?actionCmd=listFreeszeReader&readerOption=" + readerOption + "&order=" + url(order)
		+ "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
%>
<html><head><title>冻结读者</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="reader.do?actionCmd=listReader">读者列表</a></p>
<h3>积分冻结读者</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="reader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listFreeszeReader">
读者：<select name="readerOption"><option value="1"<%= selected(readerOption == 1) %>>持证读者</option><option value="0"<%= selected(readerOption == 0) %>>临时读者</option></select>
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>证号</option><option value="rdname"<%= selected(searchName.equals("rdname")) %>>姓名</option></select>
<input name="searchKey" value="<%= searchKey %>">
排序：<select name="order"><option value="DESC"<%= selected(order.equals("DESC")) %>>截止日降序</option><option value="ASC"<%= selected(order.equals("ASC")) %>>截止日升序</option></select>
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<form method="post" action="reader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listFreeszeReader">
<input type="hidden" name="cmd" value="delete">
<input type="hidden" name="readerOption" value="<%= readerOption %>">
<input type="hidden" name="rows" value="<%= rows %>">
<table border="1">
<tr><th>选择</th><th>证号</th><th>姓名</th><th>读者类型</th><th>积分</th><th>冻结截止日</th></tr>
<% if (readerBeans != null) for (Iterator it = readerBeans.iterator(); it.hasNext();) { ReaderBean readerBean = (ReaderBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= blank(readerBean.getRdid()) %>"></td><td><%= blank(readerBean.getRdid()) %></td><td><%= blank(readerBean.getRdname()) %></td>
<td><%= blank(readerBean.getRdtype()) %></td><td><%= readerBean.getRdscore() %></td><td><%= blank(readerBean.getFreezeEndDay()) %></td></tr>
<% } %>
</table>
<input type="submit" value="解冻所选读者">
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
