<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*" %>
<%
	Object message = request.getAttribute("Message");
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
	if (readerBean == null) {
		readerBean = (ReaderBean) session.getAttribute("SessionReaderBean");
	}
%>
<html>
<head><title>我的主页</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>我的主页</h3>
<p><%= message == null ? "" : message %></p>
<% if (readerBean == null) { %>
<p><a href="mblogin.jsp">请登录</a></p>
<% } else { %>
<table border="1">
<tr><td>证号</td><td><%= readerBean.getRdid() %></td></tr>
<tr><td>姓名</td><td><%= readerBean.getRdname() == null ? "" : readerBean.getRdname() %></td></tr>
<tr><td>手机</td><td><%= readerBean.getRdloginid() == null ? "" : readerBean.getRdloginid() %></td></tr>
<tr><td>积分</td><td><%= readerBean.getRdscore() %></td></tr>
<tr><td>馆代码</td><td><%= readerBean.getRdlib() == null ? "" : readerBean.getRdlib() %></td></tr>
</table>
<ul>
<li><a href="weixin.do?cmd=<%= readerBean.getUserFlag() == 1 ? "editReader" : "editTmpReader" %>">修改个人信息</a></li>
<li><a href="weixin.do?cmd=calendar">本月活动（报名）</a></li>
<li><a href="wxPresent.do?cmd=listPresent">积分兑换礼品</a></li>
<li><a href="wxPresent.do?cmd=listMyPresent">我的活动礼品</a></li>
<li><a href="wxPresent.do?cmd=viewDateSign">每日签到</a> | <a href="wxPresent.do?cmd=signMessage">签到留言</a> | <a href="wxPresent.do?cmd=listSign">我的留言</a></li>
<li><a href="wxPresent.do?cmd=listPrizeAction">活动抽奖</a> | <a href="wxPresent.do?cmd=listReadPrize">阅读抽奖</a></li>
<li><a href="weixin.do?cmd=logout">退出登录</a></li>
</ul>
<h4>我的报名</h4>
<form method="post" action="MobileApi" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="listReaderActions">
<input type="hidden" name="contentType" value="json">
<input type="hidden" name="rdid" value="<%= readerBean.getRdid() %>">
密码：<input type="password" name="rdpasswd">
<input type="submit" value="查看我的报名记录">
</form>
<form method="post" action="MobileApi" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="cancelAction">
<input type="hidden" name="type" value="cancel">
<input type="hidden" name="rdid" value="<%= readerBean.getRdid() %>">
报名记录ID：<input type="text" name="id" size="6">
密码：<input type="password" name="rdpasswd">
<input type="submit" value="取消报名">
</form>
<% } %>
</body>
</html>
