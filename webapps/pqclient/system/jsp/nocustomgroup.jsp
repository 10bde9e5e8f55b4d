<%@ page contentType="text/html; charset=UTF-8" %>
<%-- SystemListAction "nocustomgroup": no group was asked and there is no custom group. --%>
<html><head><title>PatchQuest - Systems</title></head>
<body>
<p id="message">There is no custom system group.</p>
<p><a href="<%= request.getContextPath() %>/system/systemlist.do?groupname=All%20Systems">All systems</a> |
<a href="<%= request.getContextPath() %>/groups/getgrouplist.do">Custom groups</a></p>
</body></html>
