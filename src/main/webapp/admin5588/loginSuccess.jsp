<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>登录成功</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p>登录成功，请从上面的菜单选择要管理的内容。</p>
</body></html>
