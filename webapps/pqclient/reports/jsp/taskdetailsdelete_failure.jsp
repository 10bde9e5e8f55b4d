<%@ page contentType="text/html; charset=UTF-8" %>
<%-- TaskDetailsDeleteAction "failure": the tasks could not be deleted --%>
<html><head><title>PatchQuest - Tasks not deleted</title></head>
<body><h2>Tasks not deleted</h2><p id="message">The selected tasks could not be deleted.</p>
<p><a href="<%= request.getContextPath() %>/reports/taskdetails.do">Task status report</a></p></body></html>
