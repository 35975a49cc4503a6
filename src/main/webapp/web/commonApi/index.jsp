<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html>
<head><title>Reader commands</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<h3>Reader commands</h3>
<form action="commonApi.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="signUp">
<input type="hidden" name="contentType" value="json">
Sign up: activity ID <input type="text" name="specialId" size="6"> session ID <input type="text" name="dateId" value="0" size="6">
companions <input type="text" name="carryNum" value="0" size="3"> parents <input type="text" name="parents">
field 1 <input type="text" name="definedField1"> field 2 <input type="text" name="definedField2">
<input type="submit" value="Sign up">
</form>
<form action="commonApi.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="commendClick">
Like: activity ID <input type="text" name="id" size="6"> <input type="submit" value="Like">
</form>
<form action="commonApi.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="focusClick">
Follow: activity ID <input type="text" name="id" size="6"> <input type="submit" value="Follow">
</form>
<form action="commonApi.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="changeLibcode">
Library code: <input type="text" name="libcode"> <input type="submit" value="Change library">
</form>
<form action="commonApi.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="getSmsCode">
SMS code: mobile <input type="text" name="mobile"> library code <input type="text" name="libcode"> <input type="submit" value="Send code">
</form>
<form action="commonApi.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="checkLogin">
<input type="hidden" name="contentType" value="json">
<input type="submit" value="Am I logged in?">
</form>
</body>
</html>
