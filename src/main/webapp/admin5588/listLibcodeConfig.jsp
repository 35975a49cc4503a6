<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
%>
<%
	Collection pLibcodeBeans = (Collection) request.getAttribute("PLibcodeBeans");
	Collection configBeans = (Collection) request.getAttribute("ActionLibcodeConfigBeans");
	Map libcodeNames = new HashMap();
	if (pLibcodeBeans != null) for (Iterator it = pLibcodeBeans.iterator(); it.hasNext();) {
		PLibcodeBean libcodeBean = (PLibcodeBean) it.next();
		libcodeNames.put(libcodeBean.getLibcode(), libcodeBean.getName());
	}
	Set configured = new HashSet();
	if (configBeans != null) for (Iterator it = configBeans.iterator(); it.hasNext();) {
		configured.add(((ActionLibcodeConfigBean) it.next()).getLibcode());
	}
%>
<html><head><title>分馆设置</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="prize.do">系统设置</a></p>
<h3>使用活动模块的分馆</h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="prize.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listLibcodeConfig">
<table border="1">
<tr><th>删除</th><th>馆代码</th><th>馆名</th><th>首页显示</th><th>顺序</th></tr>
<% if (configBeans != null) for (Iterator it = configBeans.iterator(); it.hasNext();) { ActionLibcodeConfigBean bean = (ActionLibcodeConfigBean) it.next(); %>
<tr><td><input type="checkbox" name="deleteId" value="<%= blank(bean.getLibcode()) %>"></td><td><%= blank(bean.getLibcode()) %><input type="hidden" name="ids" value="<%= blank(bean.getLibcode()) %>"></td>
<td><%= blank(libcodeNames.get(bean.getLibcode())) %></td><td><%= bean.getIsHomeShow() %></td><td><input name="showOrder" size="4" value="<%= bean.getShowOrder() %>"></td></tr>
<% } %>
</table>
<button type="submit" name="cmd" value="update">保存顺序</button>
<button type="submit" name="cmd" value="delete">删除所选</button>
</form>
<h4>添加分馆</h4>
<form method="post" action="prize.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="listLibcodeConfig">
<input type="hidden" name="cmd" value="add">
<% if (pLibcodeBeans != null) for (Iterator it = pLibcodeBeans.iterator(); it.hasNext();) { PLibcodeBean libcodeBean = (PLibcodeBean) it.next(); if (configured.contains(libcodeBean.getLibcode())) continue; %>
<input type="checkbox" name="addId" value="<%= blank(libcodeBean.getLibcode()) %>"><%= blank(libcodeBean.getLibcode()) %> <%= blank(libcodeBean.getName()) %><br>
<% } %>
<input type="submit" value="添加所选">
</form>
</body></html>
