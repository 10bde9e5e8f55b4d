<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- SystemListAction "success": userdata (the page of systems), groupname, heading, runningDeviceIdList,
     scheduledDeviceIdList, historyDeviceIdList, patchesSelected, and the list attributes read by list.jspf. --%>
<%
    String groupname = (String) request.getAttribute("groupname");
    String heading = (String) request.getAttribute("heading");
    String params = "groupname=" + java.net.URLEncoder.encode(groupname, "UTF-8");
    String[] kept = {"resultViewTaskId", "resultViewDeviceIds", "taskType"};
    for (int i = 0; i < kept.length; i++) {
        if (request.getParameter(kept[i]) != null) {
            params += "&" + kept[i] + "=" + java.net.URLEncoder.encode(request.getParameter(kept[i]), "UTF-8");
        }
    }
    request.setAttribute("listModel", request.getAttribute("userdata"));
    request.setAttribute("listAction", "/system/systemlist.do");
    request.setAttribute("listParams", params);
    request.setAttribute("listRenderer", new com.adventnet.sd.pm.webclient.system.renderer.SystemListTableRenderer());
    request.setAttribute("listUserVar", "SystemListColumns");
    request.setAttribute("listLinks", Collections.singletonMap("SystemName", "/system/getsystemconfiguration.do?"));
    request.setAttribute("listSelect", "DEVICEID");
    request.setAttribute("listHidden", Arrays.asList(new String[] {"DEVICEID"}));
    request.setAttribute("listNoSort", Arrays.asList(new String[] {"GROUPS"}));
%>
<html><head><title>PatchQuest - Systems</title></head>
<body>
<h2 id="heading"><%= StringEscapeUtils.escapeHtml(heading != null ? heading : groupname) %></h2>
<p>Groups: <% String[] os = {"All Systems", "Windows", "Linux", "Red Hat", "Debian", "SuSE"};
  for (int i = 0; i < os.length; i++) { %><a href="<%= request.getContextPath() %>/system/systemlist.do?groupname=<%= java.net.URLEncoder.encode(os[i], "UTF-8") %>"><%= os[i] %></a> | <% } %>
<a href="<%= request.getContextPath() %>/groups/getgrouplist.do">Custom groups</a></p>
<%@ include file="/jsp/list.jspf" %>
<form id="rowform" method="post" action="<%= request.getContextPath() %>/groups/addtogrouplist.do">
<input type="submit" value="Add selected systems to a group">
</form>
<p>Systems being scanned: <span id="running"><%= request.getAttribute("runningDeviceIdList") %></span>;
with scheduled tasks: <span id="scheduled"><%= request.getAttribute("scheduledDeviceIdList") %></span>;
with task history: <span id="history"><%= request.getAttribute("historyDeviceIdList") %></span> (system ids)</p>
</body></html>
