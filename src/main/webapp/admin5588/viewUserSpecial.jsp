<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
%>
<% ActionUserSpecialBean b = (ActionUserSpecialBean) request.getAttribute("ActionUserSpecialBean"); %>
<html><head><title>读者申报的活动</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>读者申报的活动</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="groupProject.do?actionCmd=listUserSpecial">返回列表</a></p>
<% if (b != null) { %>
<table border="1">
<tr><td>ID</td><td><%= b.getId() %></td></tr>
<tr><td>名称</td><td><%= s(b.getName()) %></td></tr>
<tr><td>项目ID</td><td><%= b.getProjectId() %></td></tr>
<tr><td>申报人</td><td><%= s(b.getCreateUser()) %> <%= s(b.getCreateChineseName()) %> <%= s(b.getCreateUserMobile()) %> <%= s(b.getUnit()) %></td></tr>
<tr><td>内容</td><td><%= s(b.getCourseContent()) %></td></tr>
<tr><td>主讲人</td><td><%= s(b.getLecturer()) %> <%= s(b.getLecturerInfo()) %></td></tr>
<tr><td>活动时间</td><td><%= t(b.getStartTime()) %> ~ <%= t(b.getEndTime()) %></td></tr>
<tr><td>报名时间</td><td><%= t(b.getEnterForStartTime()) %> ~ <%= t(b.getEnterForEndTime()) %></td></tr>
<tr><td>招募人数</td><td><%= b.getRecruitNum() %></td></tr>
<tr><td>年龄</td><td><%= b.getStartAge() %> - <%= b.getEndAge() %></td></tr>
<tr><td>地点ID / 类型ID</td><td><%= b.getSiteNameId() %> / <%= b.getCourseTypeId() %></td></tr>
<tr><td>状态</td><td><%= b.getState() %></td></tr>
<tr><td>审核意见</td><td><%= s(b.getAuditingContent()) %></td></tr>
<tr><td>创建时间</td><td><%= t(b.getCreateTime()) %></td></tr>
</table>
<form method="post" action="groupProject.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="viewUserSpecial">
<input type="hidden" name="cmd" value="auditing">
<input type="hidden" name="id" value="<%= b.getId() %>">
审核 <select name="state"><option value="1">1 通过</option><option value="2">2</option><option value="0">0</option></select>
意见 <input name="auditingContent" size="40">
<input type="submit" value="审核">
</form>
<% } %>
</body></html>
