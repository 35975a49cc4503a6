<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
	Object message = request.getAttribute("Message");
	Object returnUrl = request.getAttribute("ReturnUrl");
	if (returnUrl == null) {
		returnUrl = request.getParameter("returnUrl");
	}
%>
<html>
<head><title>读者登录</title>
<script type="text/javascript">
<%-- The action compares rdpasswd with the MD5 of the stored password: the form sends the MD5 of what is typed --%>
function md5(s) {
	s = unescape(encodeURIComponent(s));
	var k = [], r = [7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21], h = [1732584193, -271733879, -1732584194, 271733878], w = [], n = s.length, i, j, o = "";
	for (i = 0; i < 64; i++) k[i] = 0 | Math.abs(Math.sin(i + 1)) * 4294967296;
	for (i = 0; i < n; i++) w[i >> 2] |= s.charCodeAt(i) << ((i % 4) * 8);
	w[n >> 2] |= 0x80 << ((n % 4) * 8);
	var l = ((n + 8) >> 6) * 16 + 14;
	w[l] = n * 8;
	for (i = 0; i < l; i += 16) {
		var a = h[0], b = h[1], c = h[2], d = h[3];
		for (j = 0; j < 64; j++) {
			var f, g, t = d, q = j >> 4;
			if (q == 0) { f = (b & c) | (~b & d); g = j; }
			else if (q == 1) { f = (d & b) | (~d & c); g = (5 * j + 1) % 16; }
			else if (q == 2) { f = b ^ c ^ d; g = (3 * j + 5) % 16; }
			else { f = c ^ (b | ~d); g = (7 * j) % 16; }
			var x = (a + f + k[j] + (w[i + g] | 0)) | 0, m = r[q * 4 + j % 4];
			d = c; c = b; b = (b + ((x << m) | (x >>> (32 - m)))) | 0; a = t;
		}
		h[0] = (h[0] + a) | 0; h[1] = (h[1] + b) | 0; h[2] = (h[2] + c) | 0; h[3] = (h[3] + d) | 0;
	}
	for (i = 0; i < 4; i++) for (j = 0; j < 4; j++) { var v = (h[i] >>> (j * 8)) & 255; o += (v < 16 ? "0" : "") + v.toString(16); }
	return o;
}
</script>
</head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>读者登录</h3>
<p><%= message == null ? "" : message %></p>
<form method="post" action="weixin.do" accept-charset="UTF-8" onsubmit="this.rdpasswd.value = md5(this.password.value); this.password.disabled = true;">
<input type="hidden" name="cmd" value="login">
<input type="hidden" name="returnUrl" value="<%= returnUrl == null ? "" : returnUrl %>">
<input type="hidden" name="rdpasswd" value="">
<p>证号：<input type="text" name="rdid"></p>
<p>密码：<input type="password" name="password"></p>
<p>验证码：<input type="text" name="validateCode" size="4"> <img src="../validateCode.jsp" alt="验证码"></p>
<p><input type="submit" value="登录"></p>
</form>
<p><a href="weixin.do?cmd=preAddReader">注册新帐号</a>
| <a href="weixin.do?cmd=preGetPassword">找回密码</a>
| <a href="weixin.do?cmd=preResetPassword">重置密码</a></p>
</body>
</html>
