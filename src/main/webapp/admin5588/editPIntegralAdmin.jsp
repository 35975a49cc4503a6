<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>积分规则</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<%
	PIntegralBean bean = (PIntegralBean) request.getAttribute("PIntegralBean");
	Collection libs = (Collection) request.getAttribute("PLibcodeBeans");
	String libcode = bean == null ? "" : s(bean.getLibcode());
%>
<h3><%= bean == null ? "添加分馆积分规则" : "修改分馆积分规则" %></h3>
<p><a href="pIntegral.do?actionCmd=list">积分规则列表</a></p>
<p><%= s(request.getAttribute("Message")) %></p>
<form action="pIntegral.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="<%= bean == null ? "add" : "update" %>">
<p>分馆 <select name="libcode">
<% for (Iterator it = libs == null ? new ArrayList().iterator() : libs.iterator(); it.hasNext(); ) { PLibcodeBean lib = (PLibcodeBean) it.next(); %>
<option value="<%= s(lib.getLibcode()) %>"<%= libcode.equals(lib.getLibcode()) ? " selected" : "" %>><%= s(lib.getLibcode()) %> <%= s(lib.getName()) %></option>
<% } %>
</select></p>
<p>状态 <input type="text" name="state" value="<%= bean == null ? 0 : bean.getState() %>"></p>
<p>原始积分 <input type="text" name="originalScores" value="<%= bean == null ? 0 : bean.getOriginalScores() %>"></p>
<p>解冻原始积分 <input type="text" name="unlockOriginalScores" value="<%= bean == null ? 0 : bean.getUnlockOriginalScores() %>"></p>
<p>冻结积分 <input type="text" name="freezeScores" value="<%= bean == null ? 0 : bean.getFreezeScores() %>"></p>
<p>冻结期限积分 <input type="text" name="freezeDaysScores" value="<%= bean == null ? 0 : bean.getFreezeDaysScores() %>"></p>
<p>冻结期限（天） <input type="text" name="freezeDays" value="<%= bean == null ? 0 : bean.getFreezeDays() %>"></p>
<p>借书加分 <input type="text" name="loanScores" value="<%= bean == null ? 0 : bean.getLoanScores() %>"></p>
<p>借书加分限制 <input type="text" name="loanLimitScores" value="<%= bean == null ? 0 : bean.getLoanLimitScores() %>"></p>
<p>借书加分类型 <input type="text" name="loanAddScoresType" value="<%= bean == null ? 0 : bean.getLoanAddScoresType() %>"></p>
<p>超期扣分 <input type="text" name="overdueScores" value="<%= bean == null ? 0 : bean.getOverdueScores() %>"></p>
<p>超期扣分限制 <input type="text" name="overdueLimitScores" value="<%= bean == null ? 0 : bean.getOverdueLimitScores() %>"></p>
<p>丢失扣分 <input type="text" name="lostScores" value="<%= bean == null ? 0 : bean.getLostScores() %>"></p>
<p>损坏扣分 <input type="text" name="damageScores" value="<%= bean == null ? 0 : bean.getDamageScores() %>"></p>
<p><input type="submit" value="保存"></p>
</form>
</body></html>
