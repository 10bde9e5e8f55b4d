<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- AddDeviceToGroupListAction "success": groupname, systemtype, DeviceIDList, DeviceNameList, DeviceTypeList.
     The form sends AddDeviceToGroupAction selectDevice (ids) and groupname. --%>
<%
    String groupname = (String) request.getAttribute("groupname");
    String systemtype = (String) request.getAttribute("systemtype");
    List ids = (List) request.getAttribute("DeviceIDList");
    List names = (List) request.getAttribute("DeviceNameList");
    List types = (List) request.getAttribute("DeviceTypeList");
    String ctx = request.getContextPath();
    String g = StringEscapeUtils.escapeHtml(groupname);
%>
<html><head><title>PatchQuest - Add systems to <%= g %></title></head>
<body>
<h2>Add systems to <%= g %></h2>
<form method="get" action="<%= ctx %>/system/adddevicetogrouplist.do"><input type="hidden" name="groupname" value="<%= g %>">
Show <select name="systemtype"><% String[] t = {"All Systems", "Windows", "Linux"}; for (int i = 0; i < t.length; i++) { %><option<%= t[i].equals(systemtype) ? " selected" : "" %>><%= t[i] %></option><% } %></select>
<input type="submit" value="Show"></form>
<form id="addform" method="post" action="<%= ctx %>/system/adddevicetogroup.do"><input type="hidden" name="groupname" value="<%= g %>">
<table border="1" id="list"><tr><th></th><th>System</th><th>Type</th></tr>
<% for (int i = 0; ids != null && i < ids.size(); i++) { %>
<tr><td><input type="checkbox" name="selectDevice" value="<%= ids.get(i) %>"></td><td><%= StringEscapeUtils.escapeHtml(String.valueOf(names.get(i))) %></td><td><%= StringEscapeUtils.escapeHtml(String.valueOf(types.get(i))) %></td></tr>
<% } %>
</table>
<input type="submit" value="Add selected systems">
</form>
</body></html>
