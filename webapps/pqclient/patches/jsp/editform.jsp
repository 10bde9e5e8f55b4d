<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- EditPatchGroupAction "editform": g_id, g_name, g_desc --%>
<html><head><title>PatchQuest - Edit patch group</title></head>
<body>
<h2>Edit patch group</h2>
<form method="post" action="createpatchgroup.do" id="groupform"><input type="hidden" name="action" value="EditGroupSubmit"><input type="hidden" name="gid" value="<%= h(request.getAttribute("g_id")) %>">
Name <input type="text" name="groupName" value="<%= h(request.getAttribute("g_name")) %>"> Description <input type="text" name="groupDescription" value="<%= h(request.getAttribute("g_desc")) %>">
<input type="submit" value="Save"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
