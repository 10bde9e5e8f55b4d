<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils,org.apache.struts.action.DynaActionForm" %>
<%-- GetAgentListForGroupAction "success": form agentGroupForm with SrcAgentListVec / DestAgentListVec (agent names of the
     chosen groups), SrcAgentVecSize, DestAgentVecSize. The group lists come from the agent group page. --%>
<%@ include file="agentgroupform.jspf" %>
<p><a href="<%= request.getContextPath() %>/groups/getgroupandagent.do">Agent groups</a></p>
</body></html>
