<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- PatchDetailsAction / ServicePackDetailsAction "nopatches": attributes type, title, info --%>
<html><head><title>PatchQuest - No patches</title></head>
<body>
<h2>No patches</h2>
<p id="message">No patches or service packs to show<%= request.getAttribute("type") == null ? "" : " for " + h(request.getAttribute("type")) %>.</p>
<%= show(request, "title", null, null) %>
<%= show(request, "info", null, null) %>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
