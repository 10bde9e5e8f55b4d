<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Global forward "authorizationerror": request attribute errormessage --%>
<html><head><title>PatchQuest - Not authorized</title></head>
<body>
<h2>Not authorized</h2>
<p id="errormessage"><%= request.getAttribute("errormessage") == null ? "You are not authorized to do this." : request.getAttribute("errormessage") %></p>
<p><a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
