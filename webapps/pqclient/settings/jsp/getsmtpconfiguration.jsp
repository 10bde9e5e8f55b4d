<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- GetSmtpConfigurationAction "success": request attributes serverName, port, userName (the password is never shown).
     The test runs MailserverTestServlet in the frame below; showResult prints what it reports. --%>
<html><head><title>PatchQuest - Mail server</title>
<script type="text/javascript">
function showResult() { document.getElementById('result').textContent = Array.prototype.join.call(arguments, ' '); }
</script></head>
<body>
<h2>Mail server</h2>
<table border="1" id="smtp">
<tr><td>Server</td><td id="serverName"><%= request.getAttribute("serverName") == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("serverName"))) %></td></tr>
<tr><td>Port</td><td id="port"><%= request.getAttribute("port") == null ? "" : request.getAttribute("port") %></td></tr>
<tr><td>User name</td><td id="userName"><%= request.getAttribute("userName") == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("userName"))) %></td></tr>
<tr><td>Password</td><td><%= request.getAttribute("serverName") == null ? "" : "(not shown)" %></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/MailserverTestServlet?feedbackfunction=showResult" target="work">Test the mail server</a> <span id="result"></span></p>
<iframe name="work" width="600" height="40"></iframe>
<p><a href="<%= request.getContextPath() %>/settings/">Settings</a></p>
</body></html>
