<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils,com.adventnet.persistence.*,com.adventnet.ds.query.*,com.adventnet.sd.pm.server.message.ServerMessageListener,com.adventnet.sd.pm.server.util.PMUtil,com.adventnet.sd.pm.webclient.common.ClientCommonUtil" %>
<%-- Global forward "taskstatus" (AddDeviceAction, ScheduleScanAction, TaskStatusForwardAction; included by updatevulstatus):
     taskId, taskType, title_substr and, right after the task was started, messageListener: its messages are streamed here
     (setElementContent / setCommentaryMessage calls) until the task is COMPLETED (PMUtil.updatePMTaskDetails ends it);
     then the task's state as stored, reloaded through TaskStatusForwardAction. --%>
<%
    Long taskId = Long.valueOf(String.valueOf(request.getAttribute("taskId")));
    String taskType = String.valueOf(request.getAttribute("taskType"));
    String ctx = request.getContextPath();
    ServerMessageListener listener = (ServerMessageListener) request.getAttribute("messageListener");
%>
<html><head><title>PatchQuest - Task status</title>
<script>
function setElementContent(id, value) { var e = document.getElementById(id); if (e) e.innerHTML = value; }
function setCommentaryMessage(msg) {
  var li = document.createElement('li'); li.appendChild(document.createTextNode(msg));
  document.getElementById('messages').appendChild(li);
}
</script></head>
<body>
<h2>Task <%= taskId %> <%= request.getAttribute("title_substr") == null ? "" : StringEscapeUtils.escapeHtml(request.getAttribute("title_substr").toString()) %></h2>
<% if (listener != null) { %>
<table border="1">
<tr><th>Total</th><th>Request sent</th><th>Response received</th><th>Success</th><th>Failed</th></tr>
<tr><td id="Total"></td><td id="RequestSent"></td><td id="ResponseReceived"></td><td id="Success"></td><td id="Failed"></td></tr>
</table>
<h3>Messages</h3>
<ul id="messages"></ul>
<%
        out.flush();
        listener.start(new java.io.PrintWriter(out));
    }
    DataObject task = PMUtil.getPMTaskDetailsDO(taskId);
    Row row = task == null || task.isEmpty() ? null : task.getFirstRow("PMTaskDetails");
    Properties counts = PMUtil.getTaskStatusProp(taskId, "");
    StringBuffer scanned = new StringBuffer();
    Iterator it = PMUtil.getPersistenceAPI().get("DeviceToScanInfo", new Criteria(new Column("DeviceToScanInfo", "TASKID"), taskId, 0)).getRows("DeviceToScanInfo");
    while (it.hasNext()) { scanned.append(scanned.length() == 0 ? "" : ",").append(((Row) it.next()).get("DEVICEID")); }
%>
<% if (row == null) { %><p id="status">No such task.</p><% } else { %>
<p>Task type: <%= ClientCommonUtil.getTaskTypeConstant(((Number) row.get("TYPE")).intValue()) %></p>
<p>Status: <span id="status"><%= StringEscapeUtils.escapeHtml(String.valueOf(row.get("STATUS"))) %></span></p>
<p>Remarks: <span id="remarks"><%= row.get("REMARKS") == null ? "" : StringEscapeUtils.escapeHtml(row.get("REMARKS").toString()) %></span></p>
<p>Systems by state: <span id="counts"><%= StringEscapeUtils.escapeHtml(counts.toString()) %></span></p>
<% } %>
<p><a href="<%= ctx %>/system/taskstatusforward.do?taskId=<%= taskId %>&taskType=<%= java.net.URLEncoder.encode(taskType, "UTF-8") %>">Refresh</a> |
<a id="systems" href="<%= ctx %>/system/systemlist.do?groupname=All%20Systems&resultViewTaskId=<%= taskId %>&taskType=<%= java.net.URLEncoder.encode(taskType, "UTF-8") %><%= scanned.length() == 0 ? "" : "&resultViewDeviceIds=" + scanned %>">Systems of this task</a></p>
</body></html>
