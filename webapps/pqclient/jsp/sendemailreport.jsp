<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- "sendemailreport": the outcome of e-mailing a report, or another action's notice (attribute message, whose
     line breaks are <br>, and sometimes title) --%>
<%
    String title = (String) request.getAttribute("title");
    String message = (String) request.getAttribute("message");
%>
<html><head><title>PatchQuest - <%= title == null ? "E-mail report" : StringEscapeUtils.escapeHtml(title) %></title></head>
<body>
<h2><%= title == null ? "E-mail report" : StringEscapeUtils.escapeHtml(title) %></h2>
<p id="message"><%= message == null ? "" : StringEscapeUtils.escapeHtml(message).replaceAll("&lt;br&gt;", "<br>") %></p>
<p><a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
