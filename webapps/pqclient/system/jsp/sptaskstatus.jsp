<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- ServicePackDownloadAction / ServicePackAction "sptaskstatus": messageListener, taskId, taskType, servicePackID / deviceList --%>
<html><head><title>PatchQuest - Service pack task</title></head>
<body>
<h2>Service pack task</h2>
<%= show(request, "servicePackID", null, null) %>
<%= show(request, "deviceList", null, null) %>
<p>Task <span id="taskId"><%= h(request.getAttribute("taskId")) %></span> (type <span id="taskType"><%= h(request.getAttribute("taskType")) %></span>) started.
 <a href="<%= request.getContextPath() %>/reports/taskdetails.do">Task details</a></p>
<table border="1"><tr><th>Total</th><th>Request sent</th><th>Response received</th><th>Success</th><th>Failed</th></tr>
<tr><td id="Total"></td><td id="RequestSent"></td><td id="ResponseReceived"></td><td id="Success"></td><td id="Failed"></td></tr></table>
<p id="commentary"></p>
<script>function setElementContent(id, v) { document.getElementById(id).innerHTML = v; }
function setCommentaryMessage(m) { document.getElementById("commentary").innerHTML += m + "<br>"; }</script>
<% out.flush(); com.adventnet.sd.pm.server.message.ServerMessageListener l = (com.adventnet.sd.pm.server.message.ServerMessageListener) request.getAttribute("messageListener");
   if (l != null && request.getAttribute("taskId") != null) {
       // The tasks send their progress to the listener but do not stop it: stop it once the task has its COMPLETIONTIME.
       final Long tid = Long.valueOf(String.valueOf(request.getAttribute("taskId")));
       Thread watch = new Thread() { public void run() {
           try {
               for (int i = 0; i < 3600; i++) {
                   Thread.sleep(1000);
                   com.adventnet.persistence.DataObject d = com.adventnet.sd.pm.server.util.PMUtil.getPMTaskDetailsDO(tid);
                   if (d != null && !d.isEmpty() && d.getFirstRow("PMTaskDetails").get("COMPLETIONTIME") != null) break;
               }
           } catch (Exception e) { }
           com.adventnet.sd.pm.server.message.MessageBoard.getInstance().removeListener(tid.longValue());
       } };
       watch.setDaemon(true);
       watch.start();
       l.start(new java.io.PrintWriter(out));
   } %>
<p id="done">Task finished.</p>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
