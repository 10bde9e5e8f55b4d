<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- AddPatchesToGroupListAction "success": patchList, languageList, GroupList, returnURL --%>
<html><head><title>PatchQuest - Add patches to a group</title></head>
<body>
<h2>Add patches to a group</h2>
<%= show(request, "patchList", null, null) %>
<%= show(request, "languageList", null, null) %>
<%= show(request, "GroupList", null, null) %>
<form method="post" action="addpatchestogroup.do" id="addform">
<input type="hidden" name="patchList" value="<%= h(request.getAttribute("patchList")) %>"><input type="hidden" name="languageList" value="<%= h(request.getAttribute("languageList")) %>">
<% if (request.getAttribute("returnURL") != null) { %><input type="hidden" name="returnURL" value="<%= h(request.getAttribute("returnURL")) %>"><% } %>
<p><input type="radio" name="radiobutton" value="newGroup" checked> New group: name <input type="text" name="groupName"> description <input type="text" name="groupDesc"></p>
<p><input type="radio" name="radiobutton" value="existingGroup"> Existing group: <select name="selectGroup">
<% Collection groups = (Collection) request.getAttribute("GroupList"); for (Iterator it = groups == null ? Collections.EMPTY_LIST.iterator() : groups.iterator(); it.hasNext(); ) { Object g = it.next(); %><option><%= h(g) %></option><% } %>
</select></p><input type="submit" value="Add"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
