<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*,org.apache.commons.beanutils.PropertyUtils" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
String f(Object o) { String v = s(o); return v.length() > 19 ? v.substring(0, 19) : v; }
String sel(boolean b) { return b ? " selected" : ""; }
String catOptions(Object parents, Object children, int selected) {
	StringBuilder sb = new StringBuilder();
	if (parents == null) return "";
	for (Iterator it = ((Collection) parents).iterator(); it.hasNext(); ) {
		IntegralActCategoryBean p = (IntegralActCategoryBean) it.next();
		sb.append("<option value=\"").append(p.getId()).append("\"").append(sel(p.getId() == selected)).append(">").append(s(p.getName())).append("</option>");
		if (children == null) continue;
		for (Iterator ci = ((Collection) children).iterator(); ci.hasNext(); ) {
			IntegralActCategoryBean c = (IntegralActCategoryBean) ci.next();
			if (c.getPId() == p.getId()) {
				sb.append("<option value=\"").append(c.getId()).append("\"").append(sel(c.getId() == selected)).append(">-- ").append(s(c.getName())).append("</option>");
			}
		}
	}
	return sb.toString();
}
String paramOptions(Object beans, int selected) {
	StringBuilder sb = new StringBuilder("<option value=\"0\"></option>");
	if (beans == null) return sb.toString();
	for (Iterator it = ((Collection) beans).iterator(); it.hasNext(); ) {
		Object o = it.next();
		int id = 0;
		String name = "";
		if (o instanceof ActionParameterBean) { id = ((ActionParameterBean) o).getId(); name = ((ActionParameterBean) o).getName(); }
		if (o instanceof DepartmentBean) { id = ((DepartmentBean) o).getId(); name = ((DepartmentBean) o).getName(); }
		sb.append("<option value=\"").append(id).append("\"").append(sel(id == selected)).append(">").append(s(name)).append("</option>");
	}
	return sb.toString();
}
Object prop(Object bean, String name) {
	try { return PropertyUtils.getProperty(bean, name); } catch (Exception e) { return null; }
}
%>
<%
	IntegralActSpecialBean bean = (IntegralActSpecialBean) request.getAttribute("IntegralActSpecialBean");
	ActionGiftBean gift = (ActionGiftBean) request.getAttribute("ActionGiftBean");
	boolean isEdit = bean != null;
	if (bean == null) {
		bean = new IntegralActSpecialBean();
		bean.setPersonTimeLimitNum(1);
		bean.setLeaveDays(1);
		bean.setIsLimitRdsex(2);
		bean.setScoreType(1);
		bean.setLibcode(s(request.getAttribute("Libcode")));
		bean.setCategoryId(request.getAttribute("CategoryId") == null ? 0 : ((Integer) request.getAttribute("CategoryId")).intValue());
	}
	int id = bean.getId();
	// kind: s text, a textarea, m time yyyy-MM-dd HH:mm, f time yyyy-MM-dd HH:mm:ss, i number, d deduction (entered positive), b switch 0/1
	String[][] fields = {
		{"name", "活动名称", "s"}, {"actType", "活动类型 (0/1/2=分场次)", "i"}, {"state", "状态", "i"},
		{"enterForStartTime", "报名开始", "m"}, {"enterForEndTime", "报名结束", "m"},
		{"signStartTime", "签到开始", "m"}, {"signEndTime", "签到结束", "m"},
		{"actStartTime", "活动开始", "m"}, {"actEndTime", "活动结束", "m"},
		{"createTime", "创建时间 (yyyy-MM-dd HH:mm:ss，空为现在)", "f"},
		{"enterForLimitNum", "名额", "i"}, {"enterForNum", "已报名数", "i"}, {"registerNum", "registerNum", "i"},
		{"personTimeLimitNum", "每人报名次数", "i"}, {"dateEnterForTimes", "dateEnterForTimes", "i"}, {"carryNum", "可携带人数", "i"},
		{"scoreType", "积分类型 (1加 0减)", "i"}, {"actScores", "活动积分", "d0"}, {"actScore2", "actScore2", "i"}, {"hourScore", "hourScore", "i"},
		{"gradeScores", "gradeScores", "i"}, {"onTimeScore", "准时积分", "i"}, {"laterScore", "迟到扣分", "d"}, {"leaveScore", "请假扣分", "d"},
		{"nonArrivalScore", "缺席扣分", "d"}, {"leaveEarlyScore", "早退扣分", "d"}, {"remarkScore", "评论积分", "i"}, {"curMinScore", "最低积分", "i"},
		{"goldRollsAmount", "goldRollsAmount", "i"}, {"goldRollsEndTime", "goldRollsEndTime", "s"},
		{"startAge", "起始年龄", "i"}, {"endAge", "结束年龄", "i"}, {"ageType", "ageType", "i"},
		{"cancelHours", "取消报名提前小时", "i"}, {"leaveDays", "leaveDays", "i"}, {"publishType", "publishType", "i"},
		{"playbillPic", "海报图片", "s"}, {"playbillMaxPic", "大海报图片", "s"}, {"prizePic", "奖品图片", "s"}, {"playbillPicTag", "playbillPicTag", "s"},
		{"honouredGuest", "嘉宾", "s"}, {"parents", "parents", "s"}, {"definedField1", "自定义字段1", "s"}, {"definedField2", "自定义字段2", "s"},
		{"bookrecno", "bookrecno", "s"}, {"attachMaxNum", "附件最大数量", "i"}, {"attachMaxSize", "附件最大大小", "i"},
		{"notifyDesc", "通知内容", "s"}, {"smsActTime", "短信活动时间", "s"},
		{"limitRdtype", "限制读者类型", "s"}, {"limitRdlib", "限制读者馆", "s"}, {"isLimitRdsex", "限制性别 (isLimitRdsex)", "i"},
		{"proxyEnterForNum", "proxyEnterForNum", "i"},
		{"drawGiftStartTime", "抽奖开始 (yyyy-MM-dd HH:mm:ss)", "f"}, {"drawGiftEndTime", "抽奖结束 (yyyy-MM-dd HH:mm:ss)", "f"},
		{"isNotSign", "isNotSign", "b"}, {"isNeedAuditing", "isNeedAuditing", "b"}, {"isSendEticket", "isSendEticket", "b"},
		{"isShowAttachDesc", "isShowAttachDesc", "b"}, {"isOpenRemark", "isOpenRemark", "b"}, {"isSubmitAge", "isSubmitAge", "b"},
		{"isGrade", "isGrade", "b"}, {"isNeedCredit", "isNeedCredit", "b"}, {"isGiveGift", "isGiveGift", "b"}, {"isDrawGift", "isDrawGift", "b"},
		{"isDrawNeedWx", "isDrawNeedWx", "b"}, {"isShowParents", "isShowParents", "b"}, {"isUploadAttach", "isUploadAttach", "b"},
		{"isUploadBookReview", "isUploadBookReview", "b"}, {"isAttendanceDelay", "isAttendanceDelay", "b"}, {"isLimitEnter", "isLimitEnter", "b"},
		{"isPublishEnter", "isPublishEnter", "b"}, {"isVolunteer", "isVolunteer", "b"}, {"isSmsNotify", "isSmsNotify", "b"},
		{"isEnterForAll", "isEnterForAll", "b"}, {"isNoEnterForSign", "isNoEnterForSign", "b"}, {"isShowTop", "isShowTop", "b"},
		{"isNotBadAttendance", "isNotBadAttendance", "b"}, {"isEmailNotify", "isEmailNotify", "b"}, {"isGuestEnterFor", "isGuestEnterFor", "b"},
		{"isLimitReader", "isLimitReader", "b"}, {"isNeedIdentity", "isNeedIdentity", "b"}, {"isScoreAdd", "isScoreAdd", "b"},
		{"isGroupAction", "isGroupAction", "b"}, {"isScreen", "isScreen", "b"}, {"isSmsSubmit", "isSmsSubmit", "b"},
		{"isVolunteerUser", "isVolunteerUser", "b"}, {"isLoginShop", "isLoginShop", "b"}, {"isEnterForDeclare", "isEnterForDeclare", "b"},
		{"isWeixinNotify", "isWeixinNotify", "b"}, {"isNeedIdCard", "isNeedIdCard", "b"}, {"isProxyEnterFor", "isProxyEnterFor", "b"},
		{"isNeedUnit", "isNeedUnit", "b"},
		{"specialDesc", "活动介绍", "a"}, {"attachDesc", "附件说明", "a"}, {"screenDesc", "屏幕说明", "a"}, {"drawPrizeDesc", "抽奖说明", "a"}, {"enterForDeclare", "报名声明", "a"}
	};
