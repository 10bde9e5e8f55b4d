<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The report pages (module /reports); each list page offers its PDF, XLS and HTML export --%>
<html><head><title>PatchQuest - Reports</title></head>
<body>
<h2>Reports</h2>
<ul>
  <li><a href="agentpatchreport.do">Vulnerability report</a> of all systems (or of <a href="agentpatchreport.do?groupName=Windows">Windows</a>, <a href="agentpatchreport.do?groupName=Linux">Linux</a> systems)</li>
  <li><a href="taskdetails.do">Task status report</a>: each task's audit report, deleting tasks</li>
  <li><a href="deploymentreport.do">Deployment report</a>: each deployment's systems and patches</li>
  <li><a href="customreport.do">Systems with a service pack</a></li>
  <li>A system's scan history and the comparison of two scans: reports/scanhistory.do?deviceid=&lt;system id&gt;</li>
  <li>A system's scan result: system/scanresultbygroup.do?DEVICEID=&lt;system id&gt;</li>
</ul>
<p><a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
