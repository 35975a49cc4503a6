<%@ include file="/web/integral/preAddReader.jsp" %>
