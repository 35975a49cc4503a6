<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<html><head><title>短信通知</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="readerApply.do?actionCmd=listApply">报名管理</a></p>
<h3>短信通知报名读者</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<p>读者数量：<%= number(request.getAttribute("ReaderNumber")) %></p>
<form method="post" action="readerApply.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="sendSms">
<input type="hidden" name="ids" value="<%= blank(request.getAttribute("Ids")) %>">
短信内容：<br><textarea name="content" rows="4" cols="60"></textarea><br>
<input type="submit" value="发送">
</form>
</body></html>
