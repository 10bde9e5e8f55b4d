<%@ page contentType="text/html; charset=UTF-8" %>
<%-- AgentPatchReportAction "failure": the report could not be made --%>
<html><head><title>PatchQuest - Vulnerability report</title></head>
<body><h2>Vulnerability report</h2><p id="message">The vulnerability report could not be made.</p>
<p><a href="<%= request.getContextPath() %>/reports/agentpatchreport.do">Vulnerability report of all systems</a></p></body></html>
