<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static String checked(boolean is) { return is ? " checked" : ""; }
%>
<%
	ActionBadCreditRuleBean rule = (ActionBadCreditRuleBean) request.getAttribute("ActionBadCreditRuleBean");
	if (rule == null) {
		rule = new ActionBadCreditRuleBean();
	}
	Collection parentCategoryBeans = (Collection) request.getAttribute("ParentCategoryBeans");
	Collection childCategoryBeans = (Collection) request.getAttribute("ChildCategoryBeans");
	Map parentNames = new HashMap();
	if (parentCategoryBeans != null) for (Iterator it = parentCategoryBeans.iterator(); it.hasNext();) {
		IntegralActCategoryBean parent = (IntegralActCategoryBean) it.next();
		parentNames.put(Integer.valueOf(parent.getId()), parent.getName());
	}
%>
<html><head><title>不良信用规则</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionCredit.do?actionCmd=list">信用管理</a></p>
<h3>不良信用规则设置</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionCredit.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="updateBadCreditRule">
<p>每年迟到次数：<input name="yearLaterNum" size="4" value="<%= rule.getYearLaterNum() %>">
请假次数：<input name="yearLeaveNum" size="4" value="<%= rule.getYearLeaveNum() %>">
缺席次数：<input name="yearNonArrivalNum" size="4" value="<%= rule.getYearNonArrivalNum() %>">
早退次数：<input name="yearLeaveEarlyNum" size="4" value="<%= rule.getYearLeaveEarlyNum() %>">
扣分：<input name="yearDeductScore" size="4" value="<%= rule.getYearDeductScore() %>"></p>
<p>按分类：<input type="radio" name="isCategory" value="1"<%= checked(rule.getIsCategory() == 1) %>>是 <input type="radio" name="isCategory" value="0"<%= checked(rule.getIsCategory() != 1) %>>否
状态：<input type="radio" name="state" value="1"<%= checked(rule.getState() == 1) %>>启用 <input type="radio" name="state" value="0"<%= checked(rule.getState() != 1) %>>停用</p>
<table border="1">
<tr><th>父类</th><th>分类</th><th>迟到次数</th><th>请假次数</th><th>缺席次数</th><th>早退次数</th></tr>
<% if (childCategoryBeans != null) for (Iterator it = childCategoryBeans.iterator(); it.hasNext();) { IntegralActCategoryBean category = (IntegralActCategoryBean) it.next(); int id = category.getId(); %>
<tr><td><%= blank(parentNames.get(Integer.valueOf(category.getPId()))) %></td><td><%= blank(category.getName()) %></td>
<td><input name="yearLaterNum_<%= id %>" size="4" value="<%= category.getYearLaterNum() %>"></td>
<td><input name="yearLeaveNum_<%= id %>" size="4" value="<%= category.getYearLeaveNum() %>"></td>
<td><input name="yearNonArrivalNum_<%= id %>" size="4" value="<%= category.getYearNonArrivalNum() %>"></td>
<td><input name="yearLeaveEarlyNum_<%= id %>" size="4" value="<%= category.getYearLeaveEarlyNum() %>"></td></tr>
<% } %>
</table>
<input type="submit" value="保存">
</form>
</body></html>
