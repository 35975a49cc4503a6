<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<html><head><title>积分管理</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>积分管理</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<ul>
<li><a href="integralManage.do?actionCmd=increaseActionSign">补充签到</a></li>
<li><a href="integralManage.do?actionCmd=increaseActionScore">补充加分</a></li>
<li><a href="integralManage.do?actionCmd=listIntegral">积分日志与手工加减分</a></li>
<li><a href="integralManage.do?actionCmd=listIntegralItem">积分项目</a></li>
</ul>
</body></html>
