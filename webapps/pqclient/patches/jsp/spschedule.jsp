<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- SPScheduleDetailsAction "spschedule": spscheduledata --%>
<html><head><title>PatchQuest - Scheduled service pack tasks</title></head>
<body>
<h2>Scheduled service pack tasks</h2>
<%= show(request, "spId", null, null) %>
<%= show(request, "languageId", null, null) %>
<%= show(request, "spName", null, null) %>
<% request.setAttribute("listModel", request.getAttribute("spscheduledata"));
   request.setAttribute("listAction", "/patches/spscheduledetails.do");
   request.setAttribute("listParams", keep(request));
%>
<%@ include file="/jsp/list.jspf" %>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
