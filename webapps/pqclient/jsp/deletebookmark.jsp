<%@ page contentType="text/html; charset=UTF-8" %>
<%-- DeleteBookMarkAction "success": request attribute called (the page to go back to), then the bookmark list --%>
<html><head><title>PatchQuest - Bookmarks</title></head>
<body>
<p id="message">Bookmark deleted.</p>
<%@ include file="/jsp/bookmarklist.jspf" %>
<% String called = (String) request.getAttribute("called"); %>
<p><a id="called" href="<%= called == null || called.length() == 0 ? request.getContextPath() + "/" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(called) %>">Back</a></p>
</body></html>
