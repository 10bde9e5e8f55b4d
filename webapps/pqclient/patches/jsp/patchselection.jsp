<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- DeployPatchGroupAction "patchselection": the systems of the chosen groups missing / having / not needing the patches --%>
<html><head><title>PatchQuest - Deploy patches to system groups</title></head>
<body>
<h2>Deploy patches to system groups</h2>
<%= show(request, "groupIds", null, null) %>
<%= show(request, "PatchIdStr", null, null) %>
<%= show(request, "LanguageIdStr", null, null) %>
<%= show(request, "groupIdList", null, null) %>
<%= show(request, "groupMode", null, null) %>
<%= show(request, "noSystemsFound", null, null) %>
<%= show(request, "missingsystemdetails", null, null) %>
<%= show(request, "availablesystemdetails", null, null) %>
<%= show(request, "notappsystemdetails", null, null) %>
<%= show(request, "prohibitedPatches", null, null) %>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
