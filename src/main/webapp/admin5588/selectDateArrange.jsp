<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection dateArrangeBeans = (Collection) request.getAttribute("DateArrangeBeans");
	int dateId = number(request.getAttribute("DateId"));
%>
<html><head><title>修改报名场次</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="readerApply.do?actionCmd=listApply">报名管理</a></p>
<h3>修改报名场次</h3>
<p><%= blank(request.getAttribute("Message")) %><%= number(request.getAttribute("IsSuccess")) == 1 ? "场次修改成功！" : "" %></p>
<form method="post" action="readerApply.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="selectDateArrange">
<input type="hidden" name="cmd" value="update">
<input type="hidden" name="readerActionId" value="<%= number(request.getAttribute("ReaderActionId")) %>">
<table border="1">
<tr><th>选择</th><th>日期</th><th>时间</th><th>主题</th><th>名额</th><th>已报名</th></tr>
<% if (dateArrangeBeans != null) for (Iterator it = dateArrangeBeans.iterator(); it.hasNext();) { DateArrangeBean arrangeBean = (DateArrangeBean) it.next(); %>
<tr><td><input type="radio" name="dateId" value="<%= arrangeBean.getId() %>"<%= arrangeBean.getId() == dateId ? " checked" : "" %>></td><td><%= blank(arrangeBean.getActionDate()) %></td>
<td><%= blank(arrangeBean.getStartTime()) %>-<%= blank(arrangeBean.getEndTime()) %></td><td><%= blank(arrangeBean.getSubjectTitle()) %></td><td><%= arrangeBean.getEnterForLimitNum() %></td><td><%= arrangeBean.getEnterForNum() %></td></tr>
<% } %>
</table>
<input type="submit" value="保存">
</form>
</body></html>
