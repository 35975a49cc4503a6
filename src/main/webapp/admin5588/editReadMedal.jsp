<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*,org.apache.commons.beanutils.PropertyUtils" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String f(Object o) { String v = s(o); return v.length() > 19 ? v.substring(0, 19) : v; }
Object prop(Object bean, String name) {
	try { return bean == null ? null : PropertyUtils.getProperty(bean, name); } catch (Exception e) { return null; }
}
%>
<%
	ActionReadMedalBean bean = (ActionReadMedalBean) request.getAttribute("ActionReadMedalBean");
	boolean isEdit = bean != null;
	// kind: s text, f time yyyy-MM-dd HH:mm:ss, i number
	String[][] fields = {
		{"name", "名称", "s"}, {"startTime", "开始时间", "f"}, {"endTime", "结束时间", "f"}, {"state", "状态", "i"},
		{"gradeName1", "等级1名称", "s"}, {"gradeTimes1", "等级1次数", "i"}, {"name1Score", "等级1积分", "i"},
		{"gradeName2", "等级2名称", "s"}, {"gradeTimes2", "等级2次数", "i"}, {"name2Score", "等级2积分", "i"},
		{"gradeName3", "等级3名称", "s"}, {"gradeTimes3", "等级3次数", "i"}, {"name3Score", "等级3积分", "i"},
		{"dateSignScore", "每日签到积分", "i"}, {"firstSignScore", "首次签到积分", "i"}, {"viewScore", "浏览积分", "i"}, {"viewMaxScore", "浏览最高积分", "i"},
		{"messageScore", "留言积分", "i"}, {"uploadPhotoScore", "上传照片积分", "i"}, {"uploadAudioScore", "上传音频积分", "i"}, {"addMaxScore", "最高加分", "i"},
		{"day7Score", "连续7天积分", "i"}, {"day14Score", "连续14天积分", "i"}, {"day21Score", "连续21天积分", "i"}, {"afterDay7Score", "7天后每天积分", "i"},
		{"recommendMaxNum", "推荐最大数", "i"}, {"recommendType", "推荐类型", "i"}, {"recommendUrl", "推荐网址", "s"}, {"recommendPicFile", "推荐图片", "s"},
		{"voteStartTime", "投票开始", "f"}, {"voteEndTime", "投票结束", "f"},
		{"drawStartTime", "抽奖开始 (可空)", "f"}, {"drawEndTime", "抽奖结束 (可空)", "f"},
		{"limitRdtype", "限制读者类型", "s"}, {"content", "说明", "s"}
	};
	Collection specialBeans = (Collection) request.getAttribute("SpecialBeans");
	Collection rdtypeBeans = (Collection) request.getAttribute("RdtypeBeans");
%>
<html><head><title>读者奖章</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3><%= isEdit ? "修改读者奖章 (ID " + bean.getId() + ")" : "添加读者奖章" %></h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="remark.do?actionCmd=listReadMedal">读者奖章列表</a></p>
<form method="post" action="remark.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="<%= isEdit ? "updateReadMedal" : "addReadMedal" %>">
<input type="hidden" name="id" value="<%= isEdit ? bean.getId() : 0 %>">
<table border="1">
<tr><td colspan="2">时间格式 yyyy-MM-dd HH:mm:ss</td></tr>
<%
	for (int i = 0; i < fields.length; i++) {
		Object v = prop(bean, fields[i][0]);
		String value = fields[i][2].equals("f") ? f(v) : s(v);
%><tr><td><%= fields[i][1] %></td><td><input name="<%= fields[i][0] %>" size="<%= fields[i][2].equals("i") ? 10 : 40 %>" value="<%= value %>"></td></tr>
<%
	}
%>
<tr><td>抽奖活动</td><td><select name="drawSpecialId"><option value="0"></option><%
	if (specialBeans != null) for (Iterator it = specialBeans.iterator(); it.hasNext(); ) { IntegralActSpecialBean b = (IntegralActSpecialBean) it.next();
%><option value="<%= b.getId() %>"<%= isEdit && bean.getDrawSpecialId() == b.getId() ? " selected" : "" %>><%= s(b.getName()) %></option><% } %></select></td></tr>
<tr><td colspan="2">读者类型：<%
	if (rdtypeBeans != null) for (Iterator it = rdtypeBeans.iterator(); it.hasNext(); ) { PRcTypeBean r = (PRcTypeBean) it.next(); %><%= s(r.getReaderType()) %>(<%= s(r.getDescripe()) %>) <% }
%></td></tr>
</table>
<input type="submit" value="保存">
</form>
</body></html>
