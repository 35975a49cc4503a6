<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection volunteerBeans = (Collection) request.getAttribute("ActionVolunteerBeans");
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	int queryRdstate = number(request.getAttribute("QueryRdstate"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String pageUrl = "tmpReader.do?actionCmd=listVolunteer&queryRdstate=" + queryRdstate
		+ "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
%>
<html><head><title>志愿者申请</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="tmpReader.do?actionCmd=list">临时读者</a> | <a href="tmpReader.do?actionCmd=listVolunteer">志愿者申请</a> | <a href="tmpReader.do?actionCmd=listWeixin">微信绑定读者</a></p>
<h3>志愿者申请</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="tmpReader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listVolunteer">
审核状态：<select name="queryRdstate"><option value="9"<%= selected(queryRdstate == 9) %>>全部</option><option value="0"<%= selected(queryRdstate == 0) %>>未审核</option><option value="1"<%= selected(queryRdstate == 1) %>>已审核</option></select>
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>证号</option><option value="rdname"<%= selected(searchName.equals("rdname")) %>>姓名</option><option value="rdloginid"<%= selected(searchName.equals("rdloginid")) %>>手机号</option><option value="rdcertify"<%= selected(searchName.equals("rdcertify")) %>>身份证号</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<form method="post" action="tmpReader.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listVolunteer">
<input type="hidden" name="queryRdstate" value="<%= queryRdstate %>">
<input type="hidden" name="rows" value="<%= rows %>">
<input type="hidden" name="offset" value="<%= offset %>">
<table border="1">
<tr><th>选择</th><th>证号</th><th>姓名</th><th>性别</th><th>年龄</th><th>手机号</th><th>身份证号</th><th>单位</th><th>服务组</th><th>兴趣</th><th>经历</th><th>申请时间</th><th>状态</th></tr>
<% if (volunteerBeans != null) for (Iterator it = volunteerBeans.iterator(); it.hasNext();) { ActionVolunteerBean volunteerBean = (ActionVolunteerBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= blank(volunteerBean.getRdid()) %>"></td><td><%= blank(volunteerBean.getRdid()) %></td><td><%= blank(volunteerBean.getRdname()) %></td>
<td><%= volunteerBean.getRdsex() == 1 ? "男" : "女" %></td><td><%= volunteerBean.getRdAge() %></td><td><%= blank(volunteerBean.getMobile()) %></td><td><%= blank(volunteerBean.getRdcertify()) %></td>
<td><%= blank(volunteerBean.getUnit()) %></td><td><%= blank(volunteerBean.getGroupName()) %></td><td><%= blank(volunteerBean.getInterest()) %></td><td><%= blank(volunteerBean.getRecord()) %></td>
<td><%= blank(volunteerBean.getCreateTime()) %></td><td><%= volunteerBean.getState() == 1 ? "已审核" : "未审核" %></td></tr>
<% } %>
</table>
<button type="submit" name="cmd" value="auditing">审核所选</button>
<button type="submit" name="cmd" value="cancel">撤消审核</button>
<button type="submit" name="cmd" value="delete">删除所选</button>
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
