<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- SPInfoAction "spinfo": one service pack --%>
<html><head><title>PatchQuest - Service pack</title></head>
<body>
<h2>Service pack</h2>
<%= show(request, "spinfo", null, null) %>
<p><a href="sphistory.do?spId=<%= h(request.getParameter("spid")) %>&languageId=<%= h(request.getParameter("languageid")) %>">History</a> |
 <a href="spscheduledetails.do?spId=<%= h(request.getParameter("spid")) %>&languageId=<%= h(request.getParameter("languageid")) %>">Scheduled tasks</a></p>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
