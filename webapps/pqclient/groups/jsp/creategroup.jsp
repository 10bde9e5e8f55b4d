<%@ page contentType="text/html; charset=UTF-8" %>
<%-- CreateGroupAction "success": panelNumber, actionToken, formErr. --%>
<html><head><title>PatchQuest - Custom groups</title></head>
<body>
<p id="message">The group has been saved.</p>
<p><a href="<%= request.getContextPath() %>/groups/getgrouplist.do">Custom groups</a> | <a href="<%= request.getContextPath() %>/system/systemlist.do?groupname=All%20Systems">All systems</a></p>
</body></html>
