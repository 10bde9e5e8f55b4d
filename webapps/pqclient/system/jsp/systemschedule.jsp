<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- SystemScheduleDetailsAction "systemschedule": systemscheduledata (scheduled tasks that include the system), deviceId,
     deviceName and the list attributes read by list.jspf. --%>
<%@ include file="/jsp/tasktable.jspf" %>
<%
    Object deviceId = request.getAttribute("deviceId");
    request.setAttribute("listModel", request.getAttribute("systemscheduledata"));
    request.setAttribute("listAction", "/system/systemscheduledetails.do");
    request.setAttribute("listParams", "deviceId=" + deviceId);
    request.setAttribute("listRenderer", new TaskTableRenderer());
%>
<html><head><title>PatchQuest - Scheduled tasks</title></head>
<body>
<h2>Scheduled tasks of <%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("deviceName"))) %></h2>
<%@ include file="/jsp/list.jspf" %>
<p><a href="<%= request.getContextPath() %>/system/getsystemconfiguration.do?DEVICEID=<%= deviceId %>">Back to the system</a></p>
</body></html>
