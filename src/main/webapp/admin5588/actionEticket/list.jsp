<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String url(Object value) { try { return java.net.URLEncoder.encode(blank(value), "UTF-8"); } catch (Exception e) { return ""; } }
	static String selected(boolean is) { return is ? " selected" : ""; }
%>
<%
	Collection specialBeans = (Collection) request.getAttribute("IntegralActSpecialBeans");
	Collection beans = (Collection) request.getAttribute("ActionEticketBeans");
	Collection parentCategoryBeans = (Collection) request.getAttribute("ParentCategoryBeans");
	Collection childCategoryBeans = (Collection) request.getAttribute("ChildCategoryBeans");
	int categoryId = number(request.getAttribute("CategoryId"));
	int specialActType = number(request.getAttribute("SpecialActType"));
	int specialId = number(request.getAttribute("SpecialId"));
	int offset = number(request.getAttribute("offset"));
	int rows = number(request.getAttribute("Rows"));
	int totalBeans = number(request.getAttribute("TotalBeans"));
	String createStartDate = blank(request.getAttribute("CreateStartDate"));
	String createEndDate = blank(request.getAttribute("CreateEndDate"));
	String searchName = blank(request.getAttribute("SearchName"));
	String searchKey = blank(request.getAttribute("SearchKey"));
	String query = "categoryId=" + categoryId + "&specialActType=" + specialActType + "&specialId=" + specialId
		+ "&createStartDate=" + url(createStartDate) + "&createEndDate=" + url(createEndDate)
		+ "&searchName=" + url(searchName) + "&searchKey=" + url(searchKey) + "&rows=" + rows;
	String pageUrl = "actionEticket.do?actionCmd=list&" + query;
	List categories = new ArrayList();
	if (parentCategoryBeans != null) categories.addAll(parentCategoryBeans);
	if (childCategoryBeans != null) categories.addAll(childCategoryBeans);
%>
<html><head><title>电子票</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionEticket.do?actionCmd=listActionSendSms">短信发送记录</a> | <a href="actionEticket.do?actionCmd=listActionSendWeixin">微信发送记录</a></p>
<h3>活动电子票</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionEticket.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
分类：<select name="categoryId"><option value="0">全部</option>
<% for (Iterator it = categories.iterator(); it.hasNext();) { IntegralActCategoryBean category = (IntegralActCategoryBean) it.next(); %>
<option value="<%= category.getId() %>"<%= selected(category.getId() == categoryId) %>><%= category.getPId() == 0 ? "" : "-- " %><%= blank(category.getName()) %></option>
<% } %></select>
活动类型：<input name="specialActType" size="2" value="<%= specialActType %>">（9=全部）
创建日期：<input name="createStartDate" size="10" value="<%= createStartDate %>"> 至 <input name="createEndDate" size="10" value="<%= createEndDate %>">
<br>活动：<select name="specialId"><option value="0">默认</option>
<% if (specialBeans != null) for (Iterator it = specialBeans.iterator(); it.hasNext();) { IntegralActSpecialBean special = (IntegralActSpecialBean) it.next(); %>
<option value="<%= special.getId() %>"<%= selected(special.getId() == specialId) %>><%= special.getId() %> <%= blank(special.getName()) %></option>
<% } %></select>
<select name="searchName"><option value="rdid"<%= selected(searchName.equals("rdid")) %>>证号</option><option value="mobile"<%= selected(searchName.equals("mobile")) %>>手机</option><option value="ticket_number_code"<%= selected(searchName.equals("ticket_number_code")) %>>座位号</option></select>
<input name="searchKey" value="<%= searchKey %>">
每页 <input name="rows" size="3" value="<%= rows %>">
<input type="submit" value="查询">
</form>
<p>当前活动：<%= specialId %>，报名人数限制：<%= number(request.getAttribute("EnterForNumber")) %></p>
<form method="post" action="actionEticket.do?<%= query %>" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
<input type="hidden" name="cmd" value="createEticket">
生成电子票数量：<input name="eticketNumber" size="5" value="<%= number(request.getAttribute("EnterForNumber")) %>">
<input type="submit" value="生成">
</form>
<form method="post" action="actionEticket.do?<%= query %>" accept-charset="GBK">
<input type="hidden" name="cmd" value="deleteBatch">
<table border="1">
<tr><th>选择</th><th>座位号</th><th>证号</th><th>手机</th><th>保留</th><th>短信已发</th><th>发送时间</th><th>操作</th></tr>
<% if (beans != null) for (Iterator it = beans.iterator(); it.hasNext();) { ActionEticketBean bean = (ActionEticketBean) it.next(); %>
<tr><td><input type="checkbox" name="ids" value="<%= bean.getId() %>"></td><td><%= blank(bean.getTicketNumberCode()) %></td><td><%= blank(bean.getRdid()) %></td>
<td><%= blank(bean.getMobile()) %></td><td><%= bean.getIsKeep() %></td><td><%= bean.getIsSmsSend() %></td><td><%= blank(bean.getSmsSendTime()) %></td>
<td><a href="actionEticket.do?actionCmd=edit&id=<%= bean.getId() %>">修改</a>
<a href="<%= pageUrl %>&offset=<%= offset %>&cmd=delete&id=<%= bean.getId() %>">删除</a></td></tr>
<% } %>
</table>
<button type="submit" name="actionCmd" value="list">删除所选</button>
<button type="submit" name="actionCmd" value="sendEticketSms">短信发送所选电子票</button>
</form>
<p>共 <%= totalBeans %> 条
<% if (offset > 0) { %><a href="<%= pageUrl %>&offset=<%= Math.max(0, offset - rows) %>">上一页</a><% } %>
<% if (offset + rows < totalBeans) { %><a href="<%= pageUrl %>&offset=<%= offset + rows %>">下一页</a><% } %></p>
</body></html>
