<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils,com.adventnet.sd.pm.webclient.common.ClientCommonUtil" %>
<%-- GetSystemConfigurationAction "success": DEVICENAME, IPADDRESS, TYPE, OSNAME, OSSERVICEPACK, OSVERSION, ARCHITECTURE, MODE,
     PORT, AGENTVERSION, STATUS, PROTOCOL, DISPLAYNAME, LANGUAGEID, LANGUAGES, USERNAME, PASSWORD, LOGIN_USERNAME,
     LOGIN_PASSWORD, GLOBAL_CRED_NAME, GLOBAL_CRED_LIST. The form posts to SystemConfigurationAction. --%>
<%!
    String v(HttpServletRequest r, String name) {
        Object o = r.getAttribute(name);
        return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString());
    }
%>
<%
    String did = request.getParameter("DEVICEID");
    Integer deviceId = Integer.valueOf(did);
    String type = (String) request.getAttribute("TYPE");
    String mode = (String) request.getAttribute("MODE");
    String protocol = (String) request.getAttribute("PROTOCOL");
    String gcName = (String) request.getAttribute("GLOBAL_CRED_NAME");
    List gcList = (List) request.getAttribute("GLOBAL_CRED_LIST");
    Map languages = (Map) request.getAttribute("LANGUAGES");
    String ctx = request.getContextPath();
%>
<html><head><title>PatchQuest - System configuration</title><base href="<%= ctx %>/"></head>
<body>
<h2><%= v(request, "DISPLAYNAME") %> (<%= v(request, "DEVICENAME") %>)</h2>
<table border="1" id="details">
<tr><td>System name</td><td id="DEVICENAME"><%= ClientCommonUtil.getSystemNameDisplayString(deviceId.intValue(), (String) request.getAttribute("DEVICENAME")) %></td></tr>
<tr><td>IP address</td><td id="IPADDRESS"><%= v(request, "IPADDRESS") %></td></tr>
<tr><td>Type</td><td id="TYPE"><%= StringEscapeUtils.escapeHtml(String.valueOf(ClientCommonUtil.getDeviceOS(deviceId))) %></td></tr>
<tr><td>Operating system</td><td id="OSNAME"><%= v(request, "OSNAME") %> <%= v(request, "OSVERSION") %> <%= v(request, "OSSERVICEPACK") %> <%= v(request, "ARCHITECTURE") %></td></tr>
<tr><td>Language</td><td id="LANGUAGE"><%= languages == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(languages.get(request.getAttribute("LANGUAGEID")))) %></td></tr>
<tr><td>Mode</td><td id="MODE"><%= v(request, "MODE") %> (<%= ClientCommonUtil.getSystemMode(deviceId) %>)</td></tr>
<tr><td>Agent version / status</td><td id="AGENT"><%= v(request, "AGENTVERSION") %> <%= v(request, "STATUS") %></td></tr>
<tr><td>Comment</td><td id="COMMENT"><% String comment = ClientCommonUtil.getSystemComment(deviceId); %><%= comment == null ? "" : StringEscapeUtils.escapeHtml(comment) %>
 <a href="<%= ctx %>/system/systemusercomment.do?deviceid=<%= deviceId %>">Edit</a></td></tr>
</table>
<p><a href="<%= ctx %>/system/systemhistory.do?deviceId=<%= deviceId %>">Task history</a> |
<a href="<%= ctx %>/system/systemscheduledetails.do?deviceId=<%= deviceId %>">Scheduled tasks</a><%= ClientCommonUtil.getScheduledTaskStatus(deviceId) ? " (has scheduled tasks)" : "" %> |
<a href="<%= ctx %>/system/systemlist.do?groupname=All%20Systems">All systems</a></p>
<form id="configform" method="post" action="<%= ctx %>/system/systemconfiguration.do">
<input type="hidden" name="did" value="<%= deviceId %>">
<p>Display name <input type="text" name="displayName" value="<%= v(request, "DISPLAYNAME") %>"></p>
<p>Mode <select name="mode"><option<%= "Remote".equals(mode) ? " selected" : "" %>>Remote</option><option<%= "Agent".equals(mode) ? " selected" : "" %>>Agent</option></select>
<% if (request.getAttribute("PORT") != null) { %> Port <input type="text" name="port" size="6" value="<%= v(request, "PORT") %>"><% } %>
 Protocol <input type="text" name="protocol" size="8" value="<%= v(request, "PROTOCOL") %>"> (Linux: ssh or telnet)</p>
<p><input type="radio" name="credmode" value="syscred"<%= gcName == null ? " checked" : "" %>> This system's credentials:
 user <input type="text" name="userName" value="<%= v(request, "USERNAME") %>">
 password <input type="password" name="passWord" value="<%= v(request, "PASSWORD").length() == 0 ? "" : "dummypassword" %>">
<% if ("Linux".equals(type)) { %> login user <input type="text" name="login_userName" value="<%= v(request, "LOGIN_USERNAME") %>">
 login password <input type="password" name="login_passWord" value="<%= v(request, "LOGIN_PASSWORD").length() == 0 ? "" : "dummypassword" %>"><% } %></p>
<p><input type="radio" name="credmode" value="global"<%= gcName != null ? " checked" : "" %>> Global credential:
 <select name="global_cred_selected"><% for (int i = 0; gcList != null && i < gcList.size(); i++) { String n = String.valueOf(gcList.get(i)); %>
<option<%= n.equals(gcName) ? " selected" : "" %>><%= StringEscapeUtils.escapeHtml(n) %></option><% } %></select></p>
<input type="submit" value="Save">
</form>
</body></html>
