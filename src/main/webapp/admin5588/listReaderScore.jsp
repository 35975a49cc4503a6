<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<html><head><title>读者积分</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>读者积分</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<ul>
<li><a href="readerScore.do?actionCmd=list">活动参与者评分</a></li>
<li><a href="readerScore.do?actionCmd=listRdScoreRank&type=1">读者积分排行</a></li>
<li><a href="readerScore.do?actionCmd=listRdScoreRank&type=0">临时读者积分排行</a></li>
</ul>
</body></html>
