<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- PatchInfoAction "linux": a Linux patch --%>
<html><head><title>PatchQuest - Linux patch</title></head>
<body>
<h2>Linux patch</h2>
<p>Type: <span id="Type"><%= h(request.getAttribute("Type")) %></span></p>
<%= show(request, "linpatchinfo", null, null) %>
<%= show(request, "dependencypatches", null, null) %>
<%= show(request, "dependencypackages", null, null) %>
<%= show(request, "checkdetails", null, null) %>
<h3>Administrator's comment</h3><p id="comment"><%= h(request.getAttribute("userComment")) %></p>
<form method="post" action="patchinfo.do"><input type="hidden" name="patchid" value="<%= h(request.getParameter("patchid")) %>">
<input type="hidden" name="languageid" value="<%= h(request.getParameter("languageid")) %>"><input type="hidden" name="commentsubmit" value="yes">
<textarea name="comment"><%= h(request.getAttribute("userComment")) %></textarea> <input type="submit" value="Save comment"></form>
<p><a href="patchhistory.do?patchId=<%= h(request.getParameter("patchid")) %>&languageId=<%= h(request.getParameter("languageid")) %>">History</a> |
 <a href="patchscheduledetails.do?patchId=<%= h(request.getParameter("patchid")) %>&languageId=<%= h(request.getParameter("languageid")) %>">Scheduled tasks</a></p>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
