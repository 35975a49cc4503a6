<%@ include file="/web/integral/listReaderAction.jsp" %>
