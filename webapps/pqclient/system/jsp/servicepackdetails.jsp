<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- ScanResultByGroupAction "servicepackdetails": the service packs of one system (servicepackdetails) --%>
<%
    Object deviceId = request.getAttribute("DEVICEID");
    String params = "DEVICEID=" + deviceId + "&isServicePack=true";
    request.setAttribute("listModel", request.getAttribute("servicepackdetails"));
    request.setAttribute("listAction", "/system/scanresultbygroup.do");
    request.setAttribute("listParams", params);
    request.setAttribute("exportURL", "/system/scanresultbygroup.do?" + params);
%>
<html><head><title>PatchQuest - Service packs of a system</title></head>
<body>
<h2>Service packs of <%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("DISPLAYNAME"))) %></h2>
<%@ include file="/jsp/exportlinks.jspf" %>
<%@ include file="/jsp/list.jspf" %>
<p><a href="<%= request.getContextPath() %>/system/scanresultbygroup.do?DEVICEID=<%= deviceId %>">Scan result</a></p>
</body></html>
