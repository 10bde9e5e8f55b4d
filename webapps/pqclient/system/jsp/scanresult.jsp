<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,javax.swing.table.TableModel,org.apache.commons.lang.StringEscapeUtils" %>
<%-- ScanResultByGroupAction "scanresult": the scan result of one system (DEVICEID): its missing and installed patches
     (scandata), the counts, and the products (productList) or Linux application groups (linuxappgroups) to narrow it --%>
<%
    Object deviceId = request.getAttribute("DEVICEID");
    StringBuffer sbp = new StringBuffer("DEVICEID=" + deviceId);
    String[] keep = {"PRODUCTID", "SERVICEPACKID", "LINUXGROUPNAME", "PRODUCTNAME", "updates"};
    for (int i = 0; i < keep.length; i++) {
        if (request.getParameter(keep[i]) != null) { sbp.append("&" + keep[i] + "=" + java.net.URLEncoder.encode(request.getParameter(keep[i]), "UTF-8")); }
    }
    String params = sbp.toString();
    request.setAttribute("listModel", request.getAttribute("scandata"));
    request.setAttribute("listAction", "/system/scanresultbygroup.do");
    request.setAttribute("listParams", params);
    request.setAttribute("exportURL", "/system/scanresultbygroup.do?" + params);
    String[] counts = {"PatchesAvailableCount", "PatchesMissingCount", "ObseletePatchesCount", "InformationalPatchesCount", "AllServicePackCount"};
    TableModel products = (TableModel) request.getAttribute("productList");
    TableModel groups = (TableModel) request.getAttribute("linuxappgroups");
    String self = request.getContextPath() + "/system/scanresultbygroup.do?DEVICEID=" + deviceId;
%>
<html><head><title>PatchQuest - Scan result</title></head>
<body>
<h2>Scan result of <%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("DISPLAYNAME"))) %> (<%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("DEVICENAME"))) %>)<%= request.getAttribute("heading") == null ? "" : ": " + StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("heading"))) %></h2>
<table border="1" id="counts">
<% for (int i = 0; i < counts.length; i++) { if (request.getAttribute(counts[i]) != null) { %><tr><td><%= counts[i] %></td><td><%= request.getAttribute(counts[i]) %></td></tr><% } } %>
</table>
<p><img id="scanresultchart" src="<%= request.getContextPath() %>/graph?name=ScanResult&amp;graphTitle=VulnerabilityStatus&amp;deviceId=<%= deviceId %>&amp;width=300&amp;height=180" alt="Scan result">
<img id="severitychart" src="<%= request.getContextPath() %>/graph?name=ScanResult&amp;graphTitle=SeverityStatus&amp;deviceId=<%= deviceId %>&amp;width=300&amp;height=180" alt="Severity"></p>
<% if (products != null) { %>
<h3>Products</h3>
<ul id="products"><li><a href="<%= self %>">All</a></li>
<% for (int r = 0; r < products.getRowCount(); r++) { Map row = new HashMap(); for (int c = 0; c < products.getColumnCount(); c++) { row.put(products.getColumnName(c).toUpperCase(), products.getValueAt(r, c)); } %>
<li><a href="<%= self %>&amp;PRODUCTID=<%= row.get("PRODUCTID") %>&amp;SERVICEPACKID=<%= row.get("SERVICEPACKID") %>&amp;PRODUCTNAME=<%= java.net.URLEncoder.encode(String.valueOf(row.get("NAME")), "UTF-8") %>"><%= StringEscapeUtils.escapeHtml(String.valueOf(row.get("NAME"))) %> <%= StringEscapeUtils.escapeHtml(String.valueOf(row.get("SPSHORTNAME"))) %></a></li>
<% } %></ul>
<p><a href="<%= self %>&amp;isServicePack=true">Service packs</a></p>
<% } %>
<% if (groups != null) { %>
<h3>Application groups</h3>
<ul id="groups"><li><a href="<%= self %>">All</a></li>
<% for (int r = 0; r < groups.getRowCount(); r++) { Object g = groups.getValueAt(r, 0); %>
<li><a href="<%= self %>&amp;LINUXGROUPNAME=<%= java.net.URLEncoder.encode(String.valueOf(g), "UTF-8") %>"><%= StringEscapeUtils.escapeHtml(String.valueOf(g)) %></a></li>
<% } %></ul>
<% } %>
<%@ include file="/jsp/exportlinks.jspf" %>
<%@ include file="/jsp/list.jspf" %>
</body></html>
