<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
	Object message = request.getAttribute("Message");
%>
<html>
<head><title>移动服务</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>移动服务</h3>
<p><%= message == null ? "" : message %></p>
<ul>
<% if (session.getAttribute("SessionReaderBean") == null) { %>
<li><a href="mblogin.jsp">读者登录</a> | <a href="weixin.do?cmd=preAddReader">注册帐号</a></li>
<% } else { %>
<li><a href="weixin.do?cmd=myHome">我的主页</a></li>
<% } %>
<li><a href="weixin.do?cmd=calendar">本月活动</a></li>
<li><a href="weixin.do?cmd=listCategory">活动分类</a></li>
<li><a href="wxPresent.do?cmd=listPresent">积分兑换礼品</a></li>
<li><a href="wxPresent.do?cmd=viewDateSign">每日签到</a></li>
<li><a href="wxPresent.do?cmd=listPrizeAction">活动抽奖</a> | <a href="wxPresent.do?cmd=listReadPrize">阅读抽奖</a></li>
<li><a href="hangScreen.do?cmd=view">活动信息屏</a></li>
</ul>
</body>
</html>
