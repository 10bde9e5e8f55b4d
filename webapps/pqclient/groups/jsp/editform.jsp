<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- GroupAction "editform": g_id, g_name, g_desc; the form sends CreateGroupAction action=EditGroupSubmit, gid, groupName, groupDescription. --%>
<%! String e(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); } %>
<html><head><title>PatchQuest - Edit group</title></head>
<body>
<form id="editform" method="post" action="<%= request.getContextPath() %>/groups/creategroup.do">
<input type="hidden" name="action" value="EditGroupSubmit"><input type="hidden" name="gid" value="<%= e(request.getAttribute("g_id")) %>">
Name <input type="text" name="groupName" value="<%= e(request.getAttribute("g_name")) %>">
Description <input type="text" name="groupDescription" value="<%= e(request.getAttribute("g_desc")) %>">
<input type="submit" value="Save">
</form>
<p><a href="<%= request.getContextPath() %>/groups/getgrouplist.do">Custom groups</a></p>
</body></html>
