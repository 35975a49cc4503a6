<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil" %>
<%
	Object message = request.getAttribute("Message");
	ReaderBean readerBean = (ReaderBean) request.getAttribute("ReaderBean");
	Object returnUrl = request.getAttribute("ReturnUrl");
	Object specialId = request.getAttribute("SpecialId");
%>
<html>
<head><title>修改帐号信息</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>修改帐号信息</h3>
<p><%= message == null ? "" : message %></p>
<% if (readerBean != null) { %>
<form method="post" action="weixin.do" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="updateTmpReader">
<input type="hidden" name="returnUrl" value="<%= returnUrl == null ? "" : returnUrl %>">
<input type="hidden" name="specialId" value="<%= specialId == null ? "0" : specialId %>">
<table border="1">
<tr><td>帐号</td><td><%= readerBean.getRdid() %></td></tr>
<tr><td>身份证号</td><td><%= readerBean.getRdcertify() == null ? "" : readerBean.getRdcertify() %></td></tr>
<tr><td>姓名</td><td><input type="text" name="rdname" value="<%= readerBean.getRdname() == null ? "" : readerBean.getRdname() %>"></td></tr>
<tr><td>密码</td><td><input type="password" name="rdpasswd" value="<%= readerBean.getRdpasswd() == null ? "" : readerBean.getRdpasswd() %>"></td></tr>
<tr><td>性别</td><td><input type="radio" name="rdsex" value="1"<%= readerBean.getRdsex() == 1 ? " checked" : "" %>>男 <input type="radio" name="rdsex" value="0"<%= readerBean.getRdsex() != 1 ? " checked" : "" %>>女</td></tr>
<tr><td>出生日期(yyyy-MM-dd)</td><td><input type="text" name="rdborndate" value="<%= readerBean.getRdborndate() == null ? "" : DateUtil.formatDate(readerBean.getRdborndate()) %>"></td></tr>
<tr><td>手机</td><td><input type="text" name="mobile" value="<%= readerBean.getRdloginid() == null ? "" : readerBean.getRdloginid() %>"></td></tr>
<tr><td>地址</td><td><input type="text" name="rdaddress" value="<%= readerBean.getRdaddress() == null ? "" : readerBean.getRdaddress() %>"></td></tr>
<tr><td>电子邮件</td><td><input type="text" name="rdemail" value="<%= readerBean.getRdemail() == null ? "" : readerBean.getRdemail() %>"></td></tr>
<tr><td>单位</td><td><input type="text" name="rdunit" value="<%= readerBean.getRdunit() == null ? "" : readerBean.getRdunit() %>"></td></tr>
</table>
<p><input type="submit" value="保存"></p>
</form>
<% if (returnUrl != null && returnUrl.toString().length() != 0) { %>
<p><a href="<%= returnUrl %>">返回</a></p>
<% } %>
<% } %>
</body>
</html>
