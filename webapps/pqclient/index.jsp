<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.sd.pm.webclient.common.util.WebUtil" %>
<%-- Home page; also the LogonAction's "success" page --%>
<html><head><title>PatchQuest</title></head>
<body>
<h2>PatchQuest</h2>
<p>Signed in as <b id="user"><%= request.getRemoteUser() %></b><%= WebUtil.isAdminUser(request) ? " (administrator)" : "" %>.
 <a href="<%= request.getContextPath() %>/logout.jsp">Sign out</a></p>
<% if (com.adventnet.sd.pm.webclient.common.ClientCommonUtil.isFirstTimeLoggedIn()) { %><p id="firsttime">No systems and no tasks yet: start by adding systems.</p><% } %>
<ul>
  <li><a href="system/systemlist.do?groupname=All%20Systems">Systems</a> (<a href="system/systemlist.do?groupname=Windows">Windows</a>, <a href="system/systemlist.do?groupname=Linux">Linux</a>),
    <a href="groups/getgrouplist.do">custom system groups</a>, <a href="groups/getgroupandagent.do">agent groups</a>, <a href="getscantime.do">last scans</a></li>
  <li><a href="reports/">Reports</a>: vulnerability, tasks, deployments, service packs</li>
  <li><a href="diagnosticsinfo.do">Server diagnostics</a></li>
  <li><a href="settings/">Settings</a>: users, password, shared credentials, proxy, mail server, patch store, Office locations, support file, update check</li>
  <li>Preferences:
    <form method="post" action="savepreferences.do">
      Skin <input type="text" name="skins" value="<%= session.getAttribute("selectedskin") == null ? "" : session.getAttribute("selectedskin") %>"/>
      Session timeout (seconds) <input type="text" name="sessiontimeout" value="<%= session.getMaxInactiveInterval() %>"/>
      <input type="submit" value="Save"/>
    </form></li>
  <li>Bookmark a page:
    <form method="post" action="savebookmark.do">
      Title <input type="text" name="title"/> URL <input type="text" name="url"/>
      Description <input type="text" name="description"/> <input type="submit" value="Add"/>
    </form></li>
</ul>
<%@ include file="/jsp/bookmarklist.jspf" %>
</body></html>
