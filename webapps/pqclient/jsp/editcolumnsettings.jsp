<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.sd.pm.webclient.common.ClientCommonUtil" %>
<%-- EditColumnSettingsAction "success": the chosen columns are in the session (USER_VAR); request attribute called is
     the list page to go back to. The list form also sends viewName + entryPerPage: the rows per page go to PMEntryPerPage. --%>
<%
    String viewName = request.getParameter("viewName");
    String size = request.getParameter("entryPerPage");
    String message = null;
    if (viewName != null && size != null) {
        try {
            int n = Integer.parseInt(size.trim());
            if (n < 1) throw new NumberFormatException();
            ClientCommonUtil.updateEntryPerPage(viewName, request.getRemoteUser(), new Integer(n));
        } catch (NumberFormatException e) {
            message = "Rows per page must be a positive number.";
        }
    }
    String called = (String) request.getAttribute("called");
    if (message == null && called != null && called.startsWith("/")) {
        response.sendRedirect(called);
        return;
    }
%>
<html><head><title>PatchQuest - Column settings</title></head>
<body>
<p id="message"><%= message == null ? "Settings saved." : message %></p>
<p><a id="called" href="<%= called == null ? request.getContextPath() + "/" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(called) %>">Back</a></p>
</body></html>
