<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- AuditInfoAction "auditinfo": the task (taskDetailsProp) and the audit rows of its systems, under the attribute of its type --%>
<%
    Long taskId = (Long) request.getAttribute("taskId");
    Integer taskType = (Integer) request.getAttribute("taskType");
    Properties task = (Properties) request.getAttribute("taskDetailsProp");
    String groupName = request.getParameter("groupName");
    String params = "taskId=" + taskId + "&taskType=" + taskType + (groupName == null ? "" : "&groupName=" + java.net.URLEncoder.encode(groupName, "UTF-8"));
    String[] attrs = {"deviceauditinfo", "scanauditinfo", "deploymentauditinfo", "downloadauditinfo", "spdownloadauditinfo", "spinstallauditinfo", "agentconfigauditinfo"};
    for (int i = 0; i < attrs.length; i++) {
        if (request.getAttribute(attrs[i]) != null) {
            request.setAttribute("listModel", request.getAttribute(attrs[i]));
        }
    }
    request.setAttribute("listAction", "/reports/auditinfo.do");
    request.setAttribute("listParams", params);
    request.setAttribute("exportURL", "/reports/auditinfo.do?" + params);
%>
<html><head><title>PatchQuest - Task audit report</title></head>
<body>
<h2>Task audit report: task <%= taskId %></h2>
<table border="1" id="task">
<% for (Iterator it = new TreeSet(task == null ? new HashSet() : task.keySet()).iterator(); it.hasNext(); ) { String k = (String) it.next(); %>
<tr><td><%= StringEscapeUtils.escapeHtml(k) %></td><td><%= StringEscapeUtils.escapeHtml(String.valueOf(task.get(k))) %></td></tr>
<% } %>
</table>
<p><img id="auditchart" src="<%= request.getContextPath() %>/graph?name=AuditInfoCount&amp;taskId=<%= taskId %><%= groupName == null ? "" : "&amp;groupName=" + java.net.URLEncoder.encode(groupName, "UTF-8") %>&amp;width=320&amp;height=155" alt="Audit status"></p>
<%@ include file="/jsp/exportlinks.jspf" %>
<%@ include file="/jsp/list.jspf" %>
<p><a href="<%= request.getContextPath() %>/reports/taskdetails.do">Task status report</a></p>
</body></html>
