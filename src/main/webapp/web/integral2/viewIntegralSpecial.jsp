<%@ include file="/web/integral/viewIntegralSpecial.jsp" %>
