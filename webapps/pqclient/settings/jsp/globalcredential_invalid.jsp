<%@ page contentType="text/html; charset=UTF-8" %>
<%-- GlobalCredentialAction "invalid": the request parameter type was neither win nor linux --%>
<html><head><title>PatchQuest - Credentials</title></head>
<body>
<h2>Unknown credential type</h2>
<p id="message"><%= request.getAttribute("message") == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("message"))) %>
 The type must be win or linux.</p>
<p><a href="globalcredentiallist.do?type=win">Windows credentials</a> | <a href="globalcredentiallist.do?type=linux">Linux credentials</a></p>
</body></html>