%>
<html><head><title>活动信息</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3><%= isEdit ? "修改活动 (ID " + id + ")" : "新增活动" %></h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="special.do?actionCmd=list">返回活动列表</a>
<% if (isEdit) { %> | <a href="dateArrange.do?actionCmd=list&amp;specialId=<%= id %>">场次</a> | <a href="special.do?actionCmd=editLookBack&amp;specialId=<%= id %>">回顾</a><% } %></p>
<p>上传图片（在新窗口中上传，再把返回的文件名填入下面对应的栏）：
<a href="special.do?actionCmd=preUploadPic" target="_blank">海报图片</a> |
<a href="special.do?actionCmd=preUploadMaxPic" target="_blank">大海报图片</a> |
<a href="special.do?actionCmd=preUploadPrizePic" target="_blank">奖品图片</a> |
<a href="special.do?actionCmd=preUploadGiftPic" target="_blank">礼品图片</a> |
<a href="special.do?actionCmd=preUploadInsertPic" target="_blank">插入图片</a> |
<a href="special.do?actionCmd=preUploadAttach" target="_blank">附件</a></p>
<% if (isEdit) { %>
<p>删除图片：
<a href="special.do?actionCmd=deletePicXml&amp;specialId=<%= id %>&amp;imageFilename=<%= s(bean.getPlaybillPic()) %>" target="_blank">海报图片</a> |
<a href="special.do?actionCmd=deleteMaxPicXml&amp;specialId=<%= id %>&amp;imageFilename=<%= s(bean.getPlaybillMaxPic()) %>" target="_blank">大海报图片</a> |
<a href="special.do?actionCmd=deletePrizePicXml&amp;specialId=<%= id %>&amp;imageFilename=<%= s(bean.getPrizePic()) %>" target="_blank">奖品图片</a>
<% if (gift != null) { %> | <a href="special.do?actionCmd=deleteGiftPicXml&amp;giftId=<%= gift.getId() %>&amp;imageFilename=<%= s(gift.getImageFilename()) %>" target="_blank">礼品图片</a><% } %></p>
<% } %>
<form method="post" action="special.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="<%= isEdit ? "update" : "add" %>">
<input type="hidden" name="id" value="<%= id %>">
<input type="hidden" name="libcode" value="<%= s(bean.getLibcode()) %>">
<input type="hidden" name="createUser" value="<%= s(bean.getCreateUser()) %>">
<table border="1">
<tr><td>类别</td><td><select name="categoryId"><%= catOptions(request.getAttribute("ParentCategoryBeans"), request.getAttribute("ChildCategoryBeans"), bean.getCategoryId()) %></select></td></tr>
<tr><td>部门</td><td><select name="departId"><%= paramOptions(request.getAttribute("DepartmentBeans"), bean.getDepartId()) %></select></td></tr>
<tr><td>活动类型 (specialTypeId)</td><td><select name="specialTypeId"><%= paramOptions(request.getAttribute("SpecialTypeBeans"), bean.getSpecialTypeId()) %></select></td></tr>
<tr><td>服务区域</td><td><select name="serviceAreaId"><%= paramOptions(request.getAttribute("ServiceAreaBeans"), bean.getServiceAreaId()) %></select></td></tr>
<tr><td>活动品牌</td><td><select name="specialBrandId"><%= paramOptions(request.getAttribute("SpecialBrandBeans"), bean.getSpecialBrandId()) %></select></td></tr>
<tr><td>活动地点</td><td><select name="actionSite"><option value=""></option>
<%
	String site = s(bean.getActionSite());
	boolean siteListed = site.length() == 0;
	Collection siteNameBeans = (Collection) request.getAttribute("SiteNameBeans");
	if (siteNameBeans != null) {
		for (Iterator it = siteNameBeans.iterator(); it.hasNext(); ) {
			ActionSiteNameBean sb = (ActionSiteNameBean) it.next();
			if (s(sb.getName()).equals(site)) siteListed = true;
%><option<%= sel(s(sb.getName()).equals(site)) %>><%= s(sb.getName()) %></option><%
		}
	}
	if (!siteListed) {
%><option selected><%= site %></option><%
	}
