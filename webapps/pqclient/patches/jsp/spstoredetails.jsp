<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- SPStoreDetailsAction "success": spstoredb, the service packs in the store --%>
<html><head><title>PatchQuest - Service pack store</title></head>
<body>
<h2>Service pack store</h2>
<%= listNav(request, "spstoredb") %>
<form method="post" action="spdelete.do">
<%= show(request, "spstoredb", "SERVICEPACKID:LANGUAGEID", "spinfo.do?spid={SERVICEPACKID}&languageid={LANGUAGEID}") %>
<input type="submit" value="Delete from the store"></form>
<form method="get" action="manualspstoreupdate.do" id="manual">Register a file put in the store by hand: service pack id <input type="text" name="servicePackID">
language id <input type="text" name="languageId"> file name <input type="text" name="fileName"> <input type="submit" value="Verify"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
