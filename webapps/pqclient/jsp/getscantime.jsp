<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %>
<%-- GetScanTimeAction (input forward): lastscantime, the last 5 distinct scan times (Vector of Date). --%>
<% List times = (List) request.getAttribute("lastscantime"); %>
<html><head><title>PatchQuest - Last scan times</title></head>
<body>
<h2>Last scans</h2>
<ol id="lastscantime"><% for (int i = 0; times != null && i < times.size(); i++) { %><li><%= times.get(i) %></li><% } %></ol>
<% if (times == null || times.isEmpty()) { %><p id="message">No scan has run yet.</p><% } %>
</body></html>
