<%@ page contentType="text/html; charset=UTF-8" import="java.io.PrintWriter,com.adventnet.persistence.DataObject,com.adventnet.persistence.Row,com.adventnet.sd.pm.server.message.ServerMessageListener,com.adventnet.sd.pm.server.util.PMUtil" %>
<%-- Global forward "taskstatus" (and the updatevulstatus page): request attributes taskId, taskType,
     title_substr and, right after the task was started, messageListener, whose messages are streamed here as they come
     (setElementContent / setCommentaryMessage calls) until the task is COMPLETED (PMUtil.updatePMTaskDetails ends it). --%>
<%!
    static String taskState(Long taskId) {
        DataObject d = PMUtil.getPMTaskDetailsDO(taskId);
        try {
            Row r = d == null ? null : d.getFirstRow("PMTaskDetails");
            return r == null ? null : r.get("STATUS") + ": " + (r.get("REMARKS") == null ? "" : r.get("REMARKS"));
        } catch (Exception e) {
            return null;
        }
    }
%>
<%
    Object tid = request.getAttribute("taskId");
    if (tid == null && request.getParameter("taskId") != null) tid = request.getParameter("taskId");
    Long taskId = tid == null ? null : new Long(tid.toString());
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
<h2>Task <%= taskId %> (type <%= request.getAttribute("taskType") %>) <%= request.getAttribute("title_substr") == null ? "" : "- systems " + request.getAttribute("title_substr") %></h2>
<table border="1">
<tr><th>Total</th><th>Request sent</th><th>Response received</th><th>Success</th><th>Failed</th></tr>
<tr><td id="Total"></td><td id="RequestSent"></td><td id="ResponseReceived"></td><td id="Success"></td><td id="Failed"></td></tr>
</table>
<h3>Messages</h3>
<ul id="messages"></ul>
<%
    if (listener != null && taskId != null) {
        out.flush();
        listener.start(new PrintWriter(out));
    }
%>
<p id="taskstate">Task status: <%= taskId == null ? "" : taskState(taskId) %></p>
<p><a href="<%= request.getContextPath() %>/jsp/taskstatus.jsp?taskId=<%= taskId %>">Refresh</a> |
<a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
