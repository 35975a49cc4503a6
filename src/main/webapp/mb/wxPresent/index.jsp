<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>积分服务</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>积分服务</h3>
<ul>
<li><a href="wxPresent.do?cmd=listPresent">积分兑换礼品</a></li>
<li><a href="wxPresent.do?cmd=listExPresent">我的兑换</a></li>
<li><a href="wxPresent.do?cmd=listMyPresent">我的活动礼品</a></li>
<li><a href="wxPresent.do?cmd=viewDateSign">每日签到</a> | <a href="wxPresent.do?cmd=signMessage">签到留言</a> | <a href="wxPresent.do?cmd=listSign">我的留言</a></li>
<li><a href="wxPresent.do?cmd=listPrizeAction">活动抽奖</a> | <a href="wxPresent.do?cmd=listReadPrize">阅读抽奖</a></li>
</ul>
</body>
</html>
