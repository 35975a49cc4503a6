<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<html><head><title>统计分析</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>统计分析</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<ul>
<li><a href="statAnalytic.do?actionCmd=viewHome">概况</a></li>
<li><a href="statAnalytic.do?actionCmd=actionStat">活动统计</a></li>
<li><a href="statAnalytic.do?actionCmd=actionCategoryStat">分类统计</a></li>
<li><a href="statAnalytic.do?actionCmd=listActionStat">活动明细统计</a></li>
<li><a href="statAnalytic.do?actionCmd=listReaderStat">读者参与统计</a></li>
<li><a href="statAnalytic.do?actionCmd=listReaderTiming">读者参与时长</a></li>
</ul>
</body></html>
