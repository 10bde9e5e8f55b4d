<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- ServicePackAction input: servicePackID, languageId, deviceList, timeOut, Office settings; starts the deployment (op 12) --%>
<html><head><title>PatchQuest - Deploy a service pack</title></head>
<body>
<h2>Deploy a service pack</h2>
<%= show(request, "servicePackID", null, null) %>
<%= show(request, "languageId", null, null) %>
<%= show(request, "deviceList", null, null) %>
<%= show(request, "spFileName", null, null) %>
<%= show(request, "spStoreDir", null, null) %>
<%= show(request, "timeOut", null, null) %>
<%= show(request, "isOfficeSP", null, null) %>
<%= show(request, "oeditionIdList", null, null) %>
<%= show(request, "aipConfigMap", null, null) %>
<%= show(request, "mediaConfigMap", null, null) %>
<form method="post" action="servicepack.do" id="schedule"><input type="hidden" name="operationType" value="12">
<input type="hidden" name="servicePackID" value="<%= h(request.getAttribute("servicePackID")) %>"><input type="hidden" name="languageId" value="<%= h(request.getAttribute("languageId")) %>">
<input type="hidden" name="deviceList" value="<%= h(request.getAttribute("deviceList")) %>">
<p>Time-out (minutes) <input type="text" name="timeOut" value="<%= h(request.getAttribute("timeOut")) %>"></p>
<% if (Boolean.TRUE.equals(request.getAttribute("isOfficeSP"))) { %><p>Office installation: <input type="radio" name="officeInstallationType" value="AIP" checked> administrative installation point
 <input type="radio" name="officeInstallationType" value="Media"> media <input type="checkbox" name="useAlternateUrl" value="true"> use the alternate URL</p><% } %>
<p>Reboot: <input type="radio" name="rebootPolicy" value="0" checked> none <input type="radio" name="rebootPolicy" value="1"> reboot
 <input type="radio" name="rebootPolicy" value="2"> shut down, at <input type="text" name="rebootTime"> <input type="checkbox" name="forceReboot"> force</p>
<p><input type="checkbox" name="isRebootMsg"> Message to the user: <input type="text" name="rebootMsg" size="80" value="<%= h(request.getAttribute("customMessage")) %>"></p><p><input type="radio" name="scheduleType" value="Now" checked> Now <input type="radio" name="scheduleType" value="Once"> Once at
 <input type="text" name="onceTime" value="23:00:00"> (hh:mm:ss) on <input type="text" name="onceDate" value="01/15/2030"> (mm/dd/yyyy)</p>
<p>E-mail the result to <input type="text" name="email"></p>
<input type="submit" value="Start"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
