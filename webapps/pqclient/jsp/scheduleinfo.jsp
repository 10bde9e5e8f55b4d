<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- Global forward "scheduleinfo": a task was scheduled; attributes taskId, taskType --%>
<html><head><title>PatchQuest - Task scheduled</title></head>
<body>
<h2>Task scheduled</h2>
<p id="message">Task <span id="taskId"><%= h(request.getAttribute("taskId")) %></span> (type <span id="taskType"><%= h(request.getAttribute("taskType")) %></span>) has been scheduled.</p>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
