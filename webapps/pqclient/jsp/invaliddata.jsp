<%@ page contentType="text/html; charset=UTF-8" %>
<%-- "invaliddata": the request attributes title and message (the message may hold <br>) --%>
<html><head><title>PatchQuest - <%= request.getAttribute("title") == null ? "Invalid data" : request.getAttribute("title") %></title></head>
<body>
<h2 id="title"><%= request.getAttribute("title") == null ? "Invalid data" : request.getAttribute("title") %></h2>
<p id="message"><%= request.getAttribute("message") == null ? "" : request.getAttribute("message") %></p>
<p><a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
