<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,java.util.*" %>
<%
	Object message = request.getAttribute("Message");
	Collection logBeans = (Collection) request.getAttribute("IntegralLogBeans");
	if (logBeans == null) {
		logBeans = new ArrayList();
	}
	Object isSign = request.getAttribute("IsSign");
%>
<html>
<head><title>每日签到</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>每日签到</h3>
<p><%= message == null ? "" : message %></p>
<% if (session.getAttribute("SessionReaderBean") == null) { %>
<p><a href="mblogin.jsp?returnUrl=wxPresent.do%3Fcmd%3DviewDateSign">登录后签到</a></p>
<% } else { %>
<table border="1">
<tr><td>今天</td><td><%= "1".equals(String.valueOf(isSign)) ? "已签到" : "未签到" %></td></tr>
<tr><td>连续签到天数</td><td><%= request.getAttribute("SeriesDateSignNum") %></td></tr>
<tr><td>累计签到天数</td><td><%= request.getAttribute("TotalDateSignNum") %></td></tr>
</table>
<form method="post" action="wxPresent.do" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="viewDateSign">
<input type="hidden" name="actionCmd" value="sign">
<p><input type="submit" value="签到"></p>
</form>
<p><a href="wxPresent.do?cmd=signMessage">签到留言</a> | <a href="wxPresent.do?cmd=listSign">我的留言</a></p>
<% } %>
<h4>今天已有 <%= request.getAttribute("TotalSignNum") %> 人签到</h4>
<table border="1">
<tr><th>读者</th><th>时间</th><th>内容</th></tr>
<%
	for (Iterator it = logBeans.iterator(); it.hasNext(); ) {
		IntegralLogBean bean = (IntegralLogBean) it.next();
%>
<tr><td><%= bean.getRdname() == null ? "" : bean.getRdname() %></td><td><%= DateUtil.formatTime(bean.getCreateTime()) %></td><td><%= bean.getContent() == null ? "" : bean.getContent() %></td></tr>
<%
	}
%>
</table>
</body>
</html>
