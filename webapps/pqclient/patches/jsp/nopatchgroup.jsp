<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- GetPatchGroupListAction, PatchDetailsAction, DeployPatchGroupListAction "nopatchgroup" --%>
<html><head><title>PatchQuest - No patch groups</title></head>
<body>
<h2>No patch groups</h2>
<p id="message">There are no patch groups.</p>
<h3>New patch group</h3><form method="post" action="createpatchgroup.do" id="groupform"><input type="hidden" name="action" value="AddGroupSubmit">
Name <input type="text" name="groupName" value=""> Description <input type="text" name="groupDescription" value="">
<input type="submit" value="Save"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
