<%@ page pageEncoding="UTF-8" %>
<%-- Shared header of the mb/ folder: included statically, so the including page sets contentType and imports --%>
<%
	String mbPath = request.getContextPath() + "/mb/";
	com.telrivo.db.ReaderBean mbReader = (com.telrivo.db.ReaderBean) session.getAttribute("SessionReaderBean");
%>
<p>
<a href="<%= mbPath %>weixin.do">首页</a>
| <a href="<%= mbPath %>weixin.do?cmd=calendar">本月活动</a>
| <a href="<%= mbPath %>wxPresent.do?cmd=listPresent">积分兑换</a>
| <a href="<%= mbPath %>wxPresent.do?cmd=viewDateSign">每日签到</a>
| <a href="<%= mbPath %>wxPresent.do?cmd=listPrizeAction">抽奖</a>
| <a href="<%= mbPath %>hangScreen.do">活动屏</a>
<% if (mbReader == null) { %>
| <a href="<%= mbPath %>mblogin.jsp">读者登录</a>
<% } else { %>
| <a href="<%= mbPath %>weixin.do?cmd=myHome"><%= mbReader.getRdname() == null ? "" : mbReader.getRdname() %> (<%= mbReader.getRdid() %>)</a>
| <a href="<%= mbPath %>weixin.do?cmd=logout">退出</a>
<% } %>
| <a href="<%= mbPath %>mb.jsp">移动端入口</a>
</p>
<hr>
