<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>推荐读者</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<%
	IntegralActSpecialBean special = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection readers = (Collection) request.getAttribute("ReaderBeans");
	int specialId = special == null ? 0 : special.getId();
%>
<h3>推荐读者：<%= special == null ? "" : s(special.getName()) %></h3>
<p><%= s(request.getAttribute("Message")) %></p>
<form action="recommend.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="recommendReader">
<input type="hidden" name="specialId" value="<%= specialId %>">
<p>推荐人数 <input type="text" name="rows" value="<%= s(request.getAttribute("Rows")) %>"> <input type="submit" value="查询"></p>
</form>
<p>共 <%= s(request.getAttribute("TotalBeans")) %> 人</p>
<form action="recommend.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="recommendReader">
<input type="hidden" name="cmd" value="recommend">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="rows" value="<%= s(request.getAttribute("Rows")) %>">
<table border="1">
<tr><th>选择</th><th>读者证号</th><th>姓名</th><th>读者类型</th><th>年龄</th><th>推荐类型</th></tr>
<% for (Iterator it = readers == null ? new ArrayList().iterator() : readers.iterator(); it.hasNext(); ) { ReaderBean reader = (ReaderBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= s(reader.getRdid()) %>"></td><td><%= s(reader.getRdid()) %></td><td><%= s(reader.getRdname()) %></td><td><%= s(reader.getRdtype()) %></td><td><%= reader.getAge() %></td><td><%= s(reader.getRtype()) %></td></tr>
<% } %>
</table>
<p><input type="checkbox" name="isSms" value="1">短信通知 <input type="checkbox" name="isWeixin" value="1">微信通知</p>
<p>备注 <input type="text" name="remark" size="60" value="<%= s(request.getAttribute("Remark")) %>"></p>
<p><input type="submit" value="通知所选读者"></p>
</form>
</body></html>
