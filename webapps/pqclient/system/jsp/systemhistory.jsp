<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- SystemHistoryAction "systemhistory": systemhistorydata (the tasks run on the system), deviceId, deviceName, displayName
     and the list attributes read by list.jspf. Selected rows (taskId[:patchId]) go back with action=delete. --%>
<%@ include file="/jsp/tasktable.jspf" %>
<%
    Object deviceId = request.getAttribute("deviceId");
    request.setAttribute("listModel", request.getAttribute("systemhistorydata"));
    request.setAttribute("listAction", "/system/systemhistory.do");
    request.setAttribute("listParams", "deviceId=" + deviceId);
    request.setAttribute("listRenderer", new TaskTableRenderer());
    request.setAttribute("listSelect", "TASKID:PATCHID");
%>
<html><head><title>PatchQuest - System history</title></head>
<body>
<h2>Task history of <%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("displayName"))) %> (<%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("deviceName"))) %>)</h2>
<%@ include file="/jsp/list.jspf" %>
<form id="rowform" method="post" action="<%= request.getContextPath() %>/system/systemhistory.do">
<input type="hidden" name="deviceId" value="<%= deviceId %>"><input type="hidden" name="action" value="delete">
<input type="submit" value="Cancel selected tasks awaiting check-in">
</form>
<p><a href="<%= request.getContextPath() %>/system/getsystemconfiguration.do?DEVICEID=<%= deviceId %>">Back to the system</a></p>
</body></html>
