<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Global forward "generalerror": request attribute errormessage --%>
<html><head><title>PatchQuest - Error</title></head>
<body>
<h2>Error</h2>
<p id="errormessage"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("errormessage"))) %></p>
<p><a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
