<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils,com.adventnet.persistence.*,com.adventnet.ds.query.*,com.adventnet.sd.pm.server.util.PMUtil,com.adventnet.sd.pm.webclient.common.ClientCommonUtil" %>
<%-- Global forward "taskstatus" (AddDeviceAction, ScheduleScanAction, TaskStatusForwardAction): taskId, taskType, title_substr,
     messageListener (not used: this page shows the task's state as stored, and reloads it through TaskStatusForwardAction). --%>
<%
    Long taskId = Long.valueOf(String.valueOf(request.getAttribute("taskId")));
    String taskType = String.valueOf(request.getAttribute("taskType"));
    String ctx = request.getContextPath();
    DataObject task = PMUtil.getPMTaskDetailsDO(taskId);
    Row row = task == null || task.isEmpty() ? null : task.getFirstRow("PMTaskDetails");
    Properties counts = PMUtil.getTaskStatusProp(taskId, "");
    StringBuffer scanned = new StringBuffer();
    Iterator it = PMUtil.getPersistenceAPI().get("DeviceToScanInfo", new Criteria(new Column("DeviceToScanInfo", "TASKID"), taskId, 0)).getRows("DeviceToScanInfo");
    while (it.hasNext()) { scanned.append(scanned.length() == 0 ? "" : ",").append(((Row) it.next()).get("DEVICEID")); }
%>
<html><head><title>PatchQuest - Task status</title></head>
<body>
<h2>Task <%= taskId %>: <%= row == null ? "" : ClientCommonUtil.getTaskTypeConstant(((Number) row.get("TYPE")).intValue()) %>
 <%= request.getAttribute("title_substr") == null ? "" : StringEscapeUtils.escapeHtml(request.getAttribute("title_substr").toString()) %></h2>
<% if (row == null) { %><p id="status">No such task.</p><% } else { %>
<p>Status: <span id="status"><%= StringEscapeUtils.escapeHtml(String.valueOf(row.get("STATUS"))) %></span></p>
<p>Remarks: <span id="remarks"><%= row.get("REMARKS") == null ? "" : StringEscapeUtils.escapeHtml(row.get("REMARKS").toString()) %></span></p>
<p>Systems by state: <span id="counts"><%= StringEscapeUtils.escapeHtml(counts.toString()) %></span></p>
<% } %>
<p><a href="<%= ctx %>/system/taskstatusforward.do?taskId=<%= taskId %>&taskType=<%= java.net.URLEncoder.encode(taskType, "UTF-8") %>">Refresh</a> |
<a id="systems" href="<%= ctx %>/system/systemlist.do?resultViewTaskId=<%= taskId %>&taskType=<%= java.net.URLEncoder.encode(taskType, "UTF-8") %><%= scanned.length() == 0 ? "" : "&resultViewDeviceIds=" + scanned %>">Systems of this task</a></p>
</body></html>
