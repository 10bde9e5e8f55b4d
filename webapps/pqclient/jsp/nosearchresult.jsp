<%@ page contentType="text/html; charset=UTF-8" %>
<%-- "nosearchresult": a search of a list page found no rows --%>
<html><head><title>PatchQuest - No search result</title></head>
<body>
<h2>No search result</h2>
<p id="message">No rows match the search.</p>
<p><a href="javascript:history.back()">Back</a> <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
