<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- DeployServicePackAction "systemselection": the systems missing / having the service pack --%>
<html><head><title>PatchQuest - Deploy a service pack</title></head>
<body>
<h2>Deploy a service pack</h2>
<%= show(request, "servicePackName", null, null) %>
<%= show(request, "servicePackID", null, null) %>
<%= show(request, "languageId", null, null) %>
<%= show(request, "availablesystemdetails", null, null) %>
<form method="post" action="deployservicepack.do">
<input type="hidden" name="servicePackID" value="<%= h(request.getAttribute("servicePackID")) %>"><input type="hidden" name="languageId" value="<%= h(request.getAttribute("languageId")) %>">
<h3>missingsystemdetails</h3><% TableModel m = (TableModel) request.getAttribute("missingsystemdetails");
 for (int r = 0; m != null && r < m.getRowCount(); r++) { %><input type="checkbox" name="deviceList" value="<%= h(m.getValueAt(r, 0)) %>"> <%= h(m.getValueAt(r, 1)) %><br><% } %>
<input type="submit" value="Next"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
