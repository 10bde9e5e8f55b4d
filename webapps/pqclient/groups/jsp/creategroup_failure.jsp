<%@ page contentType="text/html; charset=UTF-8" %>
<%-- CreateGroupAction "failure": message (the name already in use), formErr, actionToken. --%>
<html><head><title>PatchQuest - Custom groups</title></head>
<body>
<p id="message">The group could not be created<%= request.getAttribute("message") == null ? "" : ": a group named " + org.apache.commons.lang.StringEscapeUtils.escapeHtml(request.getAttribute("message").toString()) + " already exists" %>.</p>
<p><a href="<%= request.getContextPath() %>/groups/getgrouplist.do">Custom groups</a> | <a href="<%= request.getContextPath() %>/system/systemlist.do?groupname=All%20Systems">All systems</a></p>
</body></html>
