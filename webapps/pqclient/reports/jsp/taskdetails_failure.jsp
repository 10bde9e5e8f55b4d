<%@ page contentType="text/html; charset=UTF-8" %>
<%-- TaskDetailsAction "failure": the report could not be made --%>
<html><head><title>PatchQuest - Task status report</title></head>
<body><h2>Task status report</h2><p id="message">The task status report could not be made.</p>
<p><a href="<%= request.getContextPath() %>/reports/taskdetails.do">Task status report</a></p></body></html>
