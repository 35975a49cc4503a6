<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection beans = (Collection) request.getAttribute("ActionPresentBeans");
	Collection categoryBeans = (Collection) request.getAttribute("PresentCategoryBeans");
	int categoryId = number(request.getAttribute("CategoryId"));
	int state = number(request.getAttribute("State"));
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String startDate = blank(request.getAttribute("StartDate"));
	String endDate = blank(request.getAttribute("EndDate"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String query = "categoryId=" + categoryId + "&state=" + state + "&startDate=" + url(startDate) + "&endDate=" + url(endDate)
		+ "&searchKey=" + url(searchKey) + "&rows=" + rows;
	String pageUrl = "actionPresent.do?actionCmd=list&" + query;
%>
<html><head><title>积分礼品</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionPresent.do?actionCmd=prepareAdd&categoryId=<%= categoryId %>">添加礼品</a> | <a href="actionPresent.do?actionCmd=prepareUpload">上传礼品图片</a> |
<a href="actionPresent.do?actionCmd=listExPresent">兑换记录</a> | <a href="actionPresent.do?actionCmd=listPresentReader">活动礼品领取登记</a> |
<a href="actionPresent.do?actionCmd=listActionSendSms">短信发送记录</a></p>
<h3>积分兑换礼品</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionPresent.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
分类：<select name="categoryId"><option value="0">全部</option>
<% if (categoryBeans != null) for (Iterator it = categoryBeans.iterator(); it.hasNext();) { PresentCategoryBean category = (PresentCategoryBean) it.next(); %>
<option value="<%= category.getId() %>"<%= selected(category.getId() == categoryId) %>><%= blank(category.getName()) %></option>
<% } %></select>
状态：<select name="state"><option value="9"<%= selected(state == 9) %>>全部</option><option value="1"<%= selected(state == 1) %>>发布</option><option value="0"<%= selected(state == 0) %>>未发布</option></select>
创建日期：<input name="startDate" size="10" value="<%= startDate %>"> 至 <input name="endDate" size="10" value="<%= endDate %>">
名称：<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<form method="post" action="actionPresent.do?<%= query %>" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
<input type="hidden" name="cmd" value="deleteBatch">
<table border="1">
<tr><th>选择</th><th>名称</th><th>图片</th><th>积分</th><th>库存</th><th>兑换开始</th><th>兑换截止</th><th>领取截止</th><th>状态</th><th>登记</th><th>领取</th><th>操作</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { ActionPresentBean bean = (ActionPresentBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= bean.getId() %>"></td><td><%= blank(bean.getTitle()) %></td><td><%= blank(bean.getImageFilename()) %></td>
<td><%= bean.getScore() %></td><td><%= bean.getInventoryNum() %></td><td><%= blank(bean.getExchangeStartDate()) %></td><td><%= blank(bean.getExchangeEndDate()) %></td>
<td><%= blank(bean.getReceiveEndDate()) %></td><td><%= bean.getState() %></td><td><%= bean.getRegisterNum() %></td><td><%= bean.getReceiveNum() %></td>
<td><a href="actionPresent.do?actionCmd=edit&id=<%= bean.getId() %>">修改</a>
<a href="<%= pageUrl %>&offset=<%= offset %>&cmd=delete&id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<input type="submit" value="删除所选">
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
