<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- ScheduleUnDeploymentAction input: patchList, deviceList, languageList; starts the uninstall (op 8) --%>
<html><head><title>PatchQuest - Undeploy patches</title></head>
<body>
<h2>Undeploy patches</h2>
<%= show(request, "patchList", null, null) %>
<%= show(request, "deviceList", null, null) %>
<%= show(request, "languageList", null, null) %>
<form method="post" action="scheduleundeployment.do" id="schedule"><input type="hidden" name="operationType" value="8">
<input type="hidden" name="patchList" value="<%= h(request.getAttribute("patchList")) %>"><input type="hidden" name="deviceList" value="<%= h(request.getAttribute("deviceList")) %>">
<input type="hidden" name="languageList" value="<%= h(request.getAttribute("languageList")) %>">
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
