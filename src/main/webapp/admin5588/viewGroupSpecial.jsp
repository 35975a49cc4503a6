<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
%>
<% ActionGroupApplyBean b = (ActionGroupApplyBean) request.getAttribute("ActionGroupApplyBean"); %>
<html><head><title>团体报名</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>团体报名</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="groupProject.do?actionCmd=listGroupSpecial">返回列表</a></p>
<% if (b != null) { %>
<table border="1">
<tr><td>ID</td><td><%= b.getId() %></td></tr>
<tr><td>团体名称</td><td><%= s(b.getTitle()) %></td></tr>
<tr><td>活动ID / 场次ID</td><td><%= b.getSpecialId() %> / <%= b.getDateId() %></td></tr>
<tr><td>读者</td><td><%= s(b.getRdid()) %> <%= s(b.getRdname()) %></td></tr>
<tr><td>单位 / 地址 / 电话</td><td><%= s(b.getUnit()) %> / <%= s(b.getAddress()) %> / <%= s(b.getPhone()) %></td></tr>
<tr><td>人数 (团体 / 家长 / 合计)</td><td><%= b.getGroupNum() %> / <%= b.getParentNum() %> / <%= b.getGroupTotalNum() %></td></tr>
<tr><td>负责人</td><td><%= s(b.getLeaderName()) %> <%= s(b.getLeaderMobile()) %></td></tr>
<tr><td>其它</td><td><%= s(b.getOtherContent()) %></td></tr>
<tr><td>状态</td><td><%= b.getState() %></td></tr>
<tr><td>审核</td><td><%= s(b.getAuditingUser()) %> <%= t(b.getAuditingTime()) %> <%= s(b.getAuditingContent()) %></td></tr>
<tr><td>创建时间</td><td><%= t(b.getCreateTime()) %></td></tr>
</table>
<form method="post" action="groupProject.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="viewGroupSpecial">
<input type="hidden" name="cmd" value="auditing">
<input type="hidden" name="id" value="<%= b.getId() %>">
审核状态 <input name="state" size="2" value="<%= b.getState() %>">
标题 <input name="title" value="<%= s(b.getTitle()) %>">
公开 <select name="isShow"><option value="0">否</option><option value="1"<%= b.getIsShow() == 1 ? " selected" : "" %>>是</option></select>
意见 <input name="auditingContent" size="40" value="<%= s(b.getAuditingContent()) %>">
<input type="submit" value="审核">
</form>
<p><a href="groupProject.do?actionCmd=groupSpecialSign&amp;readerActionId=<%= b.getReaderActionId() %>">团体签到</a></p>
<% } %>
</body></html>
