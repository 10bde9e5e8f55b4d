<%@ page contentType="text/html; charset=UTF-8" import="java.util.Properties,java.net.URLEncoder" %>
<%-- DiagnoseDeviceAction (/system/diagnosedevice.do?operationType=diagnose) forward "diagnosestatus": attribute
     diagnoseDeviceProp; the tests run in DiagnoseDeviceServlet, whose output (in the frame below) calls
     setSystemName / setTestResultContent / setDiagnoseCompleted here. --%>
<%!
    static String q(Properties p, String k) throws Exception {
        String v = p.getProperty(k);
        return v == null ? "" : URLEncoder.encode(v, "UTF-8");
    }
%>
<%
    Properties p = (Properties) request.getAttribute("diagnoseDeviceProp");
    String src = null;
    if (p != null) {
        boolean lin = "Linux".equals(p.getProperty("type"));
        String pre = lin ? "lin_" : "win_";
        src = request.getContextPath() + "/DiagnoseDeviceServlet?deviceList=" + q(p, "deviceList") + "&type=" + q(p, "type")
            + "&protocol=" + q(p, "protocol") + "&protocolPort=" + q(p, "protocolPort") + "&prompts=" + q(p, "prompts")
            + "&admin_loginname=" + q(p, pre + "admin_loginname") + "&admin_password=" + q(p, pre + "admin_password")
            + "&guest_loginname=" + q(p, "lin_guest_loginname") + "&guest_password=" + q(p, "lin_guest_password");
    }
%>
<html><head><title>PatchQuest - Diagnose systems</title>
<script>
var current = null;
function setSystemName(name) {
  var h = document.createElement('h3'); h.appendChild(document.createTextNode(name));
  document.getElementById('results').appendChild(h);
  current = document.createElement('table'); current.border = 1;
  document.getElementById('results').appendChild(current);
}
function setTestResultContent(test, comment, result) {
  var r = current.insertRow(-1);
  r.insertCell(-1).appendChild(document.createTextNode(test));
  r.insertCell(-1).appendChild(document.createTextNode(result));
  r.insertCell(-1).appendChild(document.createTextNode(comment));
}
function setDiagnoseCompleted() { document.getElementById('state').innerHTML = 'Diagnosis completed.'; }
</script></head>
<body>
<h2>Diagnose systems</h2>
<form action="<%= request.getContextPath() %>/system/diagnosedevice.do" method="post">
<input type="hidden" name="operationType" value="diagnose"><input type="hidden" name="addDeviceType" value="name">
Systems <input name="deviceName"> <select name="type"><option>Windows</option><option>Linux</option></select>
protocol <select name="protocol"><option value="">-</option><option>ssh</option><option>telnet</option></select> port <input name="protocolPort" size="5"> prompts <input name="prompts"><br>
Windows user <input name="win_admin_loginname"> password <input type="password" name="win_admin_password">
Linux admin <input name="lin_admin_loginname"> <input type="password" name="lin_admin_password">
login <input name="lin_guest_loginname"> <input type="password" name="lin_guest_password">
<input type="submit" value="Diagnose">
</form>
<div id="results"></div>
<p id="state"><%= src == null ? "" : "Diagnosing..." %></p>
<% if (src != null) { %><iframe src="<%= src %>" width="1" height="1" style="display:none"></iframe><% } %>
</body></html>
