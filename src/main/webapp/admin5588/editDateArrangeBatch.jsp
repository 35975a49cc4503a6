<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : String.valueOf(o); } %>
<%
	IntegralActSpecialBean special = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	int specialId = request.getAttribute("SpecialId") == null ? 0 : ((Integer) request.getAttribute("SpecialId")).intValue();
	Collection departmentBeans = (Collection) request.getAttribute("DepartmentBeans");
	String[] weekDays = {"一", "二", "三", "四", "五", "六", "日"};
%>
<html><head><title>批量添加场次</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>批量添加场次：<%= special == null ? "" : s(special.getName()) %></h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p>剩余可分配名额：<%= s(request.getAttribute("OverplusEnterForNumber")) %>
 | <a href="dateArrange.do?actionCmd=list&amp;specialId=<%= specialId %>">场次列表</a></p>
<form method="post" action="dateArrange.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="batchAddArrange">
<input type="hidden" name="specialId" value="<%= specialId %>">
<table border="1">
<tr><td>部门</td><td><select name="departId"><option value="0"></option><%
	if (departmentBeans != null) for (Iterator it = departmentBeans.iterator(); it.hasNext(); ) { DepartmentBean b = (DepartmentBean) it.next();
%><option value="<%= b.getId() %>"><%= s(b.getName()) %></option><% } %></select></td></tr>
<tr><td>日期范围 (yyyy-MM-dd)</td><td><input name="startDate"> 至 <input name="endDate"></td></tr>
<tr><td>星期</td><td><% for (int i = 1; i <= 7; i++) { %><input type="checkbox" name="periods" value="<%= i %>">周<%= weekDays[i - 1] %> <% } %></td></tr>
<tr><td>最多添加天数 (times)</td><td><input name="times" value="1"></td></tr>
<tr><td>每场名额</td><td><input name="enterForLimitNum" value="1"></td></tr>
<tr><td>报名开始：提前天数 / 时间 (HH:mm)</td><td><input name="enterForStartDateNum" size="4" value="0"> <input name="enterForStartDateTime"></td></tr>
<tr><td>报名结束：提前天数 / 时间 (HH:mm)</td><td><input name="enterForEndDateNum" size="4" value="0"> <input name="enterForEndDateTime"></td></tr>
<tr><td>取消截止：提前天数 / 时间 (HH:mm)</td><td><input name="cancelEndDateNum" size="4" value="0"> <input name="cancelEndDateTime"></td></tr>
<tr><td>地点</td><td><input name="site" size="40"></td></tr>
<tr><td>主题</td><td><input name="subjectTitle" size="40"></td></tr>
<% for (int i = 1; i <= 4; i++) { %>
<tr><td>时段<%= i %> (HH:mm)</td><td>活动 <input name="startTime<%= i %>" size="5"> - <input name="endTime<%= i %>" size="5">
 签到 <input name="signStartTime<%= i %>" size="5"> - <input name="signEndTime<%= i %>" size="5">
 主题 <input name="subjectTitle<%= i %>"></td></tr>
<% } %>
</table>
<input type="submit" value="批量添加">
</form>
</body></html>
