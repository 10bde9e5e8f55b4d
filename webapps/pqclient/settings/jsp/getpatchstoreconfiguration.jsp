<%@ page contentType="text/html; charset=UTF-8" %>
<%-- GetPatchStoreConfigurationAction "success": request attributes storedir and port --%>
<html><head><title>PatchQuest - Patch store</title></head>
<body>
<h2>Patch store</h2>
<table border="1" id="patchstore">
<tr><td>Store directory</td><td id="storedir"><%= request.getAttribute("storedir") == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("storedir"))) %></td></tr>
<tr><td>Web port the store is served on</td><td id="port"><%= request.getAttribute("port") == null ? "" : request.getAttribute("port") %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/settings/">Settings</a></p>
</body></html>
