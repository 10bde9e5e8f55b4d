<%@ page contentType="text/html; charset=UTF-8" %>
<%-- GlobalCredentialListAction / GlobalCredentialAction "winform": request attribute winglobalcreddata (CredentialName, USERNAME), message --%>
<% String credType = "win"; String credData = "winglobalcreddata"; %>
<%@ include file="credentials.jspf" %>
