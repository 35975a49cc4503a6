<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>活动分类</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>活动分类</h3>
<ul>
<li><a href="weixin.do?cmd=calendar">本月活动</a></li>
<li><a href="wxPresent.do?cmd=listPrizeAction">抽奖活动</a></li>
<li><a href="wxPresent.do?cmd=listReadPrize">阅读抽奖</a></li>
<li><a href="wxPresent.do?cmd=listPresent">积分礼品</a></li>
</ul>
</body>
</html>
