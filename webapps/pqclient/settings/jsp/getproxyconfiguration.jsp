<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- GetProxyConfigurationAction "success": request attributes httpHost, httpPort, httpUser, ftpHost, ftpPort, ftpUser,
     ftp_same_as_http, message; httpPass and ftpPass are the placeholder dummypassword (ProxyConfigurationAction keeps
     the stored password for it). The form fields are those of proxyConfigForm. The test runs ProxyTestServlet in the
     frame below; showResult prints what it reports. --%>
<%!
    static String attr(javax.servlet.http.HttpServletRequest request, String name) {
        Object v = request.getAttribute(name);
        return v == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(v));
    }
%>
<html><head><title>PatchQuest - Proxy server</title>
<script type="text/javascript">
function showResult(status, msg) { var p = document.createElement('p'); p.textContent = msg; document.getElementById('result').appendChild(p); }
</script></head>
<body>
<h2>Proxy server</h2>
<% if (request.getAttribute("message") != null) { %><p id="message"><%= attr(request, "message") %></p><% } %>
<form method="post" action="proxyconfiguration.do">
<h3>HTTP</h3>
Host <input type="text" name="httpProxyHost" value="<%= attr(request, "httpHost") %>">
Port <input type="text" name="httpProxyPort" value="<%= attr(request, "httpPort") %>"><br>
User name <input type="text" name="httpProxyUserName" value="<%= attr(request, "httpUser") %>">
Password <input type="password" name="httpProxyPassword" value="<%= attr(request, "httpPass") %>"><br>
<h3>FTP</h3>
<input type="checkbox" name="ftp_same_as_http" value="true"<%= "true".equals(request.getAttribute("ftp_same_as_http")) ? " checked" : "" %>> Same as HTTP<br>
Host <input type="text" name="ftpProxyHost" value="<%= attr(request, "ftpHost") %>">
Port <input type="text" name="ftpProxyPort" value="<%= attr(request, "ftpPort") %>"><br>
User name <input type="text" name="ftpProxyUserName" value="<%= attr(request, "ftpUser") %>">
Password <input type="password" name="ftpProxyPassword" value="<%= attr(request, "ftpPass") %>"><br>
<input type="submit" value="Save">
</form>
<p>Leave every field empty and save to remove the proxy settings.</p>
<p><a href="<%= request.getContextPath() %>/ProxyTestServlet?feedbackfunction=showResult" target="work">Test the saved settings</a></p>
<div id="result"></div>
<iframe name="work" width="600" height="40"></iframe>
<p><a href="<%= request.getContextPath() %>/settings/">Settings</a></p>
</body></html>
