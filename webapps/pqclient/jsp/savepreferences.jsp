<%@ page contentType="text/html; charset=UTF-8" %>
<%-- SavePreferencesAction "success": request attribute message, session attribute selectedskin --%>
<html><head><title>PatchQuest - Preferences</title></head>
<body>
<h2>Preferences</h2>
<p id="message"><%= request.getAttribute("message") == null ? "" : request.getAttribute("message") %></p>
<p>Skin: <span id="skin"><%= session.getAttribute("selectedskin") %></span>;
 session timeout: <span id="timeout"><%= session.getMaxInactiveInterval() %></span> seconds.</p>
<p><a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
