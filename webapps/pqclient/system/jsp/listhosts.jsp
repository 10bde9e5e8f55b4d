<%@ page contentType="text/html; charset=UTF-8" import="javax.swing.table.TableModel" %>
<%-- ListHostsAction (/system/listhosts.do): the domains and hosts domain discovery found (DomainList, hostList);
     the picked hosts go back to adddevice.do as rowSelection. Off Windows discovery finds nothing. --%>
<%!
    static String esc(Object o) {
        return o == null ? "" : o.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
    }
%>
<%
    TableModel domains = (TableModel) request.getAttribute("DomainList");
    TableModel hosts = (TableModel) request.getAttribute("hostList");
%>
<html><head><title>PatchQuest - Directory systems</title></head>
<body>
<h2>Systems found in the directory</h2>
<form action="<%= request.getContextPath() %>/system/listhosts.do" method="get">Domain
<select name="DOMAIN_NAME">
<% for (int i = 0; domains != null && i < domains.getRowCount(); i++) { %><option><%= esc(domains.getValueAt(i, 0)) %></option><% } %>
</select> <input type="submit" value="Show"></form>
<% if (hosts == null || hosts.getRowCount() == 0) { %>
<p id="nohosts">No systems were discovered.</p>
<% } else { %>
<form action="<%= request.getContextPath() %>/system/adddevice.do" method="post">
<table border="1"><tr><th></th><% for (int c = 0; c < hosts.getColumnCount(); c++) { %><th><%= esc(hosts.getColumnName(c)) %></th><% } %></tr>
<% for (int i = 0; i < hosts.getRowCount(); i++) { %>
<tr><td><input type="checkbox" name="rowSelection" value="<%= esc(hosts.getValueAt(i, 0)) %>"></td>
<% for (int c = 0; c < hosts.getColumnCount(); c++) { %><td><%= esc(hosts.getValueAt(i, c)) %></td><% } %></tr>
<% } %>
</table>
<input type="hidden" name="addDeviceType" value=""><input type="submit" value="Use these systems">
</form>
<% } %>
<p><a href="<%= request.getContextPath() %>/system/adddevice.do">Add systems</a></p>
</body></html>
