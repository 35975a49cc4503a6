<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<html><head><title>报名管理</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>报名管理</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<ul>
<li><a href="readerApply.do?actionCmd=listApply">报名审核与管理</a></li>
</ul>
</body></html>
