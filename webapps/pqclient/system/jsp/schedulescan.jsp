<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ScheduleScanAction (/system/schedulescan.do) input page: attributes deviceList (ids, e.g. all systems of a group
     after scanType=All&groupname=...) and scanType; the fields of scanScheduleForm. Time is HH:MM:SS, date MM/DD/YYYY. --%>
<%
    Object devices = request.getAttribute("deviceList");
    if (devices == null) devices = request.getParameter("deviceList");
%>
<html><head><title>PatchQuest - Scan systems</title></head>
<body>
<h2>Scan systems</h2>
<form action="<%= request.getContextPath() %>/system/schedulescan.do" method="post">
<table>
<tr><td>System ids (comma separated)</td><td><input name="deviceList" value="<%= devices == null ? "" : devices.toString().replaceAll("\"", "") %>"></td></tr>
<tr><td>When</td><td><select name="scheduleType"><option>Now</option><option>Once</option><option>Daily</option><option>Weekly</option><option>Monthly</option></select></td></tr>
<tr><td>Once</td><td>time <input name="onceTime" value="00:00:00"> date <input name="onceDate" value="01/01/2027"></td></tr>
<tr><td>Daily</td><td>time <input name="dailyTime" value="00:00:00"> from <input name="dailyDate" value="01/01/2027">
  <select name="dailyIntervalType"><option>Everyday</option><option>Weekdays</option><option>AlternateDays</option></select></td></tr>
<tr><td>Weekly</td><td>time <input name="weeklyTime" value="00:00:00">
  <% String[] days = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
     for (int i = 0; i < days.length; i++) { %><input type="checkbox" name="daysOfWeek" value="<%= i + 1 %>"><%= days[i] %> <% } %></td></tr>
<tr><td>Monthly</td><td>time <input name="monthlyTime" value="00:00:00">
  <% for (int i = 1; i <= 12; i++) { %><input type="checkbox" name="monthlyMonths" value="<%= i %>"><%= i %> <% } %><br>
  <select name="monthlyPerform"><option>Day</option><option>WeekDay</option></select> day <input name="monthlyDay" size="3" value="1">
  or week day <input name="monthlyWeekDay" size="3"></td></tr>
<tr><td>Options</td><td><input type="checkbox" name="nonSecurityScan" value="true" checked> all patches (not only security)
  <input type="checkbox" name="updateDB" value="true"> update the vulnerability database first
  mail to <input name="email"></td></tr>
</table>
<input type="submit" value="Scan">
</form>
<p><a href="<%= request.getContextPath() %>/">Home</a></p>
</body></html>
