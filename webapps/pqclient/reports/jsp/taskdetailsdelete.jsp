<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- TaskDetailsDeleteAction "success": the ticked tasks are deleted --%>
<% String taskType = request.getAttribute("taskType") == null ? "All" : (String) request.getAttribute("taskType"); %>
<html><head><title>PatchQuest - Tasks deleted</title></head>
<body><h2>Tasks deleted</h2><p id="message">The selected tasks have been deleted.</p>
<p><a href="<%= request.getContextPath() %>/reports/taskdetails.do?taskType=<%= java.net.URLEncoder.encode(taskType, "UTF-8") %>">Task status report</a></p></body></html>
