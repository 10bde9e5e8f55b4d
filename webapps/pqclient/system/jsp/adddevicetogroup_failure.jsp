<%@ page contentType="text/html; charset=UTF-8" %>
<%-- AddDeviceToGroupAction "failure": no system chosen or the group is unknown. --%>
<% String g = request.getParameter("groupname") == null ? "" : request.getParameter("groupname"); %>
<html><head><title>PatchQuest - Add systems to a group</title></head>
<body>
<p id="message">The systems could not be added to the group.</p>
<p><a href="<%= request.getContextPath() %>/system/systemlist.do?groupname=<%= java.net.URLEncoder.encode(g, "UTF-8") %>">Systems of <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(g) %></a> |
<a href="<%= request.getContextPath() %>/groups/getgrouplist.do">Custom groups</a></p>
</body></html>
