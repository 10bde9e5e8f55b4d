<%@ page contentType="text/html; charset=UTF-8" %>
<%-- ScheduleScanAction forward "updatevulstatus" (scan now after updating the vulnerability database): the update's
     messages (updateMessage calls) and then the scan's, streamed like the task status page. --%>
<script>
function updateMessage(bar, type, msg) { setCommentaryMessage((bar ? '[' + bar + '] ' : '') + msg); }
function showScanStatus() { }
</script>
<jsp:include page="/jsp/taskstatus.jsp" flush="true"/>
