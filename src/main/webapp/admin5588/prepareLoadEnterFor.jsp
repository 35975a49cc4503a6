<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	IntegralActSpecialBean specialBean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection dateArrangeBeans = (Collection) request.getAttribute("DateArrangeBeans");
	int specialId = number(request.getAttribute("SpecialId"));
	int dateId = number(request.getAttribute("DateId"));
	int isExtra = number(request.getAttribute("IsExtra"));
	StringBuffer dateIds = new StringBuffer();
%>
<html><head><title>Excel导入报名</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="readerApply.do?actionCmd=listApply&specialId=<%= specialId %>">报名管理</a></p>
<h3>从Excel导入报名<%= isExtra == 1 ? "（补录）" : "" %></h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<% if (specialBean != null) { %><p>活动：<%= blank(specialBean.getName()) %></p><% } %>
<% if (dateArrangeBeans != null && !dateArrangeBeans.isEmpty()) { %>
<table border="1">
<tr><th>场次ID</th><th>日期</th><th>时间</th><th>名额</th><th>已报名</th><th>剩余</th></tr>
<% for (Iterator it = dateArrangeBeans.iterator(); it.hasNext();) { DateArrangeBean arrangeBean = (DateArrangeBean) it.next();
	if (dateIds.length() != 0) dateIds.append(",");
	dateIds.append(arrangeBean.getId()); %>
<tr><td><%= arrangeBean.getId() %></td><td><%= blank(arrangeBean.getActionDate()) %></td><td><%= blank(arrangeBean.getStartTime()) %>-<%= blank(arrangeBean.getEndTime()) %></td><td><%= arrangeBean.getEnterForLimitNum() %></td><td><%= arrangeBean.getEnterForNum() %></td><td><%= arrangeBean.getSurplusNum() %></td></tr>
<% } %>
</table>
<% } %>
<p>1. 上传Excel文件（每行第1列为读者证号）</p>
<form method="post" action="../ExcelFileUpload" enctype="multipart/form-data">
<input type="hidden" name="type" value="loadEnterFor">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="dateId" value="<%= dateId %>">
<input type="hidden" name="dateIds" value="<%= dateIds %>">
<input type="hidden" name="isExtra" value="<%= isExtra %>">
<input type="file" name="file">
<input type="submit" value="上传">
</form>
<p>2. 导入已上传的文件</p>
<form method="post" action="readerApply.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="loadEnterFor">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="isExtra" value="<%= isExtra %>">
文件名：<input name="fileName" value="<%= blank(request.getAttribute("FileName")) %>">
场次ID：<input name="dateId" size="5" value="<%= dateId %>">
场次ID列表：<input name="dateIds" value="<%= dateIds %>">
自定义字段1：<input name="field1" size="8"> 自定义字段2：<input name="field2" size="8">
<input type="submit" value="导入">
</form>
</body></html>
