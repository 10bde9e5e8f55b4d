<%@ page contentType="text/html; charset=UTF-8" import="java.util.Properties,org.apache.commons.lang.StringEscapeUtils" %>
<%-- OfficeEditionPathAction / SaveOfficeEditionPathAction / RemoveOfficeEditionPathAction "officeeditionpath": request attributes
     officeEditionProp (name, path, userName, password, editionType, guid), type (AIP or Media), oEditionId, isNullShareEnabled
     (1 anonymous access to the host's shares allowed, 0 refused, -1 host unreachable, -2 no \\host\share path), message.
     The password is never shown: the form sends dummypassword, which SaveOfficeEditionPathAction reads as "unchanged".
     The path test (OfficePathTestServlet) and the null-session share switch (ShareOperationServlet) run in the frame below. --%>
<%
    Properties oep = (Properties) request.getAttribute("officeEditionProp");
    if (oep == null) oep = new Properties();
    String oType = String.valueOf(request.getAttribute("type"));
    String oId = String.valueOf(request.getAttribute("oEditionId"));
    String productName = request.getParameter("productName");
    if (productName == null) { // opened without it (e.g. from a deployment): the edition's product
        com.adventnet.persistence.Row edition = com.adventnet.sd.pm.server.util.PMUtil.getPersistenceAPI().get("PMOfficeEditionType",
            new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("PMOfficeEditionType", "OEDITIONID"), new Long(oId), 0)).getFirstRow("PMOfficeEditionType");
        productName = edition == null ? "" : com.adventnet.sd.pm.server.util.PMUtil.getProductName((Integer) edition.get("PRODUCTID"));
    }
    String editionType = request.getParameter("editionType") != null ? request.getParameter("editionType") : oep.getProperty("editionType", "");
    Object nullShare = request.getAttribute("isNullShareEnabled");
    String nullShareText = nullShare == null ? "" : "1".equals(String.valueOf(nullShare)) ? "allowed" : "0".equals(String.valueOf(nullShare)) ? "refused"
        : "-1".equals(String.valueOf(nullShare)) ? "unknown (the host cannot be reached)" : "not applicable (the path is no \\\\host\\share path)";
    String servletArgs = "?feedbackfunction=showResult&type=" + java.net.URLEncoder.encode(oType, "UTF-8") + "&oEditionId=" + java.net.URLEncoder.encode(oId, "UTF-8");
    boolean stored = oep.getProperty("path") != null;
%>
<html><head><title>PatchQuest - Office <%= "AIP".equals(oType) ? "installation point" : "media" %></title>
<script type="text/javascript">
function showResult() { document.getElementById('result').textContent = Array.prototype.join.call(arguments, ' '); }
</script></head>
<body>
<h2><%= StringEscapeUtils.escapeHtml(productName + " " + editionType) %>: <%= "AIP".equals(oType) ? "administrative installation point" : "installation media" %></h2>
<% if (request.getAttribute("message") != null) { %><p id="message"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("message"))) %></p><% } %>
<p>Stored: <span id="stored"><%= stored ? StringEscapeUtils.escapeHtml(oep.getProperty("name", "") + " at " + oep.getProperty("path")) : "none" %></span>.
 Anonymous (null session) access to the host's shares: <span id="nullshare"><%= nullShareText %></span>.</p>
<form method="post" action="saveofficeeditionpath.do">
<input type="hidden" name="type" value="<%= StringEscapeUtils.escapeHtml(oType) %>">
<input type="hidden" name="oEditionId" value="<%= StringEscapeUtils.escapeHtml(oId) %>">
<input type="hidden" name="productName" value="<%= StringEscapeUtils.escapeHtml(productName) %>">
<input type="hidden" name="editionType" value="<%= StringEscapeUtils.escapeHtml(editionType) %>">
Path (\\host\share\folder) <input type="text" name="path" size="50" required value="<%= StringEscapeUtils.escapeHtml(oep.getProperty("path", "")) %>"><br>
User name (domain\user) <input type="text" name="userName" value="<%= StringEscapeUtils.escapeHtml(oep.getProperty("userName", "")) %>"><br>
Password <input type="password" name="password" value="<%= stored ? "dummypassword" : "" %>"><br>
<input type="submit" value="Save">
</form>
<form method="post" action="removeofficeeditionpath.do">
<input type="hidden" name="type" value="<%= StringEscapeUtils.escapeHtml(oType) %>">
<input type="hidden" name="oEditionId" value="<%= StringEscapeUtils.escapeHtml(oId) %>">
<input type="hidden" name="productName" value="<%= StringEscapeUtils.escapeHtml(productName) %>">
<input type="hidden" name="editionType" value="<%= StringEscapeUtils.escapeHtml(editionType) %>">
<input type="submit" value="Remove">
</form>
<p><a href="<%= request.getContextPath() %>/OfficePathTestServlet<%= servletArgs %>" target="work">Test the path</a> |
 <a href="<%= request.getContextPath() %>/ShareOperationServlet<%= servletArgs %>&operation=enable" target="work">Enable null-session shares</a> |
 <a href="<%= request.getContextPath() %>/ShareOperationServlet<%= servletArgs %>&operation=disable" target="work">Disable null-session shares</a></p>
<p>Result: <span id="result"></span></p>
<iframe name="work" width="600" height="40"></iframe>
<p><a href="officeeditiontypelist.do">Office editions</a> | <a href="<%= request.getContextPath() %>/settings/">Settings</a></p>
</body></html>
