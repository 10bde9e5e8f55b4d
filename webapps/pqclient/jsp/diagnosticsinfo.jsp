<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- DiagnosticsInfoAction "success": the Properties heapinfo, sysinfo, productinfo and serverinfo --%>
<html><head><title>PatchQuest - Server diagnostics</title></head>
<body>
<h2>Server diagnostics</h2>
<%
    String[] names = {"productinfo", "Product", "serverinfo", "Server", "sysinfo", "System", "heapinfo", "Memory (MB)"};
    for (int n = 0; n < names.length; n += 2) {
        Properties p = (Properties) request.getAttribute(names[n]);
%>
<h3><%= names[n + 1] %></h3>
<table border="1" id="<%= names[n] %>">
<%      for (Iterator it = new TreeSet(p.keySet()).iterator(); it.hasNext(); ) {
            String key = (String) it.next(); %>
<tr><td><%= key %></td><td><%= StringEscapeUtils.escapeHtml(p.getProperty(key)) %></td></tr>
<%      } %>
</table>
<%  } %>
<p><a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
