<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils" %>
<%-- ScanHistoryAction "scanhistorytile": the same scan history, asked with a caller (the vulnerability report) --%>
<%@ include file="scanhistory.jspf" %>
