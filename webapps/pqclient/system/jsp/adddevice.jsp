<%@ page contentType="text/html; charset=UTF-8" import="javax.swing.table.TableModel" %>
<%-- AddDeviceAction (/system/adddevice.do) input page: attributes message, win_global_credlist, lin_global_credlist,
     deviceNames (systems picked in listhosts); the form fields of deviceForm. operationType 1 adds, 13 adds and scans. --%>
<%!
    static String esc(Object o) {
        return o == null ? "" : o.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
    }
    static String options(TableModel m) {
        StringBuffer sb = new StringBuffer("<option value=\"\"></option>");
        for (int i = 0; m != null && i < m.getRowCount(); i++) {
            sb.append("<option>").append(esc(m.getValueAt(i, 0))).append("</option>");
        }
        return sb.toString();
    }
%>
<html><head><title>PatchQuest - Add systems</title></head>
<body>
<h2>Add systems</h2>
<% if (request.getAttribute("message") != null) { %><p id="message"><%= esc(request.getAttribute("message")) %></p><% } %>
<form action="<%= request.getContextPath() %>/system/adddevice.do" method="post" enctype="multipart/form-data">
<table>
<tr><td>Add by</td><td><select name="addDeviceType"><option value="name">System names</option><option value="ip">IP range</option>
  <option value="file">File of names</option><option value="activedir">Active Directory</option></select></td></tr>
<tr><td>System names (comma separated)</td><td><input name="deviceName" value="<%= esc(request.getAttribute("deviceNames")) %>"></td></tr>
<tr><td>Active Directory systems</td><td><input name="activeDirDeviceName" value="<%= esc(request.getAttribute("deviceNames")) %>">
  <input type="checkbox" name="isAddAnywayEnabled" value="true"> add anyway (<a href="<%= request.getContextPath() %>/system/listhosts.do">pick</a>)</td></tr>
<tr><td>IP range</td><td><input name="startIP"> to <input name="endIP"></td></tr>
<tr><td>File (one name a line)</td><td><input type="file" name="deviceListFile"></td></tr>
<tr><td>Operating system</td><td><select name="type"><option>Windows</option><option>Linux</option><option>All</option></select></td></tr>
<tr><td>Linux protocol / port / prompts</td><td><select name="protocol"><option value="">-</option><option>ssh</option><option>telnet</option></select>
  <input name="protocolPort" size="5"> <input name="prompts"></td></tr>
<tr><td>Windows credential</td><td><input type="checkbox" name="usewinglobalcred" value="true"> global: <select name="winglobalcredname"><%= options((TableModel) request.getAttribute("win_global_credlist")) %></select>
  or user <input name="win_admin_loginname"> password <input type="password" name="win_admin_password"></td></tr>
<tr><td>Linux credential</td><td><input type="checkbox" name="uselinglobalcred" value="true"> global: <select name="linglobalcredname"><%= options((TableModel) request.getAttribute("lin_global_credlist")) %></select>
  or admin <input name="lin_admin_loginname"> <input type="password" name="lin_admin_password">
  login <input name="lin_guest_loginname"> <input type="password" name="lin_guest_password"></td></tr>
<tr><td>After adding</td><td><select name="operationType"><option value="1">Add only</option><option value="13">Add and scan</option></select></td></tr>
</table>
<input type="submit" value="Add">
</form>
<p><a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
