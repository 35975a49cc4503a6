<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>时间段</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动时间段</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<%
	Map specialNames = new HashMap();
	Collection specials = (Collection) request.getAttribute("SpecialBeans");
	for (Iterator it = specials == null ? new ArrayList().iterator() : specials.iterator(); it.hasNext(); ) {
		IntegralActSpecialBean special = (IntegralActSpecialBean) it.next();
		specialNames.put(new Integer(special.getId()), special.getName());
	}
	Map departNames = new HashMap();
	Collection departs = (Collection) request.getAttribute("DepartmentBeans");
	for (Iterator it = departs == null ? new ArrayList().iterator() : departs.iterator(); it.hasNext(); ) {
		DepartmentBean depart = (DepartmentBean) it.next();
		departNames.put(new Integer(depart.getId()), depart.getName());
	}
	Collection segments = (Collection) request.getAttribute("Segments");
	String radioValue = s(request.getAttribute("RadioValue"));
	Object editDepartId = request.getAttribute("EditDepartId");
%>
<form action="timeSegment.do" method="post" accept-charset="GBK">
<p>分馆 <select name="libcode">
<% Collection libs = (Collection) request.getAttribute("PLibcodeBeans"); for (Iterator it = libs == null ? new ArrayList().iterator() : libs.iterator(); it.hasNext(); ) { PLibcodeBean lib = (PLibcodeBean) it.next(); %>
<option value="<%= s(lib.getLibcode()) %>"<%= s(lib.getLibcode()).equals(s(request.getAttribute("Libcode"))) ? " selected" : "" %>><%= s(lib.getName()) %></option>
<% } %>
</select>
 部门 <select name="departId"><option value="0">全部</option>
<% for (Iterator it = departs == null ? new ArrayList().iterator() : departs.iterator(); it.hasNext(); ) { DepartmentBean depart = (DepartmentBean) it.next(); %>
<option value="<%= depart.getId() %>"<%= String.valueOf(depart.getId()).equals(s(editDepartId != null ? editDepartId : request.getAttribute("DepartId"))) ? " selected" : "" %>><%= s(depart.getName()) %></option>
<% } %>
</select> <button type="submit" name="actionCmd" value="getByLimit">查询</button></p>
<table border="1">
<tr><th>选择</th><th>活动</th><th>部门</th><th>时间段</th><th>年份</th><th>假期</th><th>限额</th><th>已报名</th></tr>
<% for (Iterator it = segments == null ? new ArrayList().iterator() : segments.iterator(); it.hasNext(); ) { TimeArrangeBean bean = (TimeArrangeBean) it.next(); String value = bean.getId() + "|" + bean.getSpecialId(); %>
<tr><td><input type="radio" name="radio" value="<%= value %>"<%= value.equals(radioValue) ? " checked" : "" %>></td><td><%= s(specialNames.get(new Integer(bean.getSpecialId()))) %></td><td><%= s(departNames.get(new Integer(bean.getDepartId()))) %></td>
<td><%= bean.getId() > 0 ? s(bean.getTimeSegment()) : "（未设时间段）" %></td><td><%= s(bean.getYear()) %></td><td><%= s(bean.getVacation()) %></td><td><%= bean.getEnterForLimitNum() %></td><td><%= bean.getEnterForNum() %></td></tr>
<% } %>
</table>
<p>开始时间 <input type="text" name="startTime" value="<%= s(request.getAttribute("StartTime")) %>">
 结束时间 <input type="text" name="endTime" value="<%= s(request.getAttribute("EndTime")) %>"></p>
<p>年份 <input type="text" name="year" value="<%= s(request.getAttribute("Year")) %>">
 假期 <input type="text" name="vacation" value="<%= s(request.getAttribute("Vacation")) %>"></p>
<p><button type="submit" name="actionCmd" value="editPage">编辑所选</button>
 <button type="submit" name="actionCmd" value="update">保存到所选</button>
 <button type="submit" name="actionCmd" value="save">为所选活动添加时间段</button>
 <button type="submit" name="actionCmd" value="delete">删除所选</button></p>
</form>
</body></html>
