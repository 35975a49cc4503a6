<%@ include file="/web/integral/editReader.jsp" %>
