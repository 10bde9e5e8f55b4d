<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils,com.adventnet.sd.pm.webclient.common.ClientCommonUtil" %>
<%-- TaskDetailsAction "taskdetails": all tasks (taskdetailsdata) of the type taskType; delete the ticked ones --%>
<%
    String taskType = (String) request.getAttribute("taskType");
    String[] types = {"All", ClientCommonUtil.DISCOVER, ClientCommonUtil.SCAN, ClientCommonUtil.DISCOVER_AND_SCAN, ClientCommonUtil.PATCH_DOWNLOAD,
        ClientCommonUtil.PATCH_DEPLOYMENT, ClientCommonUtil.PATCH_UNINSTALL, ClientCommonUtil.SP_DOWNLOAD, ClientCommonUtil.SP_INSTALL,
        ClientCommonUtil.UPDATE_DB, ClientCommonUtil.AGENT_CONFIG};
    String params = "taskType=" + java.net.URLEncoder.encode(taskType, "UTF-8");
    request.setAttribute("listModel", request.getAttribute("taskdetailsdata"));
    request.setAttribute("listAction", "/reports/taskdetails.do");
    request.setAttribute("listParams", params);
    request.setAttribute("listSelect", "TASKID");
    Map links = new HashMap();
    links.put("TASKID", "/reports/auditinfo.do?taskId=");
    request.setAttribute("listLinks", links);
    request.setAttribute("exportURL", "/reports/taskdetails.do?" + params);
%>
<html><head><title>PatchQuest - Task status report</title></head>
<body>
<h2>Task status report</h2>
<form method="get" action="<%= request.getContextPath() %>/reports/taskdetails.do">Task type <select name="taskType">
<% for (int i = 0; i < types.length; i++) { %><option<%= types[i].equals(taskType) ? " selected" : "" %>><%= StringEscapeUtils.escapeHtml(types[i]) %></option><% } %>
</select> <input type="submit" value="Show"></form>
<p><img id="tasktypechart" src="<%= request.getContextPath() %>/graph?name=TaskTypeCount&amp;width=340&amp;height=195" alt="Task types">
<img id="taskstatuschart" src="<%= request.getContextPath() %>/graph?name=TaskStatusCount&amp;taskType=<%= java.net.URLEncoder.encode(taskType, "UTF-8") %>&amp;width=340&amp;height=195" alt="Task status"></p>
<%@ include file="/jsp/exportlinks.jspf" %>
<%@ include file="/jsp/list.jspf" %>
<form id="rowform" method="post" action="<%= request.getContextPath() %>/reports/taskdetailsdelete.do">
<input type="hidden" name="taskType" value="<%= StringEscapeUtils.escapeHtml(taskType) %>">
<input type="submit" value="Delete the ticked tasks"></form>
</body></html>
