<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Settings menu (module /settings). The support file and update check servlets answer a script calling
     window.parent.<feedbackfunction>(...): they run in the frame below and showResult prints what they say. --%>
<% String ctx = request.getContextPath(); %>
<html><head><title>PatchQuest - Settings</title>
<script type="text/javascript">
function showResult() { document.getElementById('result').textContent = Array.prototype.join.call(arguments, ' ').replace(/#/g, '/'); }
</script></head>
<body>
<h2>Settings</h2>
<ul>
  <li><a href="listuser.do">Users</a></li>
  <li><a href="changepassword.do">Change my password</a></li>
  <li>Shared credentials: <a href="globalcredentiallist.do?type=win">Windows</a>, <a href="globalcredentiallist.do?type=linux">Linux</a></li>
  <li><a href="getproxyconfiguration.do">Proxy server</a></li>
  <li><a href="getsmtpconfiguration.do">Mail server</a></li>
  <li><a href="getpatchstoreconfiguration.do">Patch store</a></li>
  <li><a href="officeeditiontypelist.do">Office installation points and media</a></li>
  <li><a href="<%= ctx %>/SupportZipUtil?feedbackfunction=showResult" target="work">Create the support file (logs zip)</a></li>
  <li><a href="<%= ctx %>/VulDBVersionCheckServlet?feedbackfunction=showResult" target="work">Check for new patch information</a></li>
</ul>
<p>Result: <span id="result"></span></p>
<iframe name="work" width="600" height="40"></iframe>
<p><a href="<%= ctx %>/">Home</a></p>
</body></html>
