<%@ include file="/web/integral/editActionReader.jsp" %>
