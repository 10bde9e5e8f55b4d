<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,javax.swing.table.TableModel,org.apache.commons.lang.StringEscapeUtils" %>
<%-- CustomReportAction "customreport": choose a service pack (servicpackIdList / servicpackNameList) and see the systems
     that have it installed (installedsystems); deviceNameList and scanTimeList list the systems and the scan times --%>
<%
    List ids = (List) request.getAttribute("servicpackIdList");
    List names = (List) request.getAttribute("servicpackNameList");
    List devices = (List) request.getAttribute("deviceNameList");
    List scans = (List) request.getAttribute("scanTimeList");
    TableModel tm = (TableModel) request.getAttribute("installedsystems");
%>
<html><head><title>PatchQuest - Custom report</title></head>
<body>
<h2>Systems with a service pack</h2>
<form method="get" action="<%= request.getContextPath() %>/reports/customreport.do">
<input type="hidden" name="action" value="show">
Service pack <select name="SPID"><% for (int i = 0; i < ids.size(); i++) { %>
<option value="<%= ids.get(i) %>"<%= String.valueOf(ids.get(i)).equals(request.getParameter("SPID")) ? " selected" : "" %>><%= StringEscapeUtils.escapeHtml(String.valueOf(i < names.size() ? names.get(i) : ids.get(i))) %> (<%= ids.get(i) %>)</option><% } %>
</select> <input type="submit" value="Show"></form>
<% if (tm != null) { %>
<table border="1" id="installedsystems">
<tr><% for (int c = 0; c < tm.getColumnCount(); c++) { %><th><%= StringEscapeUtils.escapeHtml(tm.getColumnName(c)) %></th><% } %></tr>
<% for (int r = 0; r < tm.getRowCount(); r++) { %><tr><% for (int c = 0; c < tm.getColumnCount(); c++) { %><td><%= StringEscapeUtils.escapeHtml(String.valueOf(tm.getValueAt(r, c))) %></td><% } %></tr>
<% } %>
</table>
<% } %>
<h3>Systems</h3>
<ul id="systems"><% for (int i = 0; i < devices.size(); i++) { %><li><%= StringEscapeUtils.escapeHtml(String.valueOf(devices.get(i))) %></li><% } %></ul>
<h3>Scan times</h3>
<ul id="scantimes"><% for (int i = 0; i < scans.size(); i++) { %><li><%= StringEscapeUtils.escapeHtml(String.valueOf(scans.get(i))) %></li><% } %></ul>
</body></html>
