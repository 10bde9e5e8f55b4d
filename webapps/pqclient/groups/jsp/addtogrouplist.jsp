<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- AddToGroupListAction "success": deviceList (comma list of system ids, when built from rowSelection), GroupList (custom
     group names). The form sends AddToGroupAction deviceList, radiobutton (newGroup | selectGroup), groupName, groupDesc, selectGroup. --%>
<%
    String deviceList = request.getParameter("deviceList") != null ? request.getParameter("deviceList") : (String) request.getAttribute("deviceList");
    List groups = (List) request.getAttribute("GroupList");
%>
<html><head><title>PatchQuest - Add to group</title></head>
<body>
<form id="addform" method="post" action="<%= request.getContextPath() %>/groups/addtogroup.do">
<% if (deviceList != null && deviceList.length() > 0) { %><p>Systems (ids): <span id="deviceList"><%= StringEscapeUtils.escapeHtml(deviceList) %></span>
<input type="hidden" name="deviceList" value="<%= StringEscapeUtils.escapeHtml(deviceList) %>"></p>
<% } else { %><p id="message">No systems selected.</p><% } %>
<p><input type="radio" name="radiobutton" value="selectGroup" checked> Existing group
<select name="selectGroup"><% for (int i = 0; groups != null && i < groups.size(); i++) { %><option><%= StringEscapeUtils.escapeHtml(String.valueOf(groups.get(i))) %></option><% } %></select></p>
<p><input type="radio" name="radiobutton" value="newGroup"> New group: name <input type="text" name="groupName"> description <input type="text" name="groupDesc"></p>
<input type="submit" value="Add">
</form>
</body></html>
