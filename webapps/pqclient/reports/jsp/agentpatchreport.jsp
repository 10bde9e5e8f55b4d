<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- AgentPatchReportAction "success": the vulnerability (health) report of the systems of the groups asked
     (groupName, comma list, or the ticked rowSelection group ids), or of all systems (patchTableModel) --%>
<%
    String groupName = request.getParameter("groupName");
    String[] groups = (String[]) request.getAttribute("groupNamesArr");
    String params = groupName == null ? "" : "groupName=" + java.net.URLEncoder.encode(groupName, "UTF-8");
    String[] sel = request.getParameterValues("rowSelection");
    for (int i = 0; sel != null && i < sel.length; i++) { params += "&rowSelection=" + java.net.URLEncoder.encode(sel[i], "UTF-8"); }
    if (request.getParameter("scantime") != null) { params += "&scantime=" + java.net.URLEncoder.encode(request.getParameter("scantime"), "UTF-8"); }
    request.setAttribute("listModel", request.getAttribute("patchTableModel"));
    request.setAttribute("listAction", "/reports/agentpatchreport.do");
    request.setAttribute("listParams", params);
    Map links = new HashMap();
    links.put("SystemID", "/reports/scanhistory.do?deviceid=");
    request.setAttribute("listLinks", links);
    request.setAttribute("exportURL", "/reports/agentpatchreport.do?" + params);
%>
<html><head><title>PatchQuest - Vulnerability report</title></head>
<body>
<h2>Vulnerability report<%= groups == null ? "" : " of " + StringEscapeUtils.escapeHtml(Arrays.asList(groups).toString()) %></h2>
<form method="get" action="<%= request.getContextPath() %>/reports/agentpatchreport.do">System groups (comma list)
<input type="text" name="groupName" value="<%= groupName == null ? "" : StringEscapeUtils.escapeHtml(groupName) %>"> <input type="submit" value="Show"></form>
<p><img id="healthchart" src="<%= request.getContextPath() %>/graph?name=HealthChart&amp;width=276&amp;height=156<%= groupName == null ? "" : "&amp;groupName=" + java.net.URLEncoder.encode(groupName, "UTF-8") %>" alt="System health"></p>
<%@ include file="/jsp/exportlinks.jspf" %>
<%@ include file="/jsp/list.jspf" %>
</body></html>
