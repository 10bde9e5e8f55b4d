<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- AddPatchesToGroupAction "failure": the group could not be made or filled --%>
<html><head><title>PatchQuest - Patches not added</title></head>
<body>
<h2>Patches not added</h2>
<p id="message">The patches could not be added to the group.</p>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
