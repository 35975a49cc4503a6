<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>移动端</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>移动端</h3>
<ul>
<li><a href="mblogin.jsp">读者登录</a></li>
<li><a href="weixin.do">读者服务</a></li>
<li><a href="memberLogin.do">工作人员登录（活动签到）</a></li>
<li><a href="mAdminLogin.do">管理员登录</a></li>
<li><a href="hangScreen.do">活动信息屏</a></li>
</ul>
</body>
</html>
