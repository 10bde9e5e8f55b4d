<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- ScanResultByGroupAction and ServicePackDetailsAction "servicepackdetails": the service packs of one system (servicepackdetails);
     the system's DISPLAYNAME (ScanResultByGroupAction) or DEVICENAME (ServicePackDetailsAction). Its links go to the action that served it. --%>
<%
    Object deviceId = request.getAttribute("DEVICEID");
    String params = "DEVICEID=" + deviceId + "&isServicePack=true";
    String action = (String) request.getAttribute("javax.servlet.forward.servlet_path");
    request.setAttribute("listModel", request.getAttribute("servicepackdetails"));
    request.setAttribute("listAction", action);
    request.setAttribute("listParams", params);
    request.setAttribute("exportURL", action + "?" + params);
%>
<html><head><title>PatchQuest - Service packs of a system</title></head>
<body>
<h2>Service packs of <%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute(request.getAttribute("DISPLAYNAME") != null ? "DISPLAYNAME" : "DEVICENAME"))) %></h2>
<%@ include file="/jsp/exportlinks.jspf" %>
<%@ include file="/jsp/list.jspf" %>
<p><a href="<%= request.getContextPath() %>/system/scanresultbygroup.do?DEVICEID=<%= deviceId %>">Scan result</a></p>
</body></html>
