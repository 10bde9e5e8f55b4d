<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- PatchDetailsAction "success": the patch catalogue (windowspatchdata or linuxpatchdata) by OS, product, service pack, patch group, language --%>
<html><head><title>PatchQuest - Patches</title></head>
<body>
<h2>Patches</h2>
<% String type = String.valueOf(request.getAttribute("type")); String tq = "type=" + java.net.URLEncoder.encode(type, "UTF-8"); %>
<p>Type: <span id="type"><%= h(type) %></span>. Show: <a href="patchdetails.do?type=Windows">Windows</a> | <a href="patchdetails.do?type=Linux">Linux</a> | <a href="patchdetails.do?type=RedHat">Red Hat</a> |
 <a href="patchdetails.do?<%= tq %>&isNew=true">new</a> | <a href="patchdetails.do?<%= tq %>&listObseletePatches=true">obsolete</a> |
 <a href="patchdetails.do?<%= tq %>&listConfigPatches=true">configuration</a> | <a href="patchdetails.do?<%= tq %>&updates=AllUpdates">all updates</a> |
 <a href="patchdetails.do?<%= tq %>&updates=NonSecurity">non-security updates</a></p>
<% Map languageMap = (Map) request.getAttribute("languageMap"); if (languageMap != null) { %>
<form method="get" action="patchdetails.do" id="language"><input type="hidden" name="type" value="<%= h(type) %>">Language
<select name="selectedLanguageId"><% for (Iterator it = new TreeMap(languageMap).entrySet().iterator(); it.hasNext(); ) { Map.Entry e = (Map.Entry) it.next(); %>
<option value="<%= e.getKey() %>"<%= String.valueOf(e.getKey()).equals(String.valueOf(request.getAttribute("selectedLanguageId"))) ? " selected" : "" %>><%= h(e.getValue()) %></option><% } %>
</select> <input type="submit" value="Show"></form>
<% } %>
<p>Product: <span id="PRODUCTNAME"><%= h(request.getAttribute("PRODUCTNAME")) %></span>, service pack <span id="currentspid"><%= h(request.getAttribute("currentspid")) %></span>, group <span id="currentgroupname"><%= h(request.getAttribute("currentgroupname")) %></span></p>
<%= show(request, "productList", null, "patchdetails.do?type=Windows&SELECTEDPRODUCTID={PRODUCTID}&SELECTEDPRODUCTNAME={PRODUCTNAME}") %>
<%= show(request, "linuxProductList", null, "patchdetails.do?type=" + type + "&PRODUCTID={PRODUCTID}&PRODUCTNAME={PRODUCTNAME}") %>
<%= show(request, "servicepacks", null, "patchdetails.do?type=Windows&PRODUCTID=" + request.getAttribute("currentproductid") + "&SERVICEPACKID={SERVICEPACKID}&PRODUCTNAME=" + h(request.getAttribute("PRODUCTNAME"))) %>
<%= show(request, "groupnames", null, "patchdetails.do?type=" + type + "&PRODUCTID=" + request.getAttribute("currentproductid") + "&GROUPNAME={GROUPNAME}&PRODUCTNAME=" + h(request.getAttribute("PRODUCTNAME"))) %>
<% request.setAttribute("listModel", request.getAttribute((String) request.getAttribute("dsname")));
   request.setAttribute("listAction", "/patches/patchdetails.do");
   request.setAttribute("listParams", keep(request));
   request.setAttribute("listSelect", "PATCHID:LANGUAGEID");
   request.setAttribute("listLinks", Collections.singletonMap("PATCHID", "/patches/patchinfo.do?"));
   request.setAttribute("listRenderer", linkCells("PATCHID", new String[] {"patchid", "languageid"}, new String[] {"PATCHID", "LANGUAGEID"}));
   request.setAttribute("listNoSort", Arrays.asList(new String[] {"CVEID"}));
   request.setAttribute("listUserVar", "PatchDetailsColumns");
%>
<%@ include file="/jsp/list.jspf" %>

<form method="post" action="addpatchestogrouplist.do" id="rowform">
<input type="submit" value="Add to patch group">
<input type="submit" value="Download" formaction="<%= request.getContextPath() %>/system/scheduledownload.do">
<input type="submit" value="Deploy" formaction="deploypatchgrouplist.do?type=individual">
<% if (!Arrays.asList(new String[] {"Windows", "Linux", "RedHat", "Debian", "SuSE"}).contains(type)) { %>
<input type="submit" value="Remove from this group" formaction="deletepatchfromgroup.do?<%= tq %>"><% } %>
</form>
<%= show(request, "rowcount", null, null) %>
<%= show(request, "scheduledPatchIdList", null, null) %>
<%= show(request, "historyPatchIdList", null, null) %>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
