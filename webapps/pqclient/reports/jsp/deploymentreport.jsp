<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- DeploymentReportAction "deploymentreport": the patch deployment tasks (deployreportdata), of the systems of groupName
     if given; a task's creation time opens its deployment details --%>
<%
    String groupName = request.getParameter("groupName");
    String params = groupName == null ? "" : "groupName=" + java.net.URLEncoder.encode(groupName, "UTF-8");
    request.setAttribute("listModel", request.getAttribute("deployreportdata"));
    request.setAttribute("listAction", "/reports/deploymentreport.do");
    request.setAttribute("listParams", params);
    Map links = new HashMap();
    links.put("CREATIONTIME", "/reports/deploymentreportbytime.do?time=");
    links.put("TASKID", "/reports/auditinfo.do?taskId=");
    request.setAttribute("listLinks", links);
    request.setAttribute("exportURL", "/reports/deploymentreport.do?" + params);
%>
<html><head><title>PatchQuest - Deployment report</title></head>
<body>
<h2>Deployment report<%= groupName == null ? "" : " of " + StringEscapeUtils.escapeHtml(groupName) %></h2>
<form method="get" action="<%= request.getContextPath() %>/reports/deploymentreport.do">System group
<input type="text" name="groupName" value="<%= groupName == null ? "" : StringEscapeUtils.escapeHtml(groupName) %>"> <input type="submit" value="Show"></form>
<p><img id="deploymentchart" src="<%= request.getContextPath() %>/graph?name=TaskStatusCount&amp;taskType=Patch%20Deployment&amp;width=276&amp;height=156<%= groupName == null ? "" : "&amp;groupName=" + java.net.URLEncoder.encode(groupName, "UTF-8") %>" alt="Deployment status"></p>
<%@ include file="/jsp/exportlinks.jspf" %>
<%@ include file="/jsp/list.jspf" %>
</body></html>
