<%@ page contentType="text/html; charset=UTF-8" import="java.io.PrintWriter,com.adventnet.persistence.DataObject,com.adventnet.persistence.Row,com.adventnet.sd.pm.server.message.MessageBoard,com.adventnet.sd.pm.server.message.ServerMessageListener,com.adventnet.sd.pm.server.util.PMUtil" %>
<%-- Forward "updatevulstatus": the vulnerability-database update (and the scan that may follow it). Request attributes
     taskId, taskType, title_substr, messageListener; the UpdateDB messages (updateMessage(pBarStatus, type, message),
     showScanStatus()) and then any scan counters are streamed here until the task is COMPLETED. --%>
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
    final Long taskId = tid == null ? null : new Long(tid.toString());
    ServerMessageListener listener = (ServerMessageListener) request.getAttribute("messageListener");
%>
<html><head><title>PatchQuest - Update vulnerability database</title>
<script>
function addLine(id, text) {
  var li = document.createElement('li'); li.appendChild(document.createTextNode(text));
  document.getElementById(id).appendChild(li);
}
function updateMessage(pBarStatus, type, message) { addLine('messages', type + ' [' + pBarStatus + '] ' + message); }
function showScanStatus() { document.getElementById('scan').style.display = ''; }
function setElementContent(id, value) { var e = document.getElementById(id); if (e) e.innerHTML = value; }
function setCommentaryMessage(msg) { addLine('scanmessages', msg); }
</script></head>
<body>
<h2>Update vulnerability database (task <%= taskId %>)<%= request.getAttribute("title_substr") == null ? "" : ", then scan systems " + request.getAttribute("title_substr") %></h2>
<ul id="messages"></ul>
<div id="scan" style="display:none">
<h3>Scan</h3>
<table border="1">
<tr><th>Total</th><th>Request sent</th><th>Response received</th><th>Success</th><th>Failed</th></tr>
<tr><td id="Total"></td><td id="RequestSent"></td><td id="ResponseReceived"></td><td id="Success"></td><td id="Failed"></td></tr>
</table>
<ul id="scanmessages"></ul>
</div>
<%
    if (listener != null && taskId != null) {
        out.flush();
        Thread watcher = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 1200; i++) { // at most 20 minutes
                        Thread.sleep(1000);
                        String s = taskState(taskId);
                        if (s != null && s.startsWith("COMPLETED")) {
                            Thread.sleep(1500);
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                }
                MessageBoard.getInstance().removeListener(taskId.longValue());
            }
        };
        watcher.setDaemon(true);
        watcher.start();
        listener.start(new PrintWriter(out));
    }
%>
<p>Task status: <%= taskId == null ? "" : taskState(taskId) %></p>
<p><a href="<%= request.getContextPath() %>/settings/jsp/updatevulstatus.jsp?taskId=<%= taskId %>">Refresh</a> |
<a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
