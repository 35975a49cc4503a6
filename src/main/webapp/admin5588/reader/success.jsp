<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<html><head><title>读者管理</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>读者管理</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<ul>
<li><a href="reader.do?actionCmd=listReader">读者列表</a></li>
<li><a href="reader.do?actionCmd=listReader&readerOption=0">临时读者列表</a></li>
<li><a href="reader.do?actionCmd=listReaderScoreRank">积分排行</a></li>
<li><a href="reader.do?actionCmd=listReaderAddScoreRank">积分增长排行</a></li>
<li><a href="reader.do?actionCmd=listFreeszeReader">冻结读者</a></li>
<li><a href="reader.do?actionCmd=listAnalyticsReader">读者分析</a></li>
<li><a href="reader.do?actionCmd=addReader">添加临时读者</a></li>
<li><a href="reader.do?actionCmd=prepareLoadReader">导入临时读者</a></li>
</ul>
</body></html>
