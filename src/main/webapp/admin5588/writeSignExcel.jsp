<%@ page contentType="application/vnd.ms-excel; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %><%!
	String s(Object o) { return o == null ? "" : o.toString(); }
%><%
	IntegralActSpecialBean special = (IntegralActSpecialBean) request.getAttribute("SpecialBean");
	Collection readers = (Collection) request.getAttribute("ReaderBeans");
	response.setHeader("Content-Disposition", "attachment; filename=sign" + (special == null ? "" : String.valueOf(special.getId())) + ".xls");
%><html><head><meta http-equiv="Content-Type" content="application/vnd.ms-excel; charset=GBK"></head><body>
<table border="1">
<tr><th colspan="9"><%= special == null ? "" : s(special.getName()) %> 签到表</th></tr>
<tr><th>读者证号</th><th>姓名</th><th>性别</th><th>手机</th><th>邮箱</th><th>证件号</th><th>单位</th><th>报名时间</th><th>签到状态</th></tr>
<% for (Iterator it = readers == null ? new ArrayList().iterator() : readers.iterator(); it.hasNext(); ) { ReaderActionBean bean = (ReaderActionBean) it.next(); %>
<tr><td><%= s(bean.getRdid()) %></td><td><%= s(bean.getRdname()) %></td><td><%= s(bean.getRdsex()) %></td><td><%= s(bean.getMobile()) %></td><td><%= s(bean.getRdemail()) %></td><td><%= s(bean.getRdcertify()) %></td><td><%= s(bean.getRdunit()) %></td><td><%= s(bean.getRegisterTime()) %></td><td><%= bean.getAttendanceState() %></td></tr>
<% } %>
</table>
</body></html>