%></select></td></tr>
<%
	for (int i = 0; i < fields.length; i++) {
		String name = fields[i][0];
		String kind = fields[i][2];
		Object v = prop(bean, name);
		String value = s(v);
		if (kind.equals("m")) value = t(v);
		if (kind.equals("f")) value = f(v);
		if (kind.startsWith("d") && value.startsWith("-")) value = value.substring(1);
%><tr><td><%= fields[i][1] %></td><td><%
		if (kind.equals("a")) {
%><textarea name="<%= name %>" rows="4" cols="60"><%= value %></textarea><%
		} else if (kind.equals("b")) {
%><select name="<%= name %>"><option value="0">否</option><option value="1"<%= sel(value.equals("1")) %>>是</option></select><%
		} else {
%><input name="<%= name %>" size="<%= kind.equals("s") ? 40 : 20 %>" value="<%= value %>"><%
		}
%></td></tr>
<%
	}
%>
<tr><td colspan="2">可选读者类型：<%
	Collection rdtypeBeans = (Collection) request.getAttribute("RdtypeBeans");
	if (rdtypeBeans != null) for (Iterator it = rdtypeBeans.iterator(); it.hasNext(); ) { PRcTypeBean r = (PRcTypeBean) it.next(); %><%= s(r.getReaderType()) %>(<%= s(r.getDescripe()) %>) <% }
