<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- DeploymentReportByTimeAction "deploymentdetails": the systems and patches (deploydetailsdata) of the deployment
     created at time (ms) --%>
<%
    String time = (String) request.getAttribute("time");
    String params = time == null ? "" : "time=" + java.net.URLEncoder.encode(time, "UTF-8");
    request.setAttribute("listModel", request.getAttribute("deploydetailsdata"));
    request.setAttribute("listAction", "/reports/deploymentreportbytime.do");
    request.setAttribute("listParams", params);
    request.setAttribute("exportURL", "/reports/deploymentreportbytime.do?" + params);
%>
<html><head><title>PatchQuest - Deployment details</title></head>
<body>
<h2>Deployment of <%= time == null ? "" : new Date(Long.parseLong(time)).toString() %></h2>
<%@ include file="/jsp/exportlinks.jspf" %>
<%@ include file="/jsp/list.jspf" %>
<p><a href="<%= request.getContextPath() %>/reports/deploymentreport.do">Deployment report</a></p>
</body></html>
