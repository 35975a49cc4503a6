<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>登录成功</title></head><body>
<% Object message = request.getAttribute("Message"); %>
<p>登录成功。<%= message == null ? "" : message %></p>
<p><a href="<%= request.getContextPath() %>/mb/mReaderSign.do?actionCmd=listCalendar">活动日历</a> |
<a href="<%= request.getContextPath() %>/mb/mReaderSign.do?actionCmd=listReaderSign">读者签到</a> |
<a href="<%= request.getContextPath() %>/admin5588/index.jsp">管理后台</a> |
<a href="<%= request.getContextPath() %>/mb/memberLogin.do?actionCmd=logout">退出</a></p>
</body></html>
