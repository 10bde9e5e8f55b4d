<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- ServicePackDownloadAction input: servicePackID, languageId, spFileName, spStoreDir; starts the download (op 11) --%>
<html><head><title>PatchQuest - Download a service pack</title></head>
<body>
<h2>Download a service pack</h2>
<%= show(request, "servicePackID", null, null) %>
<%= show(request, "languageId", null, null) %>
<%= show(request, "spFileName", null, null) %>
<%= show(request, "spStoreDir", null, null) %>
<form method="post" action="servicepackdownload.do" id="schedule"><input type="hidden" name="operationType" value="11">
<input type="hidden" name="servicePackID" value="<%= h(request.getAttribute("servicePackID")) %>"><input type="hidden" name="languageId" value="<%= h(request.getAttribute("languageId")) %>">
<p><input type="radio" name="scheduleType" value="Now" checked> Now <input type="radio" name="scheduleType" value="Once"> Once at
 <input type="text" name="onceTime" value="23:00:00"> (hh:mm:ss) on <input type="text" name="onceDate" value="01/15/2030"> (mm/dd/yyyy)</p>
<p>E-mail the result to <input type="text" name="email"></p>
<input type="submit" value="Start"></form>
<form method="get" action="<%= request.getContextPath() %>/patches/manualspstoreupdate.do" id="manual">Or put the file in the store by hand and register it:
<input type="hidden" name="servicePackID" value="<%= h(request.getAttribute("servicePackID")) %>"><input type="hidden" name="languageId" value="<%= h(request.getAttribute("languageId")) %>">
<% String root = String.valueOf(com.adventnet.sd.pm.server.util.PMUtil.getPatchStoreConfiguration().get("STOREDIR")), dir = String.valueOf(request.getAttribute("spStoreDir"));
   String rel = (dir.startsWith(root + "/") ? dir.substring(root.length() + 1) + "/" : "") + request.getAttribute("spFileName"); %>
file name in the store folder <input type="text" name="fileName" value="<%= h(rel) %>"> <input type="submit" value="Verify"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
