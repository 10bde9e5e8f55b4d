<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,javax.swing.table.TableModel,org.apache.commons.lang.StringEscapeUtils" %>
<%-- OfficeEditionTypeListAction "officeeditiontypelist": request attribute officeeditiontypedata (OEDITIONID, PRODUCTID, CHECKID,
     NAME (product), EDITIONTYPE, MEDIAPATH, AIPPATH) and the list pattern attributes; each edition links to its AIP and media
     locations (OfficeEditionPathAction), carrying productName and editionType for SaveOfficeEditionPathAction. --%>
<%
    TableModel editions = (TableModel) request.getAttribute("officeeditiontypedata");
    request.setAttribute("listModel", editions);
    request.setAttribute("listAction", "/settings/officeeditiontypelist.do");
    request.setAttribute("listHidden", Arrays.asList(new String[] {"PRODUCTID", "CHECKID"}));
%>
<html><head><title>PatchQuest - Office installation points</title></head>
<body>
<h2>Office installation points and media</h2>
<%@ include file="/jsp/list.jspf" %>
<h3>Locations</h3>
<ul id="locations">
<%
    for (int r = 0; editions != null && r < editions.getRowCount(); r++) {
        Map row = new HashMap();
        for (int c = 0; c < editions.getColumnCount(); c++) {
            row.put(editions.getColumnName(c), editions.getValueAt(r, c) == null ? "" : String.valueOf(editions.getValueAt(r, c)));
        }
        String q = "oEditionId=" + row.get("OEDITIONID") + "&productName=" + java.net.URLEncoder.encode((String) row.get("NAME"), "UTF-8")
            + "&editionType=" + java.net.URLEncoder.encode((String) row.get("EDITIONTYPE"), "UTF-8");
%>
<li><%= StringEscapeUtils.escapeHtml(row.get("NAME") + " " + row.get("EDITIONTYPE")) %>:
 <a href="<%= StringEscapeUtils.escapeHtml("officeeditionpath.do?type=AIP&" + q) %>">administrative installation point</a>,
 <a href="<%= StringEscapeUtils.escapeHtml("officeeditionpath.do?type=Media&" + q) %>">installation media</a></li>
<% } %>
</ul>
<p><a href="<%= request.getContextPath() %>/settings/">Settings</a></p>
</body></html>
