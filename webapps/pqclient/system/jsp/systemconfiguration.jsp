<%@ page contentType="text/html; charset=UTF-8" %>
<%-- SystemConfigurationAction "success": message. --%>
<html><head><title>PatchQuest - System configuration</title></head>
<body>
<p id="message"><%= request.getAttribute("message") %></p>
<p><a href="<%= request.getContextPath() %>/system/getsystemconfiguration.do?DEVICEID=<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(request.getParameter("did")) %>">Back to the system</a></p>
</body></html>
