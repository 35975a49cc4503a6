<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<%-- PublishAction's default forward: it is reached when a command is unknown or fails; the action puts nothing in the request. --%>
<html>
<head><title>Activities</title></head>
<body>
<%@ include file="/web/header.jsp" %>
<p>The request could not be carried out (unknown command, or no such record).</p>
<ul>
<li><a href="publish.do?actionCmd=listAction">Activities open for sign-up</a></li>
<li><a href="publish.do?actionCmd=listSearch">Search activities</a></li>
<li><a href="publish.do?actionCmd=listCategory">Activities by category</a></li>
<li><a href="publish.do?actionCmd=listState&state=1">Activities by state</a></li>
<li><a href="publish.do?actionCmd=calendar">Calendar</a></li>
<li><a href="publish.do?actionCmd=listGroup">Group activities</a></li>
<li><a href="publish.do?actionCmd=listGroupApply">Group applications</a></li>
<li><a href="publish.do?actionCmd=listLookBack">Look back</a></li>
<li><a href="publish.do?actionCmd=listRemark">Remarks</a></li>
<li><a href="publish.do?actionCmd=listPresent">Gifts</a></li>
<li><a href="publish.do?actionCmd=listExPresent">My gift exchanges</a></li>
<li><a href="publish.do?actionCmd=listMyPresent">My activity gifts</a></li>
<li><a href="publish.do?actionCmd=listMessage">My messages</a></li>
<li><a href="publish.do?actionCmd=preGetRdid">Find my card number</a></li>
</ul>
</body>
</html>
