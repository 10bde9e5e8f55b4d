<%@ page contentType="text/html; charset=UTF-8" %>
<%-- GetGroupListAction "nocustomgroup": there is no custom group yet. --%>
<html><head><title>PatchQuest - Custom groups</title></head>
<body>
<p id="message">There is no custom system group.</p>
<%@ include file="creategroupform.jspf" %>
</body></html>
