<%@ include file="/web/integral/listIntegralLog.jsp" %>
