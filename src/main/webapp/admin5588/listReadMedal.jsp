<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
int n(Object o) { return o == null ? 0 : ((Integer) o).intValue(); }
String sel(boolean b) { return b ? " selected" : ""; }
%>
<%
	int offset = n(request.getAttribute("Offset"));
	int rows = request.getAttribute("Rows") == null ? 20 : n(request.getAttribute("Rows"));
	int totalBeans = n(request.getAttribute("TotalBeans"));
	Collection beans = (Collection) request.getAttribute("ActionReadMedalBeans");
%>
<html><head><title>读者奖章</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>读者奖章</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="remark.do?actionCmd=list">活动评论</a> | <a href="remark.do?actionCmd=listBookReview">读后感图片</a> | <a href="remark.do?actionCmd=listUploadAttach">活动附件</a> |
<a href="remark.do?actionCmd=listReadMedal">读者奖章</a> | <a href="remark.do?actionCmd=listMessage">留言</a> | <a href="remark.do?actionCmd=listSignMessage">签到留言</a> | <a href="remark.do?actionCmd=reportSignMessage">签到留言统计</a></p>
<p><a href="remark.do?actionCmd=preAddReadMedal">添加读者奖章</a></p>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listReadMedal">
<input type="hidden" name="searchName" value="<%= s(request.getAttribute("SearchName")) %>">
<input type="hidden" name="searchKey" value="<%= s(request.getAttribute("SearchKey")) %>">
<input type="hidden" name="startTime" value="<%= s(request.getAttribute("StartTime")) %>">
<input type="hidden" name="endTime" value="<%= s(request.getAttribute("EndTime")) %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="刷新">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条
</form>
<table border="1">
<tr><th>ID</th><th>名称</th><th>时间</th><th>等级</th><th>状态</th><th>操作</th><th>导出</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			ActionReadMedalBean b = (ActionReadMedalBean) it.next();
			int id = b.getId();
%>
<tr><td><%= id %></td><td><%= s(b.getName()) %></td><td><%= t(b.getStartTime()) %> ~ <%= t(b.getEndTime()) %></td>
<td><%= s(b.getGradeName1()) %>(<%= b.getGradeTimes1() %>) <%= s(b.getGradeName2()) %>(<%= b.getGradeTimes2() %>) <%= s(b.getGradeName3()) %>(<%= b.getGradeTimes3() %>)</td>
<td><%= b.getState() %></td>
<td><a href="remark.do?actionCmd=editReadMedal&amp;id=<%= id %>">修改</a>
<a href="remark.do?actionCmd=listReadMedal&amp;cmd=delete&amp;id=<%= id %>">删除</a>
<a href="remark.do?actionCmd=listSignMessage&amp;medalId=<%= id %>">签到留言</a></td>
<td><a href="remark.do?actionCmd=expReaderSignTimes&amp;id=<%= id %>">读者签到次数</a>
<a href="remark.do?actionCmd=expReaderSignScore&amp;id=<%= id %>">读者积分</a>
<a href="remark.do?actionCmd=expReaderMessageTimes&amp;id=<%= id %>">读者留言次数</a>
<a href="remark.do?actionCmd=expLibraryMessageTimes&amp;id=<%= id %>">图书馆留言次数</a>
<a href="remark.do?actionCmd=expLibrarySignTimes&amp;id=<%= id %>">图书馆签到次数</a>
<a href="remark.do?actionCmd=expMedalMessage&amp;id=<%= id %>">签到留言</a></td></tr>
<%
		}
	}
%>
</table>
</body></html>
