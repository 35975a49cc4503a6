<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>添加用户组</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>添加用户组</h3>
<form action="adminGroups.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
<input type="hidden" name="cmd" value="add">
<p>组名 <input type="text" name="groupName"></p>
<p>说明 <input type="text" name="groupDesc"></p>
<p><input type="submit" value="添加"></p>
</form>
</body></html>
