<%@ include file="/web/integral/success.jsp" %>
