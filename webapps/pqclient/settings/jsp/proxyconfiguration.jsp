<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ProxyConfigurationAction "success": request attribute message --%>
<html><head><title>PatchQuest - Proxy server</title></head>
<body>
<h2>Proxy server</h2>
<p id="message"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("message"))) %></p>
<p><a href="getproxyconfiguration.do">Proxy settings</a> | <a href="<%= request.getContextPath() %>/settings/">Settings</a></p>
</body></html>
