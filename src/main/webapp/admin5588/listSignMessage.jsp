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
	int medalId = n(request.getAttribute("MedalId"));
	int state = request.getAttribute("State") == null ? 9 : n(request.getAttribute("State"));
	String searchName = s(request.getAttribute("SearchName"));
	Collection beans = (Collection) request.getAttribute("ActionMessageBeans");
	Collection medals = (Collection) request.getAttribute("ActionReadMedalBeans");
%>
<html><head><title>签到留言</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>签到留言</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="remark.do?actionCmd=list">活动评论</a> | <a href="remark.do?actionCmd=listBookReview">读后感图片</a> | <a href="remark.do?actionCmd=listUploadAttach">活动附件</a> |
<a href="remark.do?actionCmd=listReadMedal">读者奖章</a> | <a href="remark.do?actionCmd=listMessage">留言</a> | <a href="remark.do?actionCmd=listSignMessage">签到留言</a> | <a href="remark.do?actionCmd=reportSignMessage">签到留言统计</a></p>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listSignMessage">
读者奖章 <select name="medalId"><option value="0">全部</option><%
	if (medals != null) for (Iterator it = medals.iterator(); it.hasNext(); ) { ActionReadMedalBean m = (ActionReadMedalBean) it.next();
%><option value="<%= m.getId() %>"<%= sel(m.getId() == medalId) %>><%= s(m.getName()) %></option><% } %></select>
时间 <input name="startTime" value="<%= s(request.getAttribute("StartTime")) %>"> 至 <input name="endTime" value="<%= s(request.getAttribute("EndTime")) %>"> (yyyy-MM-dd HH:mm:ss)
<br>
状态 <select name="state"><option value="9">全部</option><option value="0"<%= sel(state == 0) %>>0</option><option value="1"<%= sel(state == 1) %>>1 已审核</option></select>
<input type="checkbox" name="isRecruit" value="1"<%= n(request.getAttribute("IsRecruit")) == 1 ? " checked" : "" %>>仅 isRecruit
馆 libraryId <input name="libraryId" size="8" value="<%= s(request.getAttribute("LibraryId")) %>">
<select name="searchName"><option value="rdid">读者证号</option><option value="content"<%= sel(searchName.equals("content")) %>>内容</option></select>
<input name="searchKey" value="<%= s(request.getAttribute("SearchKey")) %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条
</form>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="expSignMessage">
<input type="hidden" name="medalId" value="<%= medalId %>">
<input type="hidden" name="isRecruit" value="<%= n(request.getAttribute("IsRecruit")) %>">
<input type="hidden" name="startTime" value="<%= s(request.getAttribute("StartTime")) %>">
<input type="hidden" name="endTime" value="<%= s(request.getAttribute("EndTime")) %>">
<input type="hidden" name="libraryId" value="<%= s(request.getAttribute("LibraryId")) %>">
<input type="hidden" name="searchName" value="<%= searchName %>">
<input type="hidden" name="searchKey" value="<%= s(request.getAttribute("SearchKey")) %>">
<input type="submit" value="导出签到留言">
</form>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listSignMessage">
<input type="hidden" name="medalId" value="<%= medalId %>">
<table border="1">
<tr><th>选择</th><th>ID</th><th>读者</th><th>馆</th><th>内容</th><th>图片</th><th>状态</th><th>时间</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			ActionMessageBean b = (ActionMessageBean) it.next();
%>
<tr><td><input type="checkbox" name="ids" value="<%= b.getId() %>"></td><td><%= b.getId() %></td><td><%= s(b.getRdid()) %> <%= s(b.getRdname()) %></td><td><%= s(b.getLibraryId()) %></td>
<td><%= s(b.getContent()) %></td><td><% if (s(b.getPicFileName()).length() != 0) { %><a href="remark.do?actionCmd=viewWeixinImage&amp;fileName=<%= s(b.getPicFileName()) %>">图片</a><% } %></td>
<td><%= b.getState() %></td><td><%= t(b.getCreateTime()) %></td></tr>
<%
		}
	}
%>
</table>
<button type="submit" name="cmd" value="auditing">审核选中</button>
<button type="submit" name="cmd" value="cancel">撤消审核选中</button>
<button type="submit" name="cmd" value="delete">删除选中</button>
</form>
</body></html>
