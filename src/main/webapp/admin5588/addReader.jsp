<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
	if (readerBean == null || number(request.getAttribute("IsSuccess")) == 1) readerBean = new ReaderBean();
	String rdborndate = readerBean.getRdborndate() == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(readerBean.getRdborndate());
%>
<html><head><title>添加临时读者</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="reader.do?actionCmd=listReader&readerOption=0">临时读者列表</a></p>
<h3>添加临时读者</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="reader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="registerReader">
<input type="hidden" name="type" value="<%= number(request.getAttribute("Type")) %>">
<table>
<tr><td>帐号</td><td><input name="rdid" value="<%= blank(readerBean.getRdid()) %>"></td></tr>
<tr><td>密码</td><td><input type="password" name="rdpasswd"></td></tr>
<tr><td>姓名</td><td><input name="rdname" value="<%= blank(readerBean.getRdname()) %>"></td></tr>
<tr><td>性别</td><td><select name="rdsex"><option value="1"<%= selected(readerBean.getRdsex() == 1) %>>男</option><option value="0"<%= selected(readerBean.getRdsex() == 0) %>>女</option></select></td></tr>
<tr><td>出生日期</td><td><input name="rdborndate" value="<%= rdborndate %>"> (YYYY-MM-DD)</td></tr>
<tr><td>身份证号</td><td><input name="rdcertify" value="<%= blank(readerBean.getRdcertify()) %>"></td></tr>
<tr><td>手机号</td><td><input name="mobile" value="<%= blank(readerBean.getRdloginid()) %>"></td></tr>
<tr><td>单位</td><td><input name="rdunit" value="<%= blank(readerBean.getRdunit()) %>"></td></tr>
</table>
<input type="submit" value="注册">
</form>
</body></html>
