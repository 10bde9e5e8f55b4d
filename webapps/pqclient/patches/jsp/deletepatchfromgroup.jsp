<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- DeletePatchFromGroupAction "success" --%>
<html><head><title>PatchQuest - Patches removed</title></head>
<body>
<h2>Patches removed</h2>
<p id="message">The selected patches were removed from group <%= h(request.getParameter("type")) %>.</p>
<p><a href="patchdetails.do?type=<%= h(java.net.URLEncoder.encode(String.valueOf(request.getParameter("type")), "UTF-8")) %>">Back to the group</a></p>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
