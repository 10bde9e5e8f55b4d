<%@ page contentType="text/html; charset=UTF-8" %>
<%-- DeleteGroupAction "success": panelNumber, actionToken. --%>
<html><head><title>PatchQuest - Custom groups</title></head>
<body>
<p id="message"><%= request.getParameterValues("rowSelection") == null ? "No group selected." : "The selected groups have been deleted." %></p>
<p><a href="<%= request.getContextPath() %>/groups/getgrouplist.do">Custom groups</a> | <a href="<%= request.getContextPath() %>/system/systemlist.do?groupname=All%20Systems">All systems</a></p>
</body></html>
