<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
	String msg = String.valueOf(request.getAttribute("msg"));
	String text = "上传失败（" + msg + "）";
	if (msg.equals("OK")) {
		text = "上传成功";
	} else if (msg.equals("3")) {
		text = "表单必须为 multipart/form-data";
	} else if (msg.equals("5")) {
		text = "文件格式不允许";
	} else if (msg.equals("7")) {
		text = "文件超过允许的大小";
	}
%>
<html><head><title>上传结果</title></head><body>
<p><%= text %></p>
<p><a href="mb/weixin.do">返回</a></p>
</body></html>
