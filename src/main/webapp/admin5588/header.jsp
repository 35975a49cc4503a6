<%@ page pageEncoding="UTF-8" %>
<p>
<a href="index.jsp">首页</a> |
<a href="actionCredit.do?actionCmd=list">信用管理</a> |
<a href="actionEticket.do?actionCmd=list">电子票</a> |
<a href="actionPresent.do?actionCmd=list">活动礼品</a> |
<a href="actionSpecialHistory.do?actionCmd=list">历史活动</a> |
<a href="adminGroups.do?actionCmd=list">用户组</a> |
<a href="category.do?actionCmd=listCategory">活动类别</a> |
<a href="dateArrange.do?actionCmd=list">日期安排</a> |
<a href="department.do?actionCmd=list">部门</a> |
<a href="groupProject.do?actionCmd=listProject">团体项目</a> |
<a href="integralManage.do?actionCmd=listIntegral">积分管理</a> |
<a href="iteam.do?actionCmd=getByLimit&amp;offset=0&amp;pageSize=20">积分项目</a> |
<a href="pIntegral.do?actionCmd=list">积分规则</a> |
<a href="prize.do?actionCmd=listLibcodeConfig">系统设置</a> |
<a href="reader.do?actionCmd=listReader">读者</a> |
<a href="readerApply.do?actionCmd=listApply">报名</a> |
<a href="readerScore.do?actionCmd=list">读者积分</a> |
<a href="remark.do?actionCmd=list">评论</a> |
<a href="report.do?actionCmd=getByLimit">报表</a> |
<a href="special.do?actionCmd=list">活动</a> |
<a href="statAnalytic.do?actionCmd=viewHome">统计</a> |
<a href="timeSegment.do?actionCmd=getByLimit&amp;departId=0">时间段</a> |
<a href="tmpReader.do?actionCmd=list">临时读者</a> |
<a href="adminLogin.do?actionCmd=logout">退出</a>
</p>
<form action="adminGroupsPermission.do" method="get">组权限：组ID <input type="text" name="group" size="5"><input type="hidden" name="actionCmd" value="edit"> <input type="submit" value="编辑"></form>
<form action="recommend.do" method="get">推荐读者：活动ID <input type="text" name="specialId" size="5"><input type="hidden" name="actionCmd" value="recommendReader"> <input type="submit" value="推荐"></form>
