<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*" %>
<%!
	static String blank(Object value) { return value == null ? "" : String.valueOf(value); }
	static int number(Object value) { try { return Integer.parseInt(String.valueOf(value)); } catch (Exception e) { return 0; } }
	static String cut(Object value, int length) { String text = blank(value); return text.length() > length ? text.substring(0, length) : text; }
	static String selected(boolean is) { return is ? " selected" : ""; }
	static String checked(boolean is) { return is ? " checked" : ""; }
	static String yesNo(String name, int value) {
		return "<input type=\"radio\" name=\"" + name + "\" value=\"1\"" + checked(value == 1) + ">是 <input type=\"radio\" name=\"" + name + "\" value=\"0\"" + checked(value != 1) + ">否";
	}
%>
<%
	ActionPresentBean bean = (ActionPresentBean) request.getAttribute("ActionPresentBean");
	boolean isNew = bean == null;
	if (isNew) {
		bean = new ActionPresentBean();
	}
	Collection categoryBeans = (Collection) request.getAttribute("PresentCategoryBeans");
	Collection readerTypeBeans = (Collection) request.getAttribute("ReaderTypeBeans");
	int categoryId = number(request.getAttribute("CategoryId"));
	String limitRdtypes = ";" + blank(bean.getLimitRdtypes()) + ";";
%>
<html><head><title>礼品</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<p><a href="actionPresent.do?actionCmd=list">礼品列表</a> | <a href="actionPresent.do?actionCmd=prepareUpload">上传礼品图片</a></p>
<h3><%= isNew ? "添加礼品" : "修改礼品" %></h3>
<p><%= blank(request.getAttribute("Message")) %></p>
<form method="post" action="actionPresent.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="<%= isNew ? "add" : "update" %>">
<input type="hidden" name="id" value="<%= bean.getId() %>">
<input type="hidden" name="libcode" value="<%= blank(request.getAttribute("Libcode")) %>">
<table border="1">
<tr><td>分类</td><td><select name="categoryId">
<% if (categoryBeans == null || categoryBeans.isEmpty()) { %><option value="0">未分类</option><% } %>
<% if (categoryBeans != null) for (Iterator it = categoryBeans.iterator(); it.hasNext();) { PresentCategoryBean category = (PresentCategoryBean) it.next(); %>
<option value="<%= category.getId() %>"<%= selected(category.getId() == categoryId) %>><%= blank(category.getName()) %></option>
<% } %></select></td></tr>
<tr><td>名称</td><td><input name="title" size="40" value="<%= blank(bean.getTitle()) %>"></td></tr>
<tr><td>图片文件名</td><td><input name="imageFilename" size="40" value="<%= blank(bean.getImageFilename()) %>">（上传图片后填写上传结果页显示的文件名）
<% if (!isNew && blank(bean.getImageFilename()).length() != 0) { %><a href="actionPresent.do?actionCmd=deletePicXml&imageFilename=<%= blank(bean.getImageFilename()) %>">删除图片文件</a><% } %></td></tr>
<tr><td>所需积分</td><td><input name="score" value="<%= bean.getScore() %>"></td></tr>
<tr><td>兑换时间（yyyy-MM-dd HH:mm）</td><td><input name="exchangeStartDate" value="<%= cut(bean.getExchangeStartDate(), 16) %>"> 至 <input name="exchangeEndDate" value="<%= cut(bean.getExchangeEndDate(), 16) %>"></td></tr>
<tr><td>领取时间（yyyy-MM-dd HH:mm，截止为空表示不限）</td><td><input name="receiveStartDate" value="<%= cut(bean.getReceiveStartDate(), 16) %>"> 至 <input name="receiveEndDate" value="<%= cut(bean.getReceiveEndDate(), 16) %>"></td></tr>
<tr><td>领取期限类型</td><td><select name="receiveDateType"><option value="0"<%= selected(bean.getReceiveDateType() == 0) %>>按领取时间</option><option value="1"<%= selected(bean.getReceiveDateType() == 1) %>>不限</option></select>
领取天数：<input name="receiveDateNum" size="4" value="<%= bean.getReceiveDateNum() %>"></td></tr>
<tr><td>领取地点</td><td><input name="receiveSite" size="40" value="<%= blank(bean.getReceiveSite()) %>"></td></tr>
<tr><td>每人兑换限量</td><td><input name="exchangeLimitNum" value="<%= bean.getExchangeLimitNum() %>"> 限制读者：<%= yesNo("isReaderLimit", bean.getIsReaderLimit()) %></td></tr>
<tr><td>库存</td><td><input name="inventoryNum" value="<%= bean.getInventoryNum() %>"></td></tr>
<tr><td>最低积分</td><td><input name="curMinScore" value="<%= bean.getCurMinScore() %>"> 保留基础积分：<input name="keepBaseScore" value="<%= bean.getKeepBaseScore() %>"></td></tr>
<tr><td>限制读者类型</td><td><%= yesNo("isLimitRdtype", bean.getIsLimitRdtype()) %><br>
<% if (readerTypeBeans != null) for (Iterator it = readerTypeBeans.iterator(); it.hasNext();) { PRcTypeBean type = (PRcTypeBean) it.next(); %>
<input type="checkbox" name="recordID" value="<%= blank(type.getReaderType()) %>"<%= checked(limitRdtypes.indexOf(";" + type.getReaderType() + ";") >= 0) %>><%= blank(type.getDescripe()) %>
<% } %></td></tr>
<tr><td>需填写备注</td><td><%= yesNo("isSubmitRemark", bean.getIsSubmitRemark()) %></td></tr>
<tr><td>折扣</td><td><%= yesNo("isDiscount", bean.getIsDiscount()) %> 折扣率：<input name="discountRate" size="4" value="<%= bean.getDiscountRate() %>"></td></tr>
<tr><td>生日取消</td><td><%= yesNo("isBirthdayCancel", bean.getIsBirthdayCancel()) %></td></tr>
<tr><td>积分减半</td><td><%= yesNo("isScoreHalve", bean.getIsScoreHalve()) %>
日期（yyyy-MM-dd）：<input name="scoreHalveStartDate" size="10" value="<%= cut(bean.getScoreHalveStartDate(), 10) %>"> 至 <input name="scoreHalveEndDate" size="10" value="<%= cut(bean.getScoreHalveEndDate(), 10) %>">
限量：<input name="scoreHalveLimitNum" size="4" value="<%= bean.getScoreHalveLimitNum() %>"></td></tr>
<tr><td>礼品介绍</td><td><textarea name="presentContent" rows="4" cols="60"><%= blank(bean.getPresentContent()) %></textarea></td></tr>
<tr><td>兑换说明</td><td><textarea name="exchangeInfo" rows="4" cols="60"><%= blank(bean.getExchangeInfo()) %></textarea></td></tr>
<tr><td>状态</td><td><select name="state"><option value="1"<%= selected(bean.getState() == 1) %>>发布</option><option value="0"<%= selected(bean.getState() == 0) %>>未发布</option></select></td></tr>
</table>
<input type="submit" value="保存">
</form>
</body></html>
