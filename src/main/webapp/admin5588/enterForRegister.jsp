<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	IntegralActSpecialBean specialBean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection dateArrangeBeans = (Collection) request.getAttribute("DateArrangeBeans");
	int dateId = number(request.getAttribute("DateId"));
	int specialId = specialBean == null ? 0 : specialBean.getId();
%>
<html><head><title>代读者报名</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="readerApply.do?actionCmd=listApply&specialId=<%= specialId %>">报名管理</a></p>
<h3>代读者报名</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<% if (specialBean != null) { %>
<p>活动：<%= blank(specialBean.getName()) %>，地点：<%= blank(specialBean.getActionSite()) %>，时间：<%= blank(specialBean.getActStartTime()) %> 至 <%= blank(specialBean.getActEndTime()) %>，
报名：<%= blank(specialBean.getEnterForStartTime()) %> 至 <%= blank(specialBean.getEnterForEndTime()) %>，名额：<%= specialBean.getEnterForLimitNum() %>，已报名：<%= specialBean.getEnterForNum() %>
<% if (dateId != 0) { %>，本场次名额：<%= number(request.getAttribute("TimeMaxEnterForNum")) %>，本场次已报名：<%= number(request.getAttribute("TimeEnterForNum")) %><% } %></p>
<% } %>
<form method="post" action="readerApply.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="enterForRegister">
<input type="hidden" name="cmd" value="enterFor">
<input type="hidden" name="specialId" value="<%= specialId %>">
<table>
<% if (dateArrangeBeans != null && !dateArrangeBeans.isEmpty()) { %>
<tr><td>场次</td><td><select name="dateId">
<% for (Iterator it = dateArrangeBeans.iterator(); it.hasNext();) { DateArrangeBean arrangeBean = (DateArrangeBean) it.next(); %>
<option value="<%= arrangeBean.getId() %>"<%= selected(arrangeBean.getId() == dateId) %>><%= blank(arrangeBean.getActionDate()) %> <%= blank(arrangeBean.getStartTime()) %>-<%= blank(arrangeBean.getEndTime()) %></option>
<% } %></select></td></tr>
<% } else { %><tr><td>场次ID</td><td><input name="dateId" size="5" value="<%= dateId %>"> (时间段活动填写)</td></tr><% } %>
<tr><td>读者证号</td><td><input name="rdid"></td></tr>
<tr><td>补录</td><td><select name="isExtra"><option value="0">否</option><option value="1">是</option></select></td></tr>
<tr><td>携带人数</td><td><input name="carryNum" size="3" value="0"></td></tr>
<tr><td>报名手机号</td><td><input name="parents"></td></tr>
<tr><td>自定义字段1（姓名）</td><td><input name="definedField1"></td></tr>
<tr><td>自定义字段2（性别）</td><td><input name="definedField2"></td></tr>
<tr><td>随行人姓名</td><td><input name="attachName"></td></tr>
<tr><td>随行人性别</td><td><select name="attachSex"><option value="0">女</option><option value="1">男</option></select></td></tr>
<tr><td>随行人年龄</td><td><input name="attachAge" size="3" value="0"></td></tr>
<tr><td>随行人手机</td><td><input name="attachMobile"></td></tr>
<tr><td>随行人身份证</td><td><input name="attachIdentity"></td></tr>
<tr><td>报名备注</td><td><input name="attachDesc"></td></tr>
</table>
<input type="submit" value="报名">
</form>
</body></html>
