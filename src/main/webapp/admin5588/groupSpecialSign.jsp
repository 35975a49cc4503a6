<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*" %>
<%! String s(Object o) { return o == null ? "" : String.valueOf(o); } %>
<% ActionGroupApplyBean b = (ActionGroupApplyBean) request.getAttribute("ActionGroupApplyBean"); %>
<html><head><title>团体签到</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>团体签到</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="groupProject.do?actionCmd=listGroupSpecial">团体报名列表</a></p>
<% if (b != null) { %>
<p>团体：<%= s(b.getTitle()) %>，报名人数：<%= b.getGroupNum() %> + <%= b.getParentNum() %>，负责人：<%= s(b.getLeaderName()) %></p>
<form method="post" action="groupProject.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="groupSpecialSign">
<input type="hidden" name="cmd" value="sign">
<input type="hidden" name="readerActionId" value="<%= b.getReaderActionId() %>">
签到人数 <input name="groupSignNum" value="<%= s(request.getAttribute("GroupSignNum")) %>">
<input type="submit" value="签到">
</form>
<% } %>
</body></html>
