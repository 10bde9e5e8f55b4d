<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- PatchHistoryDetailsAction "success": PatchHistoryDetails, the download history --%>
<html><head><title>PatchQuest - Patch download history</title></head>
<body>
<h2>Patch download history</h2>
<% request.setAttribute("listModel", request.getAttribute("PatchHistoryDetails"));
   request.setAttribute("listAction", "/reports/patchhistorydetails.do");
   request.setAttribute("listParams", keep(request));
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
