<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- AddPatchesToGroupAction "callback": callbackURL (the page to go back to) --%>
<html><head><title>PatchQuest - Patches added</title></head>
<body>
<h2>Patches added</h2>
<p id="message">The patches were added to the group.</p>
<p><a id="callbackURL" href="<%= h(request.getAttribute("callbackURL")) %>">Back</a></p>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
