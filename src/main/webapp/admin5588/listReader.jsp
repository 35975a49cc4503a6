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
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	int readerOption = number(request.getAttribute("ReaderOption"));
	String rdtype = blank(request.getAttribute("Rdtype"));
	String order = blank(request.getAttribute("Order"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String startScore = blank(request.getAttribute("StartScore"));
	String endScore = blank(request.getAttribute("EndScore"));
	String pageUrl = "reader.do?actionCmd=listReader&readerOption=" + readerOption + "&rdtype=" + url(rdtype) + "&startScore=" + url(startScore)
		+ "&endScore=" + url(endScore) + "&order=" + url(order) + "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
%>
<html><head><title>读者列表</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p>
<a href="reader.do?actionCmd=listReader">读者列表</a> |
<a href="reader.do?actionCmd=listReaderScoreRank">积分排行</a> |
<a href="reader.do?actionCmd=listReaderAddScoreRank">积分增长排行</a> |
<a href="reader.do?actionCmd=listFreeszeReader">冻结读者</a> |
<a href="reader.do?actionCmd=listAnalyticsReader">读者分析</a> |
<a href="reader.do?actionCmd=addReader">添加临时读者</a> |
<a href="reader.do?actionCmd=prepareLoadReader">导入临时读者</a>
</p>
<h3>读者列表</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="reader.do" accept-charset="GBK">
读者：<select name="readerOption"><option value="1"<%= selected(readerOption == 1) %>>持证读者</option><option value="0"<%= selected(readerOption == 0) %>>临时读者</option></select>
类型：<select name="rdtype"><option value="">全部</option>
<% if (pRcTypeBeans != null) for (Iterator it = pRcTypeBeans.iterator(); it.hasNext();) { PRcTypeBean typeBean = (PRcTypeBean) it.next(); %>
<option value="<%= blank(typeBean.getReaderType()) %>"<%= selected(blank(typeBean.getReaderType()).equals(rdtype)) %>><%= blank(typeBean.getDescripe()) %></option>
<% } %></select>
积分从 <input name="startScore" size="5" value="<%= startScore %>"> 到 <input name="endScore" size="5" value="<%= endScore %>">
排序：<select name="order"><option value="DESC"<%= selected(order.equals("DESC")) %>>积分降序</option><option value="ASC"<%= selected(order.equals("ASC")) %>>积分升序</option></select>
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>证号</option><option value="rdname"<%= selected(searchName.equals("rdname")) %>>姓名</option><option value="rdcertify"<%= selected(searchName.equals("rdcertify")) %>>身份证号</option><option value="rdloginid"<%= selected(searchName.equals("rdloginid")) %>>手机号</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<button type="submit" name="actionCmd" value="listReader">查询</button>
<button type="submit" name="actionCmd" value="expReader">导出Excel</button>
</form>
<table border="1">
<tr><th>证号</th><th>姓名</th><th>性别</th><th>读者类型</th><th>积分</th><th>手机号</th><th>单位</th><th>操作</th></tr>
<% if (readerBeans != null) for (Iterator it = readerBeans.iterator(); it.hasNext();) { ReaderBean readerBean = (ReaderBean) it.next(); %>
<tr><td><%= blank(readerBean.getRdid()) %></td><td><%= blank(readerBean.getRdname()) %></td><td><%= readerBean.getRdsex() == 1 ? "男" : "女" %></td>
<td><%= blank(readerBean.getRdtype()) %></td><td><%= readerBean.getRdscore() %></td><td><%= blank(readerBean.getRdloginid()) %></td><td><%= blank(readerBean.getRdunit()) %></td>
<td><a href="reader.do?actionCmd=listIntegralLog&rdid=<%= url(readerBean.getRdid()) %>">积分日志</a>
<a href="integralManage.do?actionCmd=listIntegral&searchName=rdid&searchKey=<%= url(readerBean.getRdid()) %>&rdid=<%= url(readerBean.getRdid()) %>">加减积分</a>
<% if (readerOption == 0) { %><a href="reader.do?actionCmd=editTmpReader&rdid=<%= url(readerBean.getRdid()) %>">修改</a><% } %></td></tr>
<% } %>
</table>
<p>共 <%= totalBeans %> 条，第 <%= offset + 1 %> 条起
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
