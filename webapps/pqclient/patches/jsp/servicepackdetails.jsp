<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- patches.ServicePackDetailsAction "success": service packs per product and language --%>
<html><head><title>PatchQuest - Service packs</title></head>
<body>
<h2>Service packs</h2>
<% Map languageMap = (Map) request.getAttribute("languageMap"); if (languageMap != null) { %>
<form method="get" action="servicepackdetails.do" id="language"><% if (request.getParameter("productId") != null) { %><input type="hidden" name="productId" value="<%= h(request.getParameter("productId")) %>"><% } %>Language
<select name="selectedLanguageId"><% for (Iterator it = new TreeMap(languageMap).entrySet().iterator(); it.hasNext(); ) { Map.Entry e = (Map.Entry) it.next(); %>
<option value="<%= e.getKey() %>"<%= String.valueOf(e.getKey()).equals(String.valueOf(request.getAttribute("selectedLanguageId"))) ? " selected" : "" %>><%= h(e.getValue()) %></option><% } %>
</select> <input type="submit" value="Show"></form>
<% } String lang = String.valueOf(request.getAttribute("selectedLanguageId")); %>
<%= show(request, "productName", null, null) %>
<%= show(request, "productdetails", null, "servicepackdetails.do?productId={PRODUCTID}&selectedLanguageId=" + lang + "") %>

<form method="post" action="<%= request.getContextPath() %>/system/servicepackdownload.do"><input type="hidden" name="languageId" value="<%= h(lang) %>">
<%= show(request, "servicepackdetails", "SERVICEPACKID", "spinfo.do?spid={SERVICEPACKID}&languageid=" + lang + "") %>

<input type="submit" value="Download"> <input type="submit" value="Deploy" formaction="deployservicepack.do?languageId=<%= h(lang) %>&productID=<%= h(request.getParameter("productId")) %>"></form>
<%= show(request, "scheduledSPIdList", null, null) %>
<%= show(request, "historySPIdList", null, null) %>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
