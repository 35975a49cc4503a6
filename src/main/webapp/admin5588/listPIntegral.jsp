<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%! String s(Object o) { return o == null ? "" : o.toString(); } %>
<html><head><title>积分规则</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3>各分馆积分规则</h3>
<p><a href="pIntegral.do?actionCmd=prepareAdd">添加分馆积分规则</a> | <a href="pIntegral.do?actionCmd=editCurrent">本馆积分规则</a> | <a href="pIntegral.do?actionCmd=listIntegralRank">积分头衔</a></p>
<p><%= s(request.getAttribute("Message")) %></p>
<%
	Map libNames = new HashMap();
	Collection libs = (Collection) request.getAttribute("PLibcodeBeans");
	for (Iterator it = libs == null ? new ArrayList().iterator() : libs.iterator(); it.hasNext(); ) {
		PLibcodeBean lib = (PLibcodeBean) it.next();
		libNames.put(lib.getLibcode(), lib.getName());
	}
	Collection beans = (Collection) request.getAttribute("PIntegralBeans");
%>
<form action="pIntegral.do" method="post" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="list">
<input type="hidden" name="cmd" value="update">
<table border="1">
<tr><th>分馆代码</th><th>分馆</th><th>状态</th><th>原始积分</th><th>借书加分</th><th>超期扣分</th><th>首页显示(1是0否)</th><th>显示顺序</th><th>操作</th></tr>
<% for (Iterator it = beans == null ? new ArrayList().iterator() : beans.iterator(); it.hasNext(); ) { PIntegralBean bean = (PIntegralBean) it.next(); %>
<tr><td><%= s(bean.getLibcode()) %><input type="hidden" name="ids" value="<%= s(bean.getLibcode()) %>"></td><td><%= s(libNames.get(bean.getLibcode())) %></td>
<td><%= bean.getState() %></td><td><%= bean.getOriginalScores() %></td><td><%= bean.getLoanScores() %></td><td><%= bean.getOverdueScores() %></td>
<td><input type="text" name="isHomeShow" size="2" value="<%= bean.getIsHomeShow() %>"></td><td><input type="text" name="homeShowOrder" size="3" value="<%= bean.getHomeShowOrder() %>"></td>
<td><a href="pIntegral.do?actionCmd=edit&amp;libcode=<%= s(bean.getLibcode()) %>">修改</a>
 <a href="pIntegral.do?actionCmd=list&amp;cmd=delete&amp;libcode=<%= s(bean.getLibcode()) %>">删除</a></td></tr>
<% } %>
</table>
<p><input type="submit" value="保存首页显示和顺序"></p>
</form>
</body></html>
