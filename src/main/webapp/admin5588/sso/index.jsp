<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>单点登录</title></head><body>
<p><a href="<%= request.getContextPath() %>/admin5588/index.jsp">进入活动管理后台</a></p>
</body></html>
