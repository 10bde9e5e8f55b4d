<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- DeployServicePackAction "servicepackdeployment": systems chosen (deviceList), on to ServicePackAction --%>
<html><head><title>PatchQuest - Deploy a service pack</title></head>
<body>
<h2>Deploy a service pack</h2>
<%= show(request, "servicePackID", null, null) %>
<%= show(request, "deviceList", null, null) %>
<form method="post" action="<%= request.getContextPath() %>/system/servicepack.do">
<input type="hidden" name="rowSelection" value="<%= h(request.getAttribute("servicePackID")) %>"><input type="hidden" name="languageId" value="<%= h(request.getParameter("languageId")) %>">
<% String[] dl = String.valueOf(request.getAttribute("deviceList")).split(","); for (int i = 0; i < dl.length; i++) { %><input type="hidden" name="deviceList" value="<%= h(dl[i]) %>"><% } %>
<input type="submit" value="Next"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
