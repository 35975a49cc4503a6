<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
int n(Object o) { return o == null ? 0 : ((Integer) o).intValue(); }
String sel(boolean b) { return b ? " selected" : ""; }
String catOptions(Object parents, Object children, int selected) {
	StringBuilder sb = new StringBuilder();
	if (parents == null) return "";
	for (Iterator it = ((Collection) parents).iterator(); it.hasNext(); ) {
		IntegralActCategoryBean p = (IntegralActCategoryBean) it.next();
		sb.append("<option value=\"").append(p.getId()).append("\"").append(sel(p.getId() == selected)).append(">").append(s(p.getName())).append("</option>");
		if (children == null) continue;
		for (Iterator ci = ((Collection) children).iterator(); ci.hasNext(); ) {
			IntegralActCategoryBean c = (IntegralActCategoryBean) ci.next();
			if (c.getPId() == p.getId()) {
				sb.append("<option value=\"").append(c.getId()).append("\"").append(sel(c.getId() == selected)).append(">-- ").append(s(c.getName())).append("</option>");
			}
		}
	}
	return sb.toString();
}
String specialOptions(Object beans, int selected) {
	StringBuilder sb = new StringBuilder();
	if (beans == null) return "";
	for (Iterator it = ((Collection) beans).iterator(); it.hasNext(); ) {
		IntegralActSpecialBean b = (IntegralActSpecialBean) it.next();
		sb.append("<option value=\"").append(b.getId()).append("\"").append(sel(b.getId() == selected)).append(">").append(b.getId()).append(" ").append(s(b.getName())).append("</option>");
	}
	return sb.toString();
}
%>
<%
	int offset = n(request.getAttribute("Offset"));
	int rows = request.getAttribute("Rows") == null ? 20 : n(request.getAttribute("Rows"));
	int totalBeans = n(request.getAttribute("TotalBeans"));
	int specialId = n(request.getAttribute("SpecialId"));
	String rdid = s(request.getAttribute("Rdid"));
	ReaderBean reader = (ReaderBean) request.getAttribute("ReaderBean");
	IntegralActSpecialBean special = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	Collection beans = (Collection) request.getAttribute("ActionBookReviewBeans");
%>
<html><head><title>读后感图片</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>读后感图片</h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="remark.do?actionCmd=list">活动评论</a> | <a href="remark.do?actionCmd=listBookReview">读后感图片</a> | <a href="remark.do?actionCmd=listUploadAttach">活动附件</a> |
<a href="remark.do?actionCmd=listReadMedal">读者奖章</a> | <a href="remark.do?actionCmd=listMessage">留言</a> | <a href="remark.do?actionCmd=listSignMessage">签到留言</a> | <a href="remark.do?actionCmd=reportSignMessage">签到留言统计</a></p>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listBookReview">
<input type="hidden" name="isSearch" value="1">
类别 <select name="categoryId"><option value="0">全部</option><%= catOptions(request.getAttribute("ParentCategoryBeans"), request.getAttribute("ChildCategoryBeans"), n(request.getAttribute("CategoryId"))) %></select>
活动创建日期 <input name="actStartDate" size="10" value="<%= s(request.getAttribute("ActStartDate")) %>"> 至 <input name="actEndDate" size="10" value="<%= s(request.getAttribute("ActEndDate")) %>"> (yyyy-MM-dd)
活动 <select name="specialId"><option value="0"></option><%= specialOptions(request.getAttribute("SpecialBeans"), specialId) %></select>
<br>
读者证号 <input name="rdid" value="<%= rdid %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
<% if (offset > 0) { %><button type="submit" name="offset" value="<%= Math.max(0, offset - rows) %>">上一页</button><% } %>
<% if (offset + rows < totalBeans) { %><button type="submit" name="offset" value="<%= offset + rows %>">下一页</button><% } %>
共 <%= totalBeans %> 条
</form>
<% if (reader != null) { %>
<p>读者：<%= s(reader.getRdid()) %> <%= s(reader.getRdname()) %> <%= s(reader.getRdloginid()) %></p>
<% } %>
<% if (special != null && rdid.length() != 0) { %>
<p>为读者 <%= rdid %> 上传到活动“<%= s(special.getName()) %>”<%= n(request.getAttribute("IsCanUpload")) == 1 ? "" : "（IsCanUpload=0）" %>：先 <a href="remark.do?actionCmd=preUploadBookReviewPic&amp;currentRdid=<%= rdid %>" target="_blank">上传图片</a>，再把返回的文件名填入下面保存。</p>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listBookReview">
<input type="hidden" name="cmd" value="save">
<input type="hidden" name="specialId" value="<%= specialId %>">
<input type="hidden" name="currentRdid" value="<%= rdid %>">
<input type="hidden" name="rdid" value="<%= rdid %>">
文件名 <input name="uploadPic" size="40">
<input type="submit" value="保存">
</form>
<% } %>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listBookReview">
<input type="hidden" name="cmd" value="batchDelete">
<input type="hidden" name="specialId" value="<%= specialId %>">
<table border="1">
<tr><th>选择</th><th>ID</th><th>读者</th><th>标题</th><th>图片</th><th>上传人</th><th>时间</th><th>操作</th></tr>
<%
	if (beans != null) {
		for (Iterator it = beans.iterator(); it.hasNext(); ) {
			ActionBookReviewBean b = (ActionBookReviewBean) it.next();
%>
<tr><td><input type="checkbox" name="ids" value="<%= b.getId() %>"></td><td><%= b.getId() %></td><td><%= s(b.getRdid()) %> <%= s(b.getRdname()) %> <%= s(b.getMobile()) %></td><td><%= s(b.getTitle()) %></td><td><a href="../presentpic/<%= s(b.getBookPic()) %>" target="_blank"><%= s(b.getBookPic()) %></a></td><td><%= s(b.getCreateMember()) %></td><td><%= t(b.getCreateTime()) %></td><td><a href="remark.do?actionCmd=viewBookReview&amp;id=<%= b.getId() %>">查看</a></td></tr>
<%
		}
	}
%>
</table>
<input type="submit" value="删除选中">
</form>
</body></html>
