<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- CreatePatchGroupAction "failure": message = the group name already in use, formErr --%>
<html><head><title>PatchQuest - Patch group not saved</title></head>
<body>
<h2>Patch group not saved</h2>
<p id="message">A patch group named <%= h(request.getAttribute("message")) %> already exists, or the group could not be saved.</p>
<form method="post" action="createpatchgroup.do" id="groupform"><input type="hidden" name="action" value="<%= request.getParameter("gid") == null ? "AddGroupSubmit" : "EditGroupSubmit" %>"><% if (request.getParameter("gid") != null) { %><input type="hidden" name="gid" value="<%= h(request.getParameter("gid")) %>"><% } %>
Name <input type="text" name="groupName" value="<%= h(request.getParameter("groupName")) %>"> Description <input type="text" name="groupDescription" value="<%= h(request.getParameter("groupDescription")) %>">
<input type="submit" value="Save"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
