<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	TmpReaderBean readerBean = (TmpReaderBean) request.getAttribute("TmpReaderBean");
	Collection pLibcodeBeans = (Collection) request.getAttribute("PLibcodeBeans");
%>
<html><head><title>修改临时读者</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="tmpReader.do?actionCmd=list">临时读者</a></p>
<h3>修改临时读者</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<% if (readerBean == null) { %><p>读者不存在。</p><% } else {
	String rdborndate = readerBean.getRdborndate() == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(readerBean.getRdborndate());
	String[] sortNames = { "rdsort1", "rdsort2", "rdsort3", "rdsort4", "rdsort5" };
	String[] sortValues = { readerBean.getRdsort1(), readerBean.getRdsort2(), readerBean.getRdsort3(), readerBean.getRdsort4(), readerBean.getRdsort5() };
%>
<form method="post" action="tmpReader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="update">
<input type="hidden" name="rdid" value="<%= blank(readerBean.getRdid()) %>">
<table>
<tr><td>帐号</td><td><%= blank(readerBean.getRdid()) %></td></tr>
<tr><td>姓名</td><td><input name="rdname" value="<%= blank(readerBean.getRdname()) %>"></td></tr>
<tr><td>密码</td><td><input type="password" name="rdpasswd" value="<%= blank(readerBean.getRdpasswd()) %>"></td></tr>
<tr><td>性别</td><td><select name="rdsex"><option value="1"<%= selected(readerBean.getRdsex() == 1) %>>男</option><option value="0"<%= selected(readerBean.getRdsex() == 0) %>>女</option></select></td></tr>
<tr><td>身份证号</td><td><input name="rdcertify" value="<%= blank(readerBean.getRdcertify()) %>"></td></tr>
<tr><td>出生日期</td><td><input name="rdborndate" value="<%= rdborndate %>"> (YYYY-MM-DD)</td></tr>
<tr><td>民族</td><td><input name="rdnation" value="<%= blank(readerBean.getRdnation()) %>"></td></tr>
<tr><td>籍贯</td><td><input name="rdnative" value="<%= blank(readerBean.getRdnative()) %>"></td></tr>
<tr><td>分馆</td><td><select name="rdlib">
<% if (pLibcodeBeans != null) for (Iterator it = pLibcodeBeans.iterator(); it.hasNext();) { PLibcodeBean libBean = (PLibcodeBean) it.next(); %>
<option value="<%= blank(libBean.getLibcode()) %>"<%= selected(blank(libBean.getLibcode()).equals(readerBean.getRdlib())) %>><%= blank(libBean.getName()) %></option>
<% } %></select></td></tr>
<tr><td>地址</td><td><input name="rdaddress" value="<%= blank(readerBean.getRdaddress()) %>"></td></tr>
<tr><td>手机号</td><td><input name="rdloginid" value="<%= blank(readerBean.getRdloginid()) %>"></td></tr>
<tr><td>电话</td><td><input name="rdphone" value="<%= blank(readerBean.getRdphone()) %>"></td></tr>
<tr><td>Email</td><td><input name="rdemail" value="<%= blank(readerBean.getRdemail()) %>"></td></tr>
<tr><td>邮编</td><td><input name="rdpostcode" value="<%= blank(readerBean.getRdpostcode()) %>"></td></tr>
<tr><td>单位</td><td><input name="rdunit" value="<%= blank(readerBean.getRdunit()) %>"></td></tr>
<% for (int i = 0; i < sortNames.length; i++) { Collection sortBeans = (Collection) request.getAttribute("Rdsort" + (i + 1) + "Beans"); %>
<tr><td>分类<%= i + 1 %></td><td><select name="<%= sortNames[i] %>"><option value=""></option>
<% if (sortBeans != null) for (Iterator it = sortBeans.iterator(); it.hasNext();) { RdsortBean sortBean = (RdsortBean) it.next(); %>
<option value="<%= blank(sortBean.getRdsort()) %>"<%= selected(blank(sortBean.getRdsort()).equals(sortValues[i])) %>><%= blank(sortBean.getRdsort()) %></option>
<% } %></select></td></tr>
<% } %>
<tr><td>兴趣</td><td><input name="rdinterest" value="<%= blank(readerBean.getRdinterest()) %>"></td></tr>
<tr><td>专长</td><td><input name="rdspecialty" value="<%= blank(readerBean.getRdspecialty()) %>"></td></tr>
<tr><td>备注</td><td><input name="rdremark" value="<%= blank(readerBean.getRdremark()) %>"></td></tr>
</table>
<input type="submit" value="保存">
</form>
<% } %>
</body></html>
