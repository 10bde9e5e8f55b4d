<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- SystemUserCommentAction "submit": processed ("updated" after a save), userComment; the form sends deviceid + comment. --%>
<% String deviceid = StringEscapeUtils.escapeHtml(request.getParameter("deviceid"));
   Object comment = request.getAttribute("userComment"); %>
<html><head><title>PatchQuest - System comment</title></head>
<body>
<% if ("updated".equals(request.getAttribute("processed"))) { %><p id="message">Comment saved.</p><% } %>
<form method="post" action="<%= request.getContextPath() %>/system/systemusercomment.do">
<input type="hidden" name="deviceid" value="<%= deviceid %>">
<textarea name="comment" rows="4" cols="60" id="comment"><%= comment == null ? "" : StringEscapeUtils.escapeHtml(comment.toString()) %></textarea><br>
<input type="submit" value="Save comment">
</form>
<p><a href="<%= request.getContextPath() %>/system/getsystemconfiguration.do?DEVICEID=<%= deviceid %>">Back to the system</a></p>
</body></html>
