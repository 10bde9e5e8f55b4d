<%@ page contentType="text/html; charset=UTF-8" %>
<%-- AddToGroupAction "failure". --%>
<html><head><title>PatchQuest - Custom groups</title></head>
<body>
<p id="message">The systems could not be added to the group.</p>
<p><a href="<%= request.getContextPath() %>/groups/getgrouplist.do">Custom groups</a> | <a href="<%= request.getContextPath() %>/system/systemlist.do?groupname=All%20Systems">All systems</a></p>
</body></html>