%>；馆代码：<%
	Collection pLibcodeBeans = (Collection) request.getAttribute("PLibcodeBeans");
	if (pLibcodeBeans != null) for (Iterator it = pLibcodeBeans.iterator(); it.hasNext(); ) { PLibcodeBean l = (PLibcodeBean) it.next(); %><%= s(l.getLibcode()) %>(<%= s(l.getName()) %>) <% }
%></td></tr>
<tr><th colspan="2">活动礼品</th></tr>
<tr><td>礼品名称</td><td><input type="hidden" name="giftId" value="<%= gift == null ? 0 : gift.getId() %>"><input name="giftTitle" size="40" value="<%= gift == null ? "" : s(gift.getTitle()) %>"></td></tr>
<tr><td>礼品图片</td><td><input name="giftImageFilename" size="40" value="<%= gift == null ? "" : s(gift.getImageFilename()) %>"></td></tr>
<tr><td>领取截止 (yyyy-MM-dd HH:mm)</td><td><input name="receiveEndTime" value="<%= gift == null ? "" : t(gift.getReceiveEndTime()) %>"></td></tr>
<tr><td>需要信用</td><td><select name="isGiftNeedCredit"><option value="0">否</option><option value="1"<%= sel(gift != null && gift.getIsNeedCredit() == 1) %>>是</option></select></td></tr>
<tr><td>需要读者证</td><td><select name="isGiftNeedReader"><option value="0">否</option><option value="1"<%= sel(gift != null && gift.getIsNeedReader() == 1) %>>是</option></select></td></tr>
<tr><td>需要微信</td><td><select name="isGiftNeedWeixin"><option value="0">否</option><option value="1"<%= sel(gift != null && gift.getIsNeedWeixin() == 1) %>>是</option></select></td></tr>
<tr><td>礼品备注</td><td><input name="remark" size="40" value="<%= gift == null ? "" : s(gift.getRemark()) %>"></td></tr>
</table>
<input type="submit" value="保存">
</form>
<h4>检查活动地点时间冲突</h4>
<form method="post" action="special.do" accept-charset="GBK" target="_blank">
<input type="hidden" name="actionCmd" value="checkActionSite">
<input type="hidden" name="specialId" value="<%= id %>">
地点 <input name="actionSite" value="<%= s(bean.getActionSite()) %>">
开始 <input name="actStartTime" value="<%= t(bean.getActStartTime()) %>">
结束 <input name="actEndTime" value="<%= t(bean.getActEndTime()) %>">
<input type="submit" value="检查">
</form>
</body></html>
