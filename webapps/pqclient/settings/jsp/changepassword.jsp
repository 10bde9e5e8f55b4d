<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ChangePasswordAction "success": the form (old_passwd, new_passwd, actiontype=submit); request attribute message --%>
<html><head><title>PatchQuest - Change password</title></head>
<body>
<h2>Change password of <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(request.getRemoteUser()) %></h2>
<% if (request.getAttribute("message") != null) { %><p id="message"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("message"))) %></p><% } %>
<form method="post" action="changepassword.do">
<input type="hidden" name="actiontype" value="submit">
Old password <input type="password" name="old_passwd"><br>
New password <input type="password" name="new_passwd" required><br>
<input type="submit" value="Change">
</form>
<p><a href="<%= request.getContextPath() %>/settings/">Settings</a></p>
</body></html>
