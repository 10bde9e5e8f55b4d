<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils,com.adventnet.idioms.tablenavigator.TableNavigatorModel" %>
<%-- GetGroupListAction "success": CustomGroupTableModel (custom groups: GROUP_ID, GROUP_NAME, DESCRIPTION), EmptyGroupNames
     (quoted names of groups without systems), report, and the list attributes read by list.jspf. --%>
<%
    TableNavigatorModel groups = (TableNavigatorModel) request.getAttribute("CustomGroupTableModel");
    Map links = new HashMap();
    links.put("GROUP_NAME", "/system/systemlist.do?groupname=");
    links.put("GROUP_ID", "/groups/group.do?action=EditGroupForm&gid=");
    request.setAttribute("listModel", groups);
    request.setAttribute("listAction", "/groups/getgrouplist.do");
    request.setAttribute("listLinks", links);
    request.setAttribute("listSelect", "GROUP_ID");
    String ctx = request.getContextPath();
%>
<html><head><title>PatchQuest - Custom groups</title></head>
<body>
<h2>Custom system groups</h2>
<%@ include file="/jsp/list.jspf" %>
<p>Groups without systems: <span id="emptygroups"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("EmptyGroupNames"))) %></span></p>
<form id="rowform" method="post" action="<%= ctx %>/groups/deletegroup.do"><input type="submit" value="Delete selected groups"></form>
<form method="get" action="<%= ctx %>/system/adddevicetogrouplist.do">Add systems to
<select name="groupname"><% for (int i = 0; i < groups.getRowCount(); i++) { %><option><%= StringEscapeUtils.escapeHtml(String.valueOf(groups.getValueAt(i, 1))) %></option><% } %></select>
<input type="submit" value="Choose systems"></form>
<%@ include file="creategroupform.jspf" %>
</body></html>
