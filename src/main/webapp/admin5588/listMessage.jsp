<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
int n(Object o) { return o == null ? 0 : ((Integer) o).intValue(); }
String sel(boolean b) { return b ? " selected" : ""; }
%>
<%
	int offset = n(request.getAttribute("offset"));
	int rows = request.getAttribute("Rows") == null ? 20 : n(request.getAttribute("Rows"));
	int totalBeans = n(request.getAttribute("TotalBeans"));
	String searchName = s(request.getAttribute("SearchName"));
	Collection beans = (Collection) request.getAttribute("ActionMessageBeans");
%>
<html><head><title>留言管理</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>留言管理</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="remark.do?actionCmd=list">活动评论</a> | <a href="remark.do?actionCmd=listBookReview">读后感图片</a> | <a href="remark.do?actionCmd=listUploadAttach">活动附件</a> |
<a href="remark.do?actionCmd=listReadMedal">读者奖章</a> | <a href="remark.do?actionCmd=listMessage">留言</a> | <a href="remark.do?actionCmd=listSignMessage">签到留言</a> | <a href="remark.do?actionCmd=reportSignMessage">签到留言统计</a></p>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listMessage">
时间 <input name="startTime" value="<%= s(request.getAttribute("StartTime")) %>"> 至 <input name="endTime" value="<%= s(request.getAttribute("EndTime")) %>"> (yyyy-MM-dd HH:mm:ss)
<select name="searchName"><option value="rdid">读者证号</option><option value="createMember"<%= sel(searchName.equals("createMember")) %>>创建人</option><option value="content"<%= sel(searchName.equals("content")) %>>内容</option></select>
<input name="searchKey" value="<%= s(request.getAttribute("SearchKey")) %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条
</form>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listMessage">
<input type="hidden" name="cmd" value="delete">
<table border="1">
<tr><th>选择</th><th>ID</th><th>读者</th><th>内容</th><th>图片/视频</th><th>状态</th><th>时间</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			ActionMessageBean b = (ActionMessageBean) it.next();
%>
<tr><td><input type="checkbox" name="ids" value="<%= b.getId() %>"></td><td><%= b.getId() %></td><td><%= s(b.getRdid()) %> <%= s(b.getRdname()) %></td><td><%= s(b.getContent()) %></td>
<td><% if (s(b.getPicFileName()).length() != 0) { %><a href="remark.do?actionCmd=viewWeixinImage&amp;fileName=<%= s(b.getPicFileName()) %>">图片</a><% } %> <%= s(b.getVideoFileName()) %></td>
<td><%= b.getState() %></td><td><%= t(b.getCreateTime()) %></td></tr>
<%
		}
	}
%>
</table>
<input type="submit" value="删除选中">
</form>
</body></html>
