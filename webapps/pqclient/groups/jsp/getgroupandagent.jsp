<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,org.apache.commons.lang.StringEscapeUtils,org.apache.struts.action.DynaActionForm" %>
<%-- GetGroupAndAgentAction "success": form agentGroupForm with GroupListSrc / GroupListDest (agent group names, "None"
     first), GroupSrcVecSize, GroupDestVecSize. The form sends GetAgentListForGroupAction selectGroupSrc, selectGroupDest. --%>
<%@ include file="agentgroupform.jspf" %>
<h3>System groups</h3>
<%@ include file="grouptree.jspf" %>
</body></html>
