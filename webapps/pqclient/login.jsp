<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Sign-in page (container FORM login); also the LogonAction's "failure" page (request attribute logginError) --%>
<html><head><title>PatchQuest - Sign in</title></head>
<body>
<h2>PatchQuest sign in</h2>
<% if (request.getParameter("error") != null) { %><p class="error">Invalid user name or password.</p><% } %>
<% if (request.getAttribute("logginError") != null) { %><p class="error"><%= request.getAttribute("logginError") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/j_security_check">
  User name <input type="text" name="j_username"/><br/>
  Password <input type="password" name="j_password"/><br/>
  <input type="submit" value="Sign in"/>
</form>
</body></html>
