<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>我的兑换</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>我的兑换</h3>
<p>兑换记录的查询和取消由带登录令牌(X-Auth-Token)的接口提供：wxPresent.do?cmd=getMyExPresentJson、wxPresent.do?cmd=cancelExPresent&amp;id=记录ID。</p>
<ul>
<li><a href="wxPresent.do?cmd=listPresent">积分兑换礼品</a></li>
<li><a href="wxPresent.do?cmd=listMyPresent">我的活动礼品</a></li>
</ul>
</body>
</html>
