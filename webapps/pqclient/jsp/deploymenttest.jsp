<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- DeploymentTestAction input: systemId, productId, servicePackId, isObseleteAlso copied to attributes --%>
<html><head><title>PatchQuest - Deployment test</title></head>
<body>
<h2>Deployment test</h2>
<%= show(request, "systemId", null, null) %>
<%= show(request, "productId", null, null) %>
<%= show(request, "servicePackId", null, null) %>
<%= show(request, "isObseleteAlso", null, null) %>
<form method="get" action="deploymenttest.do">System <input type="text" name="systemId"> product <input type="text" name="productId">
service pack <input type="text" name="servicePackId"> <input type="checkbox" name="isObseleteAlso" value="true"> obsolete too <input type="submit" value="Test"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
