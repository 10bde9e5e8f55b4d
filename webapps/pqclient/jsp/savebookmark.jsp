<%@ page contentType="text/html; charset=UTF-8" %>
<%-- SaveBookMarkAction "success": request attributes message and savedURL, then the bookmark list --%>
<html><head><title>PatchQuest - Bookmarks</title></head>
<body>
<p id="message"><%= request.getAttribute("message") == null ? "" : request.getAttribute("message") %></p>
<% if (request.getAttribute("savedURL") != null) { %>
<p>Saved URL: <span id="savedURL"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml((String) request.getAttribute("savedURL")) %></span></p>
<% } %>
<%@ include file="/jsp/bookmarklist.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
