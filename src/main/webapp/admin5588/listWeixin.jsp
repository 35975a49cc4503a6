<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection weixinReaderBeans = (Collection) request.getAttribute("WeixinReaderBeans");
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String regStartDate = blank(request.getAttribute("RegStartDate"));
	String regEndDate = blank(request.getAttribute("RegEndDate"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String pageUrl = "tmpReader.do?actionCmd=listWeixin&regStartDate=" + url(regStartDate) + "&regEndDate=" + url(regEndDate)
		+ "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
%>
<html><head><title>微信绑定读者</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="tmpReader.do?actionCmd=list">临时读者</a> | <a href="tmpReader.do?actionCmd=listVolunteer">志愿者申请</a> | <a href="tmpReader.do?actionCmd=listWeixin">微信绑定读者</a></p>
<h3>微信绑定读者</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="tmpReader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listWeixin">
绑定日期从 <input name="regStartDate" size="10" value="<%= regStartDate %>"> 到 <input name="regEndDate" size="10" value="<%= regEndDate %>"> (YYYY-MM-DD)
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>证号</option><option value="weixinId"<%= selected(searchName.equals("weixinId")) %>>微信号</option><option value="rdname"<%= selected(searchName.equals("rdname")) %>>姓名</option><option value="mobile"<%= selected(searchName.equals("mobile")) %>>手机号</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>证号</th><th>姓名</th><th>性别</th><th>分馆</th><th>手机号</th><th>微信号</th><th>绑定时间</th><th>修改时间</th></tr>
<% if (weixinReaderBeans != null) for (Iterator it = weixinReaderBeans.iterator(); it.hasNext();) { WeixinReaderBean wxBean = (WeixinReaderBean) it.next(); %>
<tr><td><%= blank(wxBean.getRdid()) %></td><td><%= blank(wxBean.getRdname()) %></td><td><%= wxBean.getRdsex() == 1 ? "男" : "女" %></td><td><%= blank(wxBean.getRdlib()) %></td>
<td><%= blank(wxBean.getMobile()) %></td><td><%= blank(wxBean.getWeixinId()) %></td><td><%= blank(wxBean.getRegTime()) %></td><td><%= blank(wxBean.getLastModifyTime()) %></td></tr>
<% } %>
</table>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
