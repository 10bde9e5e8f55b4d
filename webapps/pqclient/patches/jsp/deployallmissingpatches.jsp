<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- DeployAllMissingPatchesAction "deployallmissingpatches": MissingPatchDetails of the systems DeviceIds --%>
<html><head><title>PatchQuest - Missing patches of the systems</title></head>
<body>
<h2>Missing patches of the systems</h2>
<%= show(request, "DeviceIds", null, null) %>
<% if (request.getParameter("DeviceIdStr") == null) request.setAttribute("deviceIdStr", "&DeviceIdStr=" + java.net.URLEncoder.encode(String.valueOf(request.getAttribute("DeviceIds")), "UTF-8")); %>
<% request.setAttribute("listModel", request.getAttribute("MissingPatchDetails"));
   request.setAttribute("listAction", "/patches/deployallmissingpatches.do");
   request.setAttribute("listParams", keep(request) + (request.getAttribute("deviceIdStr") == null ? "" : request.getAttribute("deviceIdStr")));
   request.setAttribute("listLinks", Collections.singletonMap("PATCHID", "/patches/patchinfo.do?"));
   request.setAttribute("listRenderer", linkCells("PATCHID", new String[] {"patchid", "languageid"}, new String[] {"PATCHID", "LANGUAGEID"}));
%>
<%@ include file="/jsp/list.jspf" %>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
