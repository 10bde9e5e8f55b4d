<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- PatchStoreConfigurationAction "success": patchstoredb, the patches in the store --%>
<html><head><title>PatchQuest - Patch store</title></head>
<body>
<h2>Patch store</h2>
<% request.setAttribute("listModel", request.getAttribute("patchstoredb"));
   request.setAttribute("listAction", "/settings/patchstoreconfiguration.do");
   request.setAttribute("listParams", keep(request));
   request.setAttribute("listSelect", "PATCHID:LANGUAGEID");
   request.setAttribute("listLinks", Collections.singletonMap("PATCHID", "/patches/patchinfo.do?"));
   request.setAttribute("listRenderer", linkCells("PATCHID", new String[] {"patchid", "languageid"}, new String[] {"PATCHID", "LANGUAGEID"}));
%>
<%@ include file="/jsp/list.jspf" %>
<form method="post" action="patchstoredelete.do" id="rowform">
<input type="submit" value="Delete from the store"></form>
<p><a href="<%= request.getContextPath() %>/reports/patchhistorydetails.do">Download history</a></p>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
