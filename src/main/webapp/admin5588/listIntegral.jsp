<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection integralLogBeans = (Collection) request.getAttribute("IntegralLogBeans");
	Collection increaseItemBeans = (Collection) request.getAttribute("IncreaseIntegralItemBeans");
	Collection decreaseItemBeans = (Collection) request.getAttribute("DecreaseIntegralItemBeans");
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String logType = blank(request.getAttribute("LogType"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String startTime = blank(request.getAttribute("StartTime"));
	String endTime = blank(request.getAttribute("EndTime"));
	String pageUrl = "integralManage.do?actionCmd=listIntegral&logType=" + url(logType) + "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey)
		+ "&startTime=" + url(startTime) + "&endTime=" + url(endTime) + "&rows=" + rows;
%>
<html><head><title>积分日志</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="integralManage.do?actionCmd=increaseActionSign">补充签到</a> | <a href="integralManage.do?actionCmd=increaseActionScore">补充加分</a> | <a href="integralManage.do?actionCmd=listIntegral">积分日志</a> | <a href="integralManage.do?actionCmd=listIntegralItem">积分项目</a></p>
<h3>积分日志与手工加减分</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="integralManage.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listIntegral">
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>读者证号</option><option value="createUser"<%= selected(searchName.equals("createUser")) %>>操作人</option><option value="createIp"<%= selected(searchName.equals("createIp")) %>>操作IP</option></select>
<input name="searchKey" value="<%= searchKey %>">
日志类型：<input name="logType" size="5" value="<%= logType %>">
时间从 <input name="startTime" size="19" value="<%= startTime %>"> 到 <input name="endTime" size="19" value="<%= endTime %>"> (YYYY-MM-DD HH:MM:SS)
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<% if (readerBean != null) { %>
<p>读者：<%= blank(readerBean.getRdid()) %>，<%= blank(readerBean.getRdname()) %>，当前积分：<%= readerBean.getRdscore() %></p>
<form method="post" action="integralManage.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listIntegral">
<input type="hidden" name="searchName" value="rdid">
<input type="hidden" name="searchKey" value="<%= blank(readerBean.getRdid()) %>">
<input type="hidden" name="rdid" value="<%= blank(readerBean.getRdid()) %>">
加分项目：<select name="increaseItemId">
<% if (increaseItemBeans != null) for (Iterator it = increaseItemBeans.iterator(); it.hasNext();) { IntegralItemBean itemBean = (IntegralItemBean) it.next(); %>
<option value="<%= itemBean.getId() %>"><%= blank(itemBean.getName()) %> (<%= itemBean.getScores() %>)</option>
<% } %></select>
<button type="submit" name="cmd" value="increaseScore">加分</button>
扣分项目：<select name="decreaseItemId">
<% if (decreaseItemBeans != null) for (Iterator it = decreaseItemBeans.iterator(); it.hasNext();) { IntegralItemBean itemBean = (IntegralItemBean) it.next(); %>
<option value="<%= itemBean.getId() %>"><%= blank(itemBean.getName()) %> (<%= itemBean.getScores() %>)</option>
<% } %></select>
<button type="submit" name="cmd" value="decreaseScore">扣分</button>
</form>
<% } else { %>
<p>按读者证号查询后可手工加减分。</p>
<% } %>
<form method="post" action="integralManage.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listIntegral">
<input type="hidden" name="cmd" value="deleteBatch">
<input type="hidden" name="searchName" value="<%= searchName %>">
<input type="hidden" name="searchKey" value="<%= searchKey %>">
<input type="hidden" name="logType" value="<%= logType %>">
<input type="hidden" name="rows" value="<%= rows %>">
<table border="1">
<tr><th>选择</th><th>时间</th><th>证号</th><th>姓名</th><th>类型</th><th>积分</th><th>内容</th><th>操作人</th><th>IP</th></tr>
<% if (integralLogBeans != null) for (Iterator it = integralLogBeans.iterator(); it.hasNext();) { IntegralLogBean logBean = (IntegralLogBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= logBean.getId() %>"></td><td><%= blank(logBean.getCreateTime()) %></td>
<td><a href="integralManage.do?actionCmd=listIntegral&searchName=rdid&searchKey=<%= url(logBean.getRdid()) %>&rdid=<%= url(logBean.getRdid()) %>"><%= blank(logBean.getRdid()) %></a></td>
<td><%= blank(logBean.getRdname()) %></td><td><%= blank(logBean.getLogType()) %></td><td><%= logBean.getScores() %></td><td><%= blank(logBean.getContent()) %></td><td><%= blank(logBean.getCreateUser()) %></td><td><%= blank(logBean.getCreateIp()) %></td></tr>
<% } %>
</table>
<input type="submit" value="删除所选日志并撤回积分">
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
