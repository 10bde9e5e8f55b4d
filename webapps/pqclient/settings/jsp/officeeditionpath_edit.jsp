<%@ page contentType="text/html; charset=UTF-8" %>
<%-- OfficeEditionPathAction "officeeditionpath_edit": the same page, opened from a deployment (request attribute isFromDeployment) --%>
<jsp:include page="officeeditionpath.jsp"/>
