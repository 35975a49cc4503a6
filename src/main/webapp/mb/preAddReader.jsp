<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil" %>
<%
	Object message = request.getAttribute("Message");
	Object isSuccess = request.getAttribute("IsSuccess");
	Object libraryId = request.getAttribute("LibraryId");
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
	if (readerBean == null) {
		readerBean = new ReaderBean();
	}
	String openid = request.getParameter("openid");
%>
<html>
<head><title>注册帐号</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>注册帐号</h3>
<p><%= message == null ? "" : message %></p>
<% if ("1".equals(String.valueOf(isSuccess))) { %>
<p><a href="mblogin.jsp">登录</a></p>
<% } else { %>
<form method="post" action="weixin.do" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="addReader">
<input type="hidden" name="libraryId" value="<%= libraryId == null ? "" : libraryId %>">
<input type="hidden" name="openid" value="<%= openid == null ? "" : openid %>">
<table border="1">
<tr><td>帐号</td><td><input type="text" name="rdid" value="<%= readerBean.getRdid() == null ? "" : readerBean.getRdid() %>"></td></tr>
<tr><td>密码</td><td><input type="password" name="rdpasswd"></td></tr>
<tr><td>姓名</td><td><input type="text" name="rdname" value="<%= readerBean.getRdname() == null ? "" : readerBean.getRdname() %>"></td></tr>
<tr><td>性别</td><td><input type="radio" name="rdsex" value="1"<%= readerBean.getRdsex() != 0 || readerBean.getRdid() == null ? " checked" : "" %>>男 <input type="radio" name="rdsex" value="0"<%= readerBean.getRdsex() == 0 && readerBean.getRdid() != null ? " checked" : "" %>>女</td></tr>
<tr><td>身份证号</td><td><input type="text" name="rdcertify" value="<%= readerBean.getRdcertify() == null ? "" : readerBean.getRdcertify() %>"></td></tr>
<tr><td>出生日期(yyyy-MM-dd)</td><td><input type="text" name="rdborndate" value="<%= DateUtil.formatDate(readerBean.getRdborndate()) %>"></td></tr>
<tr><td>手机</td><td><input type="text" name="mobile" value="<%= readerBean.getRdloginid() == null ? "" : readerBean.getRdloginid() %>"></td></tr>
<tr><td>单位</td><td><input type="text" name="rdunit" value="<%= readerBean.getRdunit() == null ? "" : readerBean.getRdunit() %>"></td></tr>
<tr><td>验证码</td><td><input type="text" name="validateCode" size="4"> <img src="../validateCode.jsp" alt="验证码"></td></tr>
</table>
<p><input type="submit" value="注册"></p>
</form>
<% } %>
</body>
</html>
