<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*" %>
<%! String s(Object o) { return o == null ? "" : String.valueOf(o); } %>
<%
	IntegralActSpecialBean special = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	DateArrangeBean d = (DateArrangeBean) request.getAttribute("DateArrangeBean");
	boolean isEdit = d != null;
	int specialId = request.getAttribute("SpecialId") == null ? 0 : ((Integer) request.getAttribute("SpecialId")).intValue();
	String actionDate = isEdit && d.getActionDate() != null ? s(d.getActionDate()).substring(0, 10) : s(request.getAttribute("ActionDate"));
%>
<html><head><title>活动场次</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3><%= isEdit ? "修改场次 (ID " + d.getId() + ")" : "添加场次" %>：<%= special == null ? "" : s(special.getName()) %></h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p>剩余可分配名额：<%= s(request.getAttribute("OverplusEnterForNumber")) %>
 | <a href="dateArrange.do?actionCmd=list&amp;specialId=<%= specialId %>">场次列表</a>
 | <a href="dateArrange.do?actionCmd=prepareAdd&amp;specialId=<%= specialId %>">再添加一个场次</a></p>
<form method="post" action="dateArrange.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="<%= isEdit ? "update" : "add" %>">
<input type="hidden" name="id" value="<%= isEdit ? d.getId() : 0 %>">
<input type="hidden" name="libcode" value="<%= s(request.getAttribute("Libcode")) %>">
<input type="hidden" name="specialId" value="<%= specialId %>">
<table border="1">
<tr><td>部门ID</td><td><input name="departId" value="<%= s(request.getAttribute("DepartId")) %>"></td></tr>
<tr><td>日期 (yyyy-MM-dd)</td><td><input name="actionDate" value="<%= actionDate %>"></td></tr>
<tr><td>开始时间 (HH:mm)</td><td><input name="startTime" value="<%= isEdit ? s(d.getStartTime()) : "" %>"></td></tr>
<tr><td>结束时间 (HH:mm)</td><td><input name="endTime" value="<%= isEdit ? s(d.getEndTime()) : "" %>"></td></tr>
<tr><td>签到开始 (HH:mm)</td><td><input name="signStartTime" value="<%= isEdit ? s(d.getSignStartTime()) : "" %>"></td></tr>
<tr><td>签到结束 (HH:mm)</td><td><input name="signEndTime" value="<%= isEdit ? s(d.getSignEndTime()) : "" %>"></td></tr>
<tr><td>主题</td><td><input name="subjectTitle" size="40" value="<%= isEdit ? s(d.getSubjectTitle()) : "" %>"></td></tr>
<tr><td>名额</td><td><input name="enterForLimitNum" value="<%= isEdit ? d.getEnterForLimitNum() : 0 %>"></td></tr>
<tr><td>隐藏时间</td><td><select name="isHiddenTime"><option value="0">否</option><option value="1"<%= isEdit && d.getIsHiddenTime() == 1 ? " selected" : "" %>>是</option></select></td></tr>
<tr><td>报名开始：提前天数 / 时间 (HH:mm)</td><td><input name="enterForStartDateNum" size="4" value="<%= isEdit ? d.getEnterForStartDateNum() : 0 %>"> <input name="enterForStartDateTime" value="<%= isEdit ? s(d.getEnterForStartDateTime()) : "" %>"></td></tr>
<tr><td>报名结束：提前天数 / 时间 (HH:mm)</td><td><input name="enterForEndDateNum" size="4" value="<%= isEdit ? d.getEnterForEndDateNum() : 0 %>"> <input name="enterForEndDateTime" value="<%= isEdit ? s(d.getEnterForEndDateTime()) : "" %>"></td></tr>
<tr><td>取消截止：提前天数 / 时间 (HH:mm)</td><td><input name="cancelEndDateNum" size="4" value="<%= isEdit ? d.getCancelEndDateNum() : 0 %>"> <input name="cancelEndDateTime" value="<%= isEdit ? s(d.getCancelEndDateTime()) : "" %>"></td></tr>
</table>
<input type="submit" value="保存">
</form>
</body></html>
