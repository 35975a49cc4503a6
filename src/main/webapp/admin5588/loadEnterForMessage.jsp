<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Vector errorRowV = (Vector) request.getAttribute("ErrorRowV");
%>
<html><head><title>导入结果</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="readerApply.do?actionCmd=listApply">报名管理</a></p>
<h3>报名导入结果</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<p>导入成功：<%= number(request.getAttribute("Success")) %> 条，失败：<%= errorRowV == null ? 0 : errorRowV.size() %> 条</p>
<table border="1">
<tr><th>失败的行</th></tr>
<% if (errorRowV != null) for (int i = 0; i < errorRowV.size(); i++) { %>
<tr><td><%= blank(errorRowV.get(i)) %></td></tr>
<% } %>
</table>
</body></html>
