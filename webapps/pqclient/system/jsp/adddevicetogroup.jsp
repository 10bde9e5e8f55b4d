<%@ page contentType="text/html; charset=UTF-8" %>
<%-- AddDeviceToGroupAction "success": groupname. --%>
<% String g = request.getParameter("groupname") == null ? "" : request.getParameter("groupname"); %>
<html><head><title>PatchQuest - Add systems to a group</title></head>
<body>
<p id="message">The systems have been added to the group.</p>
<p><a href="<%= request.getContextPath() %>/system/systemlist.do?groupname=<%= java.net.URLEncoder.encode(g, "UTF-8") %>">Systems of <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(g) %></a> |
<a href="<%= request.getContextPath() %>/groups/getgrouplist.do">Custom groups</a></p>
</body></html>
