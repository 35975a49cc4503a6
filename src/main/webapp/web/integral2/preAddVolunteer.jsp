<%@ include file="/web/integral/preAddVolunteer.jsp" %>
