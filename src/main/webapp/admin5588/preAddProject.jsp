<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.telrivo.db.*,java.util.*,org.apache.commons.beanutils.PropertyUtils" %>
<%!
String s(Object o) { return o == null ? "" : String.valueOf(o); }
String t(Object o) { String v = s(o); return v.length() > 16 ? v.substring(0, 16) : v; }
Object prop(Object bean, String name) {
	try { return bean == null ? null : PropertyUtils.getProperty(bean, name); } catch (Exception e) { return null; }
}
%>
<%
	ActionGroupProjectBean bean = (ActionGroupProjectBean) request.getAttribute("ActionGroupProjectBean");
	Object shown = bean != null ? (Object) bean : request.getAttribute("ActionTrainProjectBean");
	boolean isEdit = bean != null;
	// kind: s text, a textarea, m time yyyy-MM-dd HH:mm, i number, b switch 0/1
	String[][] fields = {
		{"name", "项目名称", "s"}, {"projectPic", "项目图片", "s"}, {"state", "状态", "i"},
		{"enterForStartTime", "报名开始 (yyyy-MM-dd HH:mm)", "m"}, {"enterForEndTime", "报名结束 (yyyy-MM-dd HH:mm)", "m"},
		{"everyoneNum", "每人限报数", "i"}, {"isInterview", "需要面试", "b"}, {"isAuditing", "需要审核", "b"}, {"isLocalConfirm", "现场确认", "b"},
		{"departmentId", "部门ID", "i"}, {"onTimeScore", "准时积分", "i"}, {"laterScore", "迟到积分", "i"}, {"leaveScore", "请假积分", "i"},
		{"nonArrivalScore", "缺席积分", "i"}, {"hasReasonScore", "有理由缺席积分", "i"}, {"noReasonScore", "无理由缺席积分", "i"},
		{"leaveEarlyScore", "早退积分", "i"}, {"enterForMinScore", "报名最低积分", "i"}, {"isDrawByScore", "按积分抽签", "b"}, {"leaveLimitNum", "请假次数限制", "i"},
		{"projectInfo", "项目介绍", "a"}, {"constitution", "章程", "a"}, {"brochure", "简章", "a"}
	};
%>
<html><head><title>团体项目</title></head><body>
<%@ include file="/admin5588/header.jsp" %>
<h3><%= isEdit ? "修改项目 (ID " + bean.getId() + ")" : "添加项目" %></h3>
<p><%= s(request.getAttribute("Message")) %></p>
<p><a href="groupProject.do?actionCmd=listProject">项目列表</a> |
<a href="groupProject.do?actionCmd=preUploadProjectPic" target="_blank">上传项目图片</a>
<% if (isEdit && s(bean.getProjectPic()).length() != 0) { %> | <a href="groupProject.do?actionCmd=deleteProjectPicXml&amp;id=<%= bean.getId() %>&amp;imageFilename=<%= s(bean.getProjectPic()) %>" target="_blank">删除项目图片</a><% } %></p>
<form method="post" action="groupProject.do" accept-charset="GBK">
<input type="hidden" name="actionCmd" value="<%= isEdit ? "updateProject" : "addProject" %>">
<input type="hidden" name="id" value="<%= isEdit ? bean.getId() : 0 %>">
<table border="1">
<%
	for (int i = 0; i < fields.length; i++) {
		String name = fields[i][0];
		String kind = fields[i][2];
		Object v = prop(shown, name);
		String value = kind.equals("m") ? t(v) : s(v);
%><tr><td><%= fields[i][1] %></td><td><%
		if (kind.equals("a")) {
%><textarea name="<%= name %>" rows="4" cols="60"><%= value %></textarea><%
		} else if (kind.equals("b")) {
%><select name="<%= name %>"><option value="0">否</option><option value="1"<%= value.equals("1") ? " selected" : "" %>>是</option></select><%
		} else {
%><input name="<%= name %>" size="<%= kind.equals("s") ? 40 : 20 %>" value="<%= value %>"><%
		}
%></td></tr>
<%
	}
%>
</table>
<input type="submit" value="保存">
</form>
</body></html>
