<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection readerActionBeans = (Collection) request.getAttribute("ReaderActionBeans");
	IntegralActSpecialBean specialBean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
%>
<html><head><title>报名名单</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="readerApply.do?actionCmd=listApply<%= specialBean == null ? "" : "&specialId=" + specialBean.getId() %>">报名管理</a></p>
<h3>报名名单<%= specialBean == null ? "" : "：" + blank(specialBean.getName()) %></h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<table border="1">
<tr><th>报名序号</th><th>证号</th><th>姓名</th><th>性别</th><th>身份证号</th><th>出生日期</th><th>手机号</th><th>Email</th><th>单位</th><th>报名时间</th><th>状态</th><th>备注</th></tr>
<% if (readerActionBeans != null) for (Iterator it = readerActionBeans.iterator(); it.hasNext();) { ReaderActionBean actionBean = (ReaderActionBean) it.next(); %>
<tr><td><%= actionBean.getEnterForNumber() %></td><td><%= blank(actionBean.getRdid()) %></td><td><%= blank(actionBean.getRdname()) %></td><td><%= actionBean.getRdsex() == 1 ? "男" : "女" %></td>
<td><%= blank(actionBean.getRdcertify()) %></td><td><%= blank(actionBean.getRdbirthday()) %></td><td><%= blank(actionBean.getMobile()) %></td><td><%= blank(actionBean.getRdemail()) %></td><td><%= blank(actionBean.getRdunit()) %></td>
<td><%= blank(actionBean.getEnterForTime()) %></td><td><%= actionBean.getState() == 0 ? "已报名" : actionBean.getState() == 1 ? "已确认" : actionBean.getState() == 2 ? "已拒绝" : String.valueOf(actionBean.getState()) %></td><td><%= blank(actionBean.getAttachDesc()) %></td></tr>
<% } %>
</table>
</body></html>
