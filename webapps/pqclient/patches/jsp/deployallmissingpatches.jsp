<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- DeployAllMissingPatchesAction "deployallmissingpatches": MissingPatchDetails of the systems DeviceIds --%>
<html><head><title>PatchQuest - Missing patches of the systems</title></head>
<body>
<h2>Missing patches of the systems</h2>
<%= show(request, "DeviceIds", null, null) %>
<%= listNav(request, "MissingPatchDetails", "<input type=\"hidden\" name=\"DeviceIdStr\" value=\"" + h(request.getAttribute("DeviceIds")) + "\">") %>
<%= show(request, "MissingPatchDetails", null, "patchinfo.do?patchid={PATCHID}&languageid={LANGUAGEID}") %>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
