<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/patches/jsp/show.jspf" %>
<%-- DeployPatchGroupListAction "deployform": the systems missing / having / not needing the chosen patches, and the custom system groups --%>
<html><head><title>PatchQuest - Deploy patches</title></head>
<body>
<h2>Deploy patches</h2>
<p>Patches: <span id="PatchIdStr"><%= h(request.getAttribute("PatchIdStr")) %></span> languages <span id="LanguageIdStr"><%= h(request.getAttribute("LanguageIdStr")) %></span> systems <span id="DeviceIdStr"><%= h(request.getAttribute("DeviceIdStr")) %></span></p>
<%= show(request, "missingsystemdetails", null, null) %>
<%= show(request, "availablesystemdetails", null, null) %>
<%= show(request, "notappsystemdetails", null, null) %>
<%= show(request, "groupList", null, null) %>
<%= show(request, "customGroupNameList", null, null) %>
<%= show(request, "customGroupIDList", null, null) %>
<%= show(request, "deviceNameList", null, null) %>
<%= show(request, "deviceIDList", null, null) %>
<%= show(request, "emptyPatchGroup", null, null) %>
<%= show(request, "emptySystemGroup", null, null) %>
<%= show(request, "deployMessage", null, null) %>

<form method="post" action="deploypatchgroup.do" id="groupmode"><input type="hidden" name="deployMode" value="group">
<% boolean bySystemGroup = request.getAttribute("systemgroup") != null; // groupList holds the chosen system groups, the choice is of a patch group
   if (bySystemGroup) { for (StringTokenizer st = new StringTokenizer(String.valueOf(request.getAttribute("groupList")), ","); st.hasMoreTokens();) { %><input type="hidden" name="selectCustomGroup" value="<%= h(st.nextToken()) %>"><% } } else { %>
<input type="hidden" name="groupList" value="<%= h(request.getAttribute("groupList")) %>"><% } %><input type="hidden" name="deployFrom" value="<%= bySystemGroup ? "PatchGroup" : h(request.getAttribute("deployFrom")) %>">
<% List ids = (List) request.getAttribute("customGroupIDList"); List names = (List) request.getAttribute("customGroupNameList");
   for (int i = 0; ids != null && names != null && i < ids.size() && i < names.size(); i++) { %>
<input type="<%= bySystemGroup ? "radio" : "checkbox" %>" name="<%= bySystemGroup ? "groupList" : "selectCustomGroup" %>" value="<%= h(ids.get(i)) %>"> <%= h(names.get(i)) %><br><% } %>
<input type="submit" value="Deploy to the selected system groups"></form>
<p><a href="<%= request.getContextPath() %>/patches/patchdetails.do">Patches</a> |
 <a href="<%= request.getContextPath() %>/patches/getpatchgrouplist.do">Patch groups</a> |
 <a href="<%= request.getContextPath() %>/patches/servicepackdetails.do">Service packs</a> |
 <a href="<%= request.getContextPath() %>/settings/patchstoreconfiguration.do">Patch store</a> |
 <a href="<%= request.getContextPath() %>/patches/spstoredetails.do">Service pack store</a> |
 <a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
