<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- SPHistoryAction "sphistory": sphistorydata --%>
<html><head><title>PatchQuest - Service pack history</title></head>
<body>
<h2>Service pack history</h2>
<%= show(request, "spId", null, null) %>
<%= show(request, "languageId", null, null) %>
<%= show(request, "spName", null, null) %>
<% request.setAttribute("listModel", request.getAttribute("sphistorydata"));
   request.setAttribute("listAction", "/patches/sphistory.do");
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
