<%@ page contentType="text/html; charset=UTF-8" %>
<%-- SystemListAction "nosystems": the group (or task result) has no systems. --%>
<html><head><title>PatchQuest - Systems</title></head>
<body>
<p id="message">No systems in <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("groupname"))) %>.</p>
<p><a href="<%= request.getContextPath() %>/system/systemlist.do?groupname=All%20Systems">All systems</a> |
<a href="<%= request.getContextPath() %>/groups/getgrouplist.do">Custom groups</a></p>
</body></html>
