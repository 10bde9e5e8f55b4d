<%@ page contentType="text/html; charset=UTF-8" %>
<%-- GlobalCredentialListAction / GlobalCredentialAction "linuxform": request attribute linglobalcreddata (CredentialName, USERNAME, LOGIN_USERNAME), message --%>
<% String credType = "linux"; String credData = "linglobalcreddata"; %>
<%@ include file="credentials.jspf" %>
