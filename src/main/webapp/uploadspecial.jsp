<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static String yesNo(String name) {
		return "<input type=\"radio\" name=\"" + name + "\" value=\"1\">是 <input type=\"radio\" name=\"" + name + "\" value=\"0\" checked>否";
	}
%>
<%
	Collection parentCategoryBeans = (Collection) request.getAttribute("ParentCategoryBeans");
	Collection childCategoryBeans = (Collection) request.getAttribute("ChildCategoryBeans");
%>
<html><head><title>导入活动</title></head><body>
<h3>导入活动：上传结果</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<% if ("1".equals(blank(request.getAttribute("IsUploadSuccess")))) { %>
<form method="post" action="admin5588/special.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="loadSpecial">
<input type="hidden" name="fileName" value="<%= blank(request.getAttribute("FileName")) %>">
<table border="1">
<tr><td>文件</td><td><%= blank(request.getAttribute("FileName")) %></td></tr>
<tr><td>分类</td><td><select name="categoryId">
<% if (parentCategoryBeans != null) for (Iterator it = parentCategoryBeans.iterator(); it.hasNext();) { IntegralActCategoryBean parent = (IntegralActCategoryBean) it.next(); %>
<option value="<%= parent.getId() %>"><%= blank(parent.getName()) %></option>
<% if (childCategoryBeans != null) for (Iterator it2 = childCategoryBeans.iterator(); it2.hasNext();) { IntegralActCategoryBean child = (IntegralActCategoryBean) it2.next(); if (child.getPId() != parent.getId()) continue; %>
<option value="<%= child.getId() %>">-- <%= blank(child.getName()) %></option>
<% } } %></select></td></tr>
<tr><td>活动类型</td><td><input name="actType" size="4" value="0"></td></tr>
<tr><td>状态</td><td><input name="state" size="4" value="0"></td></tr>
<tr><td>积分类型</td><td><input type="radio" name="scoreType" value="1" checked>加分 <input type="radio" name="scoreType" value="0">扣分　积分：<input name="actScores" size="4" value="0"></td></tr>
<tr><td>发布类型</td><td><input name="publishType" size="4" value="0"></td></tr>
<tr><td>需要审核</td><td><%= yesNo("isNeedAuditing") %></td></tr>
<tr><td>无需签到</td><td><%= yesNo("isNotSign") %></td></tr>
<tr><td>不计不良出勤</td><td><%= yesNo("isNotBadAttendance") %></td></tr>
<tr><td>创建时间（yyyy-MM-dd HH:mm:ss，空为当前）</td><td><input name="createTime"></td></tr>
<tr><td>报名时间（yyyy-MM-dd HH:mm:ss，空为按表格）</td><td><input name="enterForTime"></td></tr>
<tr><td>签到时间（yyyy-MM-dd HH:mm:ss，空为按表格）</td><td><input name="signActTime"></td></tr>
</table>
<input type="submit" value="导入活动">
</form>
<% } %>
</body></html>
