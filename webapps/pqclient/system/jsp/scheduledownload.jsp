<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- ScheduleDownloadAction input: patchList, languageList of the chosen rows; starts the download (op 7) --%>
<html><head><title>PatchQuest - Download patches</title></head>
<body>
<h2>Download patches</h2>
<%= show(request, "patchList", null, null) %>
<%= show(request, "languageList", null, null) %>
<form method="post" action="scheduledownload.do" id="schedule"><input type="hidden" name="operationType" value="7">
<input type="hidden" name="patchList" value="<%= h(request.getAttribute("patchList")) %>"><input type="hidden" name="languageList" value="<%= h(request.getAttribute("languageList")) %>">
<p><input type="radio" name="scheduleType" value="Now" checked> Now <input type="radio" name="scheduleType" value="Once"> Once at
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
