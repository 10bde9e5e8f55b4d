<%@ page contentType="text/html; charset=UTF-8" import="javax.swing.table.TableModel,org.apache.commons.lang.StringEscapeUtils" %>
<%-- GetPatchListAction "success": the patches of the Linux system agentName, with the status asked (patchListTableModel)
     or with all statuses (patchListTableModel1); TableDataSourceKey names the one set --%>
<%
    TableModel tm = (TableModel) request.getAttribute((String) request.getAttribute("TableDataSourceKey"));
    String status = (String) request.getAttribute("status");
    String agentName = (String) request.getAttribute("agentName");
%>
<html><head><title>PatchQuest - Patches of a system</title></head>
<body>
<h2><%= status == null ? "Patches" : StringEscapeUtils.escapeHtml(status) + " patches" %> of <%= StringEscapeUtils.escapeHtml(String.valueOf(agentName)) %></h2>
<table border="1" id="patches">
<tr><% for (int c = 0; c < tm.getColumnCount(); c++) { %><th><%= StringEscapeUtils.escapeHtml(tm.getColumnName(c)) %></th><% } %></tr>
<% for (int r = 0; r < tm.getRowCount(); r++) { %><tr><% for (int c = 0; c < tm.getColumnCount(); c++) { %><td><%= StringEscapeUtils.escapeHtml(String.valueOf(tm.getValueAt(r, c))) %></td><% } %></tr>
<% } %>
</table>
</body></html>
