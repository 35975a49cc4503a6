<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.telrivo.db.*,com.telrivo.util.DateUtil,com.telrivo.util.TokenProcessor,java.util.*" %>
<%
	Object message = request.getAttribute("Message");
	ActionPresentBean bean = (ActionPresentBean) request.getAttribute("ActionPresentBean");
	Collection categoryBeans = (Collection) request.getAttribute("PresentCategoryBeans");
	if (categoryBeans == null) {
		categoryBeans = new ArrayList();
	}
	// The register command checks this form token (mb.viewpresent.TOKEN) when token validation is on
	TokenProcessor.getInstance().saveToken(request, "mb.viewpresent.TOKEN");
	String token = TokenProcessor.getInstance().getToken(request, "mb.viewpresent.TOKEN");
%>
<html>
<head><title>礼品详情</title></head>
<body>
<%@ include file="/mb/header.jsp" %>
<h3>礼品详情</h3>
<p><%= message == null ? "" : message %></p>
<% if (bean != null) { %>
<table border="1">
<tr><td>礼品</td><td><%= bean.getTitle() == null ? "" : bean.getTitle() %></td></tr>
<tr><td>类别</td><td><%
	for (Iterator it = categoryBeans.iterator(); it.hasNext(); ) {
		PresentCategoryBean categoryBean = (PresentCategoryBean) it.next();
		if (categoryBean.getId() == bean.getCategoryId()) {
%><%= categoryBean.getName() == null ? "" : categoryBean.getName() %><%
		}
	}
%></td></tr>
<tr><td>所需积分</td><td><%= bean.getScore() %></td></tr>
<tr><td>最低积分要求</td><td><%= bean.getCurMinScore() %></td></tr>
<tr><td>库存</td><td><%= bean.getInventoryNum() %></td></tr>
<tr><td>已登记 / 已领取</td><td><%= bean.getRegisterNum() %> / <%= bean.getReceiveNum() %></td></tr>
<tr><td>兑换时间</td><td><%= DateUtil.formatTime(bean.getExchangeStartDate()) %> ~ <%= DateUtil.formatTime(bean.getExchangeEndDate()) %></td></tr>
<tr><td>领取截止</td><td><%= DateUtil.formatTime(bean.getReceiveEndDate()) %></td></tr>
<tr><td>领取地点</td><td><%= bean.getReceiveSite() == null ? "" : bean.getReceiveSite() %></td></tr>
<tr><td>每人限兑</td><td><%= bean.getExchangeLimitNum() %></td></tr>
<tr><td>积分减半</td><td><%= bean.getIsScoreHalve() == 1 && bean.getHalveContent() != null ? bean.getHalveContent() : "" %></td></tr>
<tr><td>说明</td><td><%= bean.getPresentContent() == null ? "" : bean.getPresentContent() %></td></tr>
<tr><td>兑换须知</td><td><%= bean.getExchangeInfo() == null ? "" : bean.getExchangeInfo() %></td></tr>
</table>
<form method="post" action="wxPresent.do" accept-charset="UTF-8">
<input type="hidden" name="cmd" value="viewPresent">
<input type="hidden" name="actionCmd" value="register">
<input type="hidden" name="id" value="<%= bean.getId() %>">
<input type="hidden" name="token" value="<%= token == null ? "" : token %>">
<p>备注：<input type="text" name="exchangeRemark"></p>
<p><input type="submit" value="兑换登记"></p>
</form>
<% } %>
<p><a href="wxPresent.do?cmd=listPresent">返回礼品列表</a></p>
</body>
</html>
