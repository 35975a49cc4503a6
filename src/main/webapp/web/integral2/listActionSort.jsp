<%@ include file="/web/integral/listActionSort.jsp" %>
