<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
int n(Object o) { return o == null ? 0 : ((Integer) o).intValue(); }
String sel(boolean b) { return b ? " selected" : ""; }
%>
<% Collection beans = (Collection) request.getAttribute("StatCategoryBeans"); %>
<html><head><title>签到留言统计</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>签到留言统计</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="remark.do?actionCmd=list">活动评论</a> | <a href="remark.do?actionCmd=listBookReview">读后感图片</a> | <a href="remark.do?actionCmd=listUploadAttach">活动附件</a> |
<a href="remark.do?actionCmd=listReadMedal">读者奖章</a> | <a href="remark.do?actionCmd=listMessage">留言</a> | <a href="remark.do?actionCmd=listSignMessage">签到留言</a> | <a href="remark.do?actionCmd=reportSignMessage">签到留言统计</a></p>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="reportSignMessage">
读者奖章ID <input name="medalId" size="4" value="0">
时间 <input name="startTime" value="<%= s(request.getAttribute("StartTime")) %>"> 至 <input name="endTime" value="<%= s(request.getAttribute("EndTime")) %>"> (yyyy-MM-dd HH:mm:ss)
馆 libraryId <input name="libraryId" size="8">
<input type="checkbox" name="isRecruit" value="1">仅 isRecruit
<select name="searchName"><option value="rdid">读者证号</option><option value="content">内容</option></select> <input name="searchKey">
<input type="submit" value="统计">
</form>
<table border="1">
<tr><th>名称</th><th>数量</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			StatCategoryBean b = (StatCategoryBean) it.next();
%><tr><td><%= s(b.getName()) %></td><td><%= b.getNumber() %></td></tr>
<%
		}
	}
%>
</table>
</body></html>
