<%@ page contentType="text/html; charset=UTF-8" %>
<%-- GlobalCredentialAction "alreadyexists": request attribute message (a credential of that name exists, or it could not be
     added); an empty name comes here too --%>
<%
    String type = "linux".equals(request.getParameter("type")) ? "linux" : "win";
    String credname = request.getParameter("credname");
    String message = credname == null || credname.trim().length() == 0 ? "Enter a credential name." : String.valueOf(request.getAttribute("message"));
%>
<html><head><title>PatchQuest - Credential not added</title></head>
<body>
<h2>Credential not added</h2>
<p id="message"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(message) %></p>
<p><a href="globalcredentiallist.do?type=<%= type %>">Back to the credentials</a></p>
</body></html>
