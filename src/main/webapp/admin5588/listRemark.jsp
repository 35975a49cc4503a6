<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
int n(Object o) { return o == null ? 0 : ((Integer) o).intValue(); }
String sel(boolean b) { return b ? " selected" : ""; }
%>
<html><head><title>活动评论管理</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>活动评论管理</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="remark.do?actionCmd=list">活动评论</a> | <a href="remark.do?actionCmd=listBookReview">读后感图片</a> | <a href="remark.do?actionCmd=listUploadAttach">活动附件</a> |
<a href="remark.do?actionCmd=listReadMedal">读者奖章</a> | <a href="remark.do?actionCmd=listMessage">留言</a> | <a href="remark.do?actionCmd=listSignMessage">签到留言</a> | <a href="remark.do?actionCmd=reportSignMessage">签到留言统计</a></p>
</body></html>
