<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- PatchInfoAction "commentsubmit": the administrator comment was saved --%>
<html><head><title>PatchQuest - Comment saved</title></head>
<body>
<h2>Comment saved</h2>
<p id="message">Comment saved.</p>
<%= show(request, "userComment", null, null) %>
<p><a href="patchinfo.do?patchid=<%= h(request.getParameter("patchid")) %>&languageid=<%= h(request.getParameter("languageid")) %>">Back to the patch</a></p>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
