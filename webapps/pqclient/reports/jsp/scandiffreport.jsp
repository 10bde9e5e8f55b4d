<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- DifferentialScanReportAction "scandiffreport": the comparison of the scans scanID1 and scanID2 of DEVICENAME
     (diffSummary and diffModel are HTML made by the action) --%>
<%
    String scanID1 = (String) request.getAttribute("scanID1");
    String scanID2 = (String) request.getAttribute("scanID2");
    request.setAttribute("exportURL", "/reports/differentialscanreport.do?scanID1=" + scanID1 + "&scanID2=" + scanID2);
    String[] counts = {"Scan1MissingCount", "BothMissingCount", "Scan1AvailableCount", "NewMissingCount", "NewAvailableCount",
        "Scan1NewSPsCount", "Scan1InstalledSPsCount", "BothInstalledSPsCount"};
%>
<html><head><title>PatchQuest - Differential scan report</title></head>
<body>
<h2>Differential scan report</h2>
<% if (request.getAttribute("DEVICENAME") == null) { %>
<p id="message">These scans cannot be compared: tick two scans of the same system in its scan history.</p>
<% } else { %>
<p>System <b id="devicename"><%= StringEscapeUtils.escapeHtml((String) request.getAttribute("DEVICENAME")) %></b>, scans <%= scanID1 %> and <%= scanID2 %></p>
<div id="diffsummary"><%= request.getAttribute("diffSummary") %></div>
<div id="diffmodel"><%= request.getAttribute("diffModel") %></div>
<table border="1" id="counts">
<% for (java.util.Enumeration e = request.getAttributeNames(); e.hasMoreElements(); ) { String n = (String) e.nextElement(); if (n.endsWith("Count")) { %>
<tr><td><%= n %></td><td><%= request.getAttribute(n) %></td></tr>
<% } } %>
</table>
<%@ include file="/jsp/exportlinks.jspf" %>
<% } %>
</body></html>
