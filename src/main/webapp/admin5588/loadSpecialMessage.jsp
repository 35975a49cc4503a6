<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="java.util.*" %>
<html><head><title>导入活动结果</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>导入活动结果</h3>
<p><%= request.getAttribute("Message") == null ? "" : request.getAttribute("Message") %></p>
<%
	Collection errorRowV = (Collection) request.getAttribute("ErrorRowV");
	if (errorRowV != null && !errorRowV.isEmpty()) {
%><table border="1"><tr><th>未导入的行</th></tr><%
		for (Iterator it = errorRowV.iterator(); it.hasNext(); ) {
%><tr><td><%= it.next() %></td></tr><%
		}
%></table><%
	}
%>
<p><a href="special.do?actionCmd=list">活动列表</a> | <a href="special.do?actionCmd=preUploadSpecial">继续导入</a></p>
</body></html>
