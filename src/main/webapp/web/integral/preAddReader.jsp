<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%@ page import="com.telrivo.db.*,com.telrivo.util.TokenProcessor" %>
<%! String v(Object o) { return o == null ? "" : o.toString(); } %>
<%! String d(java.util.Date o) { return o == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(o); } %>
<%
	String act = (String) request.getAttribute("javax.servlet.forward.servlet_path");
	act = act == null ? "integral.do" : act.substring(act.lastIndexOf('/') + 1);
	ReaderBean rb = (ReaderBean) request.getAttribute("ReaderBean");
	int isSuccess = request.getAttribute("IsSuccess") == null ? 0 : ((Integer) request.getAttribute("IsSuccess")).intValue();
	TokenProcessor.getInstance().saveToken(request, "web.addreader.TOKEN");
	String token = TokenProcessor.getInstance().getToken(request, "web.addreader.TOKEN");
%>
<html>
<head><title>Register</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Register as an online reader</h3>
<p><%= v(request.getAttribute("Message")) %></p>
<% if (isSuccess == 1) { %>
<p><a href="<%= headerBase %>login.jsp">Log in</a></p>
<% } else { %>
<form action="<%= act %>" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="addReader">
<input type="hidden" name="token" value="<%= token %>">
Account: <input type="text" name="rdid" value="<%= rb == null ? "" : v(rb.getRdid()) %>"><br>
Name: <input type="text" name="rdname" value="<%= rb == null ? "" : v(rb.getRdname()) %>"><br>
Password: <input type="password" name="rdpasswd"><br>
Sex: <select name="rdsex"><option value="1">male</option><option value="2"<%= rb != null && rb.getRdsex() == 2 ? " selected" : "" %>>female</option></select><br>
ID card: <input type="text" name="rdcertify" value="<%= rb == null ? "" : v(rb.getRdcertify()) %>"><br>
Birth date (yyyy-MM-dd): <input type="text" name="rdborndate" value="<%= rb == null ? "" : d(rb.getRdborndate()) %>"><br>
Library code: <input type="text" name="rdlib" value="<%= rb == null ? "" : v(rb.getRdlib()) %>"><br>
Address: <input type="text" name="rdaddress" value="<%= rb == null ? "" : v(rb.getRdaddress()) %>"><br>
Mobile: <input type="text" name="rdloginid" value="<%= rb == null ? "" : v(rb.getRdloginid()) %>"><br>
Unit: <input type="text" name="rdunit" value="<%= rb == null ? "" : v(rb.getRdunit()) %>"><br>
SMS code (if required): <input type="text" name="smsCode"><br>
Code: <input type="text" name="validateCode" size="4"> <img src="<%= request.getContextPath() %>/validateCode.jsp" alt="code"><br>
<input type="submit" value="Register">
</form>
<h4>Check whether an account is free</h4>
<form action="<%= act %>" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="checkRdid">
Account: <input type="text" name="rdid">
SMS code (if required): <input type="text" name="smsCode">
Code: <input type="text" name="validateCode" size="4"> (the code of the image above)
<input type="submit" value="Check">
</form>
<h4>Get an SMS code</h4>
<form action="<%= headerBase %>commonApi.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="getSmsCode">
Mobile: <input type="text" name="mobile"> Library code: <input type="text" name="libcode">
<input type="submit" value="Send code">
</form>
<% } %>
</body>
</html>
