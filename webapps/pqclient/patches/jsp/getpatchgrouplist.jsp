<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- GetPatchGroupListAction "success": PatchGroupTableModel, EmptyPatchGroupNames --%>
<html><head><title>PatchQuest - Patch groups</title></head>
<body>
<h2>Patch groups</h2>
<% request.setAttribute("listModel", request.getAttribute("PatchGroupTableModel"));
   request.setAttribute("listAction", "/patches/getpatchgrouplist.do");
   request.setAttribute("listParams", keep(request));
   request.setAttribute("listSelect", "GROUP_ID");
   request.setAttribute("listLinks", Collections.singletonMap("GROUP_NAME", "/patches/patchdetails.do?type="));
%>
<%@ include file="/jsp/list.jspf" %>
<form method="post" action="deletepatchgroup.do" id="rowform">
<input type="submit" value="Delete selected groups">
<input type="submit" value="Deploy" formaction="deploypatchgrouplist.do?type=group&deployFrom=PatchGroup"></form>
<p>Edit: <% TableModel g = (TableModel) request.getAttribute("PatchGroupTableModel"); for (int r = 0; g != null && r < g.getRowCount(); r++) { %>
<a href="editpatchgroup.do?action=EditGroupForm&gid=<%= g.getValueAt(r, 0) %>"><%= h(g.getValueAt(r, 1)) %></a> <% } %></p>
<%= show(request, "EmptyPatchGroupNames", null, null) %>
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
