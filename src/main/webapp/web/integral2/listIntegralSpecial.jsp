<%@ include file="/web/integral/listIntegralSpecial.jsp" %>
