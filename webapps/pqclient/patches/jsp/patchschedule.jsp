<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- PatchScheduleDetailsAction "patchschedule": patchscheduledata --%>
<html><head><title>PatchQuest - Scheduled patch tasks</title></head>
<body>
<h2>Scheduled patch tasks</h2>
<%= show(request, "patchId", null, null) %>
<%= show(request, "languageId", null, null) %>
<%= show(request, "patchName", null, null) %>
<% request.setAttribute("listModel", request.getAttribute("patchscheduledata"));
   request.setAttribute("listAction", "/patches/patchscheduledetails.do");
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
