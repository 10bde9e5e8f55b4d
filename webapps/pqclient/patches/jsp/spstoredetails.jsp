<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- SPStoreDetailsAction "success": spstoredb, the service packs in the store --%>
<html><head><title>PatchQuest - Service pack store</title></head>
<body>
<h2>Service pack store</h2>
<% request.setAttribute("listModel", request.getAttribute("spstoredb"));
   request.setAttribute("listAction", "/patches/spstoredetails.do");
   request.setAttribute("listParams", keep(request));
   request.setAttribute("listSelect", "SERVICEPACKID:LANGUAGEID");
   request.setAttribute("listLinks", Collections.singletonMap("SERVICEPACKID", "/patches/spinfo.do?"));
   request.setAttribute("listRenderer", linkCells("SERVICEPACKID", new String[] {"spid", "languageid"}, new String[] {"SERVICEPACKID", "LANGUAGEID"}));
%>
<%@ include file="/jsp/list.jspf" %>
<form method="post" action="spdelete.do" id="rowform">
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
