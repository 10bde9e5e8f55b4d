<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Global forward "nosearchresult": the search (operation=search, select, textCriteria) matched no rows. The link goes
     back to the same list without the search. --%>
<%
    String uri = (String) request.getAttribute("javax.servlet.forward.request_uri");
    StringBuffer back = new StringBuffer(uri == null ? request.getContextPath() + "/" : uri);
    char sep = '?';
    for (java.util.Enumeration e = request.getParameterNames(); uri != null && e.hasMoreElements();) {
        String n = (String) e.nextElement();
        if (!n.equals("operation") && !n.equals("select") && !n.equals("textCriteria") && !n.endsWith("_INDEX") && !n.equals("PAGE_NUMBER")) {
            back.append(sep).append(java.net.URLEncoder.encode(n, "UTF-8")).append('=').append(java.net.URLEncoder.encode(request.getParameter(n), "UTF-8"));
            sep = '&';
        }
    }
%>
<html><head><title>PatchQuest - Search</title></head>
<body>
<p id="message">No rows match <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getParameter("textCriteria"))) %>.</p>
<p><a id="back" href="<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(back.toString()) %>">Back to the list</a></p>
</body></html>
