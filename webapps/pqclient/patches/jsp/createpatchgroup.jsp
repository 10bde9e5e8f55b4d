<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- CreatePatchGroupAction "success": panelNumber 1 = the new-group form, 3 = the group was saved --%>
<html><head><title>PatchQuest - Patch group</title></head>
<body>
<h2>Patch group</h2>
<% if ("3".equals(request.getAttribute("panelNumber"))) { %><p id="message">Patch group <%= h(request.getParameter("groupName")) %> saved.</p>
<p><a href="getpatchgrouplist.do">Patch groups</a></p><% } else { %>
<form method="post" action="createpatchgroup.do" id="groupform"><input type="hidden" name="action" value="AddGroupSubmit">
Name <input type="text" name="groupName" value=""> Description <input type="text" name="groupDescription" value="">
<input type="submit" value="Save"></form><% } %>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
