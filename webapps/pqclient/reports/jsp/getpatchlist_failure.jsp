<%@ page contentType="text/html; charset=UTF-8" %>
<%-- GetPatchListAction "failure": the patches of the system could not be read --%>
<html><head><title>PatchQuest - Patches of a system</title></head>
<body><h2>Patches of a system</h2><p id="message">The patch list of this system could not be read.</p></body></html>
