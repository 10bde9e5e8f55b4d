<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- ScanHistoryAction "scanhistory": the completed scans (statusdata) of the system DEVICEID; two ticked scans are compared --%>
<%@ include file="scanhistory.jspf" %>
