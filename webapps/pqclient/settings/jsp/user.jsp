<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ListUserAction "user": request attribute userdata (USER_ID, USER_NAME, LOGIN_NAME, ROLE_NAME, EMAILID) and the list pattern attributes --%>
<%
    request.setAttribute("listModel", request.getAttribute("userdata"));
    request.setAttribute("listAction", "/settings/listuser.do");
    request.setAttribute("listHidden", java.util.Collections.singleton("USER_ID"));
%>
<html><head><title>PatchQuest - Users</title></head>
<body>
<h2>Users</h2>
<%@ include file="/jsp/list.jspf" %>
<p><a href="changepassword.do">Change my password</a> | <a href="<%= request.getContextPath() %>/settings/">Settings</a></p>
</body></html>
