/*
 * Serves a device's task history page. execute reads device, search, sort and paging parameters
 * and can first cancel selected tasks that are waiting for check-in. It then loads the history
 * through getDeviceHistoryTableModel, which runs the query assembled by
 * getDeviceHistorySelectQuery through the custom-view manager. Request parameters decide whether
 * that model is paged for the page, rendered as an export, or rendered and mailed. Cancellation
 * runs before the model is loaded, so the model is read after those changes. getSPIDForDeviceTask
 * and getPatchListForDeviceTask read the status audit tables by task and device.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.task.PatchTaskUtil;
import com.adventnet.sd.pm.server.task.TaskUtil;
import com.adventnet.sd.pm.server.util.MailManager;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SystemHistoryAction extends Action {

    private static Logger logger = Logger.getLogger(SystemHistoryAction.class.getName());

    public SystemHistoryAction() {
    }

    /**
     * Returns one of four forwards: "nosearchresult" for an empty search, "export" or
     * "sendemailreport" for reports, and "systemhistory" otherwise. The "systemhistory" forward is
     * also used when report building throws, because that exception is only logged.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String columnName = request.getParameter("colName");
        String sortType = request.getParameter("sortType");
        String select = null;
        String searchVal = null;
        // For a search, every field except TASKID and TYPE is wrapped in asterisks. For example,
        // "completed" under STATUS becomes "*completed*", which is the exact form the STATUS
        // branch of getDeviceHistorySelectQuery checks for. For TYPE, the typed name is replaced
        // by its numeric task-type constant as a string.
        if (request.getParameter("operation") != null && (request.getParameter("operation").equals("search"))) {
    	    select = request.getParameter("select");
    	    searchVal = request.getParameter("textCriteria");
    	    if(!select.equals("TASKID") && !select.equals("TYPE"))
    	        searchVal = "*"+searchVal+"*";
    	    if(select.equals("TYPE"))
    	        searchVal = String.valueOf(ClientCommonUtil.getTaskTypeConstant(searchVal.trim()));
            request.setAttribute("result", "Search Result");
        }

        // The device id comes from "deviceId", or else from "DeviceIdStr". One of them must hold a
        // number, because the parse is not caught here.
        Integer deviceId = null;
        if(request.getParameter("deviceId") != null)
        	deviceId =  new Integer(request.getParameter("deviceId"));
        else
        	deviceId =  new Integer(request.getParameter("DeviceIdStr"));

        // These device properties supply the names shown on the page and the title of any report.
        Properties prop = PMUtil.getDeviceInfo(deviceId);

        request.setAttribute("deviceId", deviceId);
        request.setAttribute("deviceName", prop.getProperty("DEVICENAME"));
    	request.setAttribute("displayName", prop.getProperty("DISPLAYNAME"));
    	
        String action = request.getParameter("action");
        // Cancelling selected pending tasks. Each "rowSelection" value is either "taskId" or
        // "taskId:patchId". For example, "15:302" gives taskId 15 and patchId 302, while "15"
        // gives only taskId 15 and leaves patchId null.
        if ( action != null && action.equals("delete") ) {

            String[] taskPatchIDList = request.getParameterValues("rowSelection");
            // One try covers the whole loop, so a bad entry or a failing call stops the remaining
            // entries, and the error is only logged.
            try {
                for ( int i = 0 ; i < taskPatchIDList.length ; i++ ) {
                    String taskIdStr = null;
                    String patchIdStr = null;
                    Long patchId = null;

                    if ( taskPatchIDList[i].indexOf(":") != -1 ) {
                        String[] taskPatchIdStr = taskPatchIDList[i].split(":");
                        taskIdStr = taskPatchIdStr[0].toString();
                        patchIdStr = taskPatchIdStr[1].toString();
                        patchId = new Long(patchIdStr);
                    } else {
                        taskIdStr = taskPatchIDList[i].toString();
                    }

                    Long taskId = new Long(taskIdStr);
                    // The AwaitingCheckIn scheduled job for this task and device is removed first.
                    // The matching audit record is then marked Failed by a helper chosen from the
                    // task type.
                    PMDataHandler.deletePMScheduledJobs(taskId, deviceId, "AwaitingCheckIn");
                    int taskType = PMUtil.getTaskType(taskId);
                    if(taskType == 2 || taskType == 9) {
                      TaskUtil.processScanAuditInfo(taskId,deviceId,"Failed","This Task was in AwaitingCheckIn status. It has been cancelled by the user.");
                      continue;
                    } else if(taskType == 16) {
                	  TaskUtil.processDeviceConfigAuditInfo(taskId, deviceId, "Failed", "This Task was in AwaitingCheckIn status. It has been cancelled by the user.");
                      continue;
                    }
                    else if(taskType == 5 || taskType == 4) {
                        // The patch audit update needs a patch id. An entry without ":" skips it,
                        // even though its scheduled job was already deleted above.
                        if (patchId != null) {
                            PatchTaskUtil.processPatchStatusAuditInfo(taskId,deviceId,patchId,"Failed","This Task was in AwaitingCheckIn status. It has been cancelled by the user.");
                        }
                        continue;
                    }
                    else if(taskType == 12) {
                      // The service-pack id comes from the audit table. It is 0 if that lookup
                      // throws.
                      Integer spId = getSPIDForDeviceTask(taskId,deviceId);
                      TaskUtil.processSPStatusAuditInfo(taskId,deviceId,spId,"Failed","This Task was in AwaitingCheckIn status. It has been cancelled by the user.");
                      continue;
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO,"Error in deleting the pending task : "+e);
            }
        }

        // The query uses the sort column and order exactly as received. The values are flipped
        // only afterwards, for the page's attributes.
        TableNavigatorModel tableModel = getDeviceHistoryTableModel(deviceId, columnName, sortType, select, searchVal);

        request.setAttribute("select", select);
        request.setAttribute("textCriteria", searchVal);

        // The attributes store the opposite of the order just applied, so a request that sends
        // them back toggles the order. With no sort parameters the query sorts COMPLETIONTIME
        // descending, so "ascending" is stored. A received "descending" is stored as "ascending",
        // and the reverse. Any other value is stored unchanged.
        if(columnName == null && sortType == null) {
                    columnName = "COMPLETIONTIME";
                    sortType = "ascending";
        } else {
            if (sortType.equals("descending"))
                    sortType = "ascending";
            else if (sortType.equals("ascending"))
                    sortType = "descending";
        }
            request.setAttribute("colName",columnName );
            request.setAttribute("sortType", sortType );


        //code to not show results if the criteria does not match any records
        if ((tableModel==null || tableModel.getTotalRecordsCount() <1) && ("search".equals(request.getParameter("operation")))) {
            return (mapping.findForward("nosearchresult"));
        }

        // The view name comes from the mapping's parameter string. The page size is a per-user
        // setting for that view.
        String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(), "viewName");
        int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName, request.getRemoteUser());
        logger.log(Level.INFO,"The view name and entry per page : "+viewName+" : "+entryPerPage);
        request.setAttribute("viewName",viewName);
        request.setAttribute("entryPerPage",String.valueOf(entryPerPage));

        // By default the first page is shown. For example, 25 entries per page gives rows 1 to 25.
        // FROM_INDEX replaces both bounds, so TO_INDEX must be sent along with it.
        long startIndex = 1;
        long endIndex = entryPerPage;

        if(request.getParameter("FROM_INDEX") != null) {
            startIndex = new Long(request.getParameter("FROM_INDEX")).longValue();
            endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
        }

        String pageNumber = "1";
        if(request.getParameter("PAGE_NUMBER") != null) {
            pageNumber = request.getParameter("PAGE_NUMBER");
        }

        // Only the on-screen view is limited to a range. Exports and mailed reports are built from
        // the model without this limit.
        if((request.getParameter("export") == null)&&(request.getParameter("emailreport")== null)) {
            tableModel.showRange(startIndex,endIndex);
        }
        request.setAttribute("Page_Number",pageNumber);
        request.setAttribute("systemhistorydata",tableModel);
        try{
           if((request.getParameter("export") != null)||(request.getParameter("emailreport")!= null)) {
                // The layout of each report column. The quoted expressions are JasperReports
                // expressions that read row fields through $F{...}. Action Status and Remarks each
                // show the first non-empty value among the scan, patch and service-pack columns.
                String[][] displayColumns = {
                                {"TASKID","Task ID",null,null,"60"},
                                {"TYPE", "Task Type", null,"com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getTaskTypeConstant(  (new Integer( $F{TYPE}.toString() )).intValue() )","100"},
                                {"COMPLETIONTIME","Completion Time",null,"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{COMPLETIONTIME},\"NA\")",null},
                                {"REPEAT_FREQUENCY", "Repeat Frequency", "Instant",null,"120"},
                                {"SCANSTATUS","Action Status",null ,"com.adventnet.sd.pm.server.jreport.ReportUtil.getNonEmptyData($F{SCANSTATUS},$F{PATCHSTATUS},$F{SPSTATUS})","100"},
                                {"SCANREMARKS", "Remarks", null,"com.adventnet.sd.pm.server.jreport.ReportUtil.getNonEmptyData($F{SCANREMARKS},$F{PATCHREMARKS},$F{SPREMARKS})", null},
                                };

                ReportParams params = new ReportParams();
                // Two graphs are embedded, each requested from the web graph URL for this device.
                // The 340 and 195 entries repeat the width and height sent in the URL.
                String[][] graphParams = {
                                {"Task Type Count Graph",ClientCommonUtil.getPQWebURL(false)+"/graph?name=DeviceHistoryTaskTypeCount&deviceId="+deviceId +"&width=340&height=195","340","195"},
                                {"Task Status Count Graph",ClientCommonUtil.getPQWebURL(false)+"/graph?name=DeviceHistoryTaskStatusCount&deviceId="+deviceId +"&width=340&height=195","340","195"}
                                };
                params.setGraphParams(graphParams);
                params.setFormat(displayColumns);
                params.setTitle("System History Report >>"+prop.getProperty("DISPLAYNAME"));
                params.setReportName("scheduletaskreport");

                // A mailed report takes its format from "reportType". An export takes its format
                // from the value of "export" itself.
                if(request.getParameter("emailreport")!= null)
                    params.setReportType(request.getParameter("reportType"));
                else
                    params.setReportType(request.getParameter("export"));

                JasperPrint jp = ReportUtil.getReport(params,null,tableModel);
                // If both "export" and "emailreport" are present, export wins and no mail is sent.
                if(request.getParameter("export")!= null)
                {
                    request.setAttribute("jasperprint",jp);
                    request.setAttribute("reportType",request.getParameter("export"));
                    return mapping.findForward("export");
                }
                if(request.getParameter("emailreport")!= null)
                {
                    String reportType = request.getParameter("reportType");
                    // The "pdf" default applies only to the mail call and the message. The report
                    // was rendered with whatever "reportType" held.
                    if(reportType== null)
                        reportType = "pdf";
                    MailManager mail = MailManager.getInstance();
                    String toAddress = request.getParameter("To");
                    String emailSubject = request.getParameter("emailSubject");
                    String emailContent = request.getParameter("emailContent");
                    logger.info("Email Content ::"+emailContent);
                    int res = mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType,request.getParameter("reportName"),params.getImageURLs());
                    // A result of 1 from sendMail is treated as success. Any other value produces
                    // the failure message.
                    if(res == 1)
                       request.setAttribute("message", "Report has been sent in "+reportType+" format");
                    else
                       request.setAttribute("message", "There is a problem in sending report");
                    return mapping.findForward("sendemailreport");
                }
           }
        }catch(Exception e){
            logger.log(Level.INFO,"Exception : ",e);
        }
        return mapping.findForward("systemhistory");
    }

   /**
    * Builds the history query for one device. It starts from the base device-history query, ANDs
    * any search filter onto that query's own criteria, and adds exactly one sort column.
    */
   public static SelectQuery getDeviceHistorySelectQuery(Integer deviceId, String columnName, String sortType,String select, String searchVal){
    SelectQuery sq = ClientCommonUtil.getDeviceHistoryAction(deviceId);
    Criteria searchCri = null;

    Criteria crt = sq.getCriteria();

    if ( select != null && searchVal != null ) {
        // A STATUS search matches if the value is found in any of the scan, patch, service-pack or
        // agent status columns, joined with OR.
        if(select.equals("STATUS")){
            Criteria searchCri1 = PMUtil.getSearchCriteria(sq, "SCANSTATUS", searchVal);
            Criteria searchCri2 = PMUtil.getSearchCriteria(sq, "PATCHSTATUS", searchVal);
            Criteria searchCri3 = PMUtil.getSearchCriteria(sq, "SPSTATUS", searchVal);
            Criteria searchCri4 = PMUtil.getSearchCriteria(sq, "AGENTSTATUS", searchVal);

            // Only the exact value "*completed*" (any case) widens the match. Patch and
            // service-pack rows whose status is Installed, UnInstalled or AIP Synched are then
            // also counted as completed.
            if ( searchVal.equalsIgnoreCase("*completed*") ) {
                searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "PATCHSTATUS", "Installed"));
                searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "PATCHSTATUS", "UnInstalled"));
                searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "PATCHSTATUS", "AIP Synched"));

                searchCri3 = searchCri3.or(PMUtil.getSearchCriteria(sq, "SPSTATUS", "Installed"));
                searchCri3 = searchCri3.or(PMUtil.getSearchCriteria(sq, "SPSTATUS", "UnInstalled"));
                searchCri3 = searchCri3.or(PMUtil.getSearchCriteria(sq, "SPSTATUS", "AIP Synched"));
            }

            searchCri = searchCri1.or(searchCri2).or(searchCri3).or(searchCri4);
            crt = crt.and(searchCri);
        }else{
            // Any other field is filtered as a single column. A null criteria from
            // getSearchCriteria leaves the base filter unchanged.
            searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
            if(searchCri != null) {
                crt = crt.and(searchCri);
            }
        }
    }
    sq.setCriteria(crt);

    SortColumn sortCol = null;
    // When no column is given, any sortType passed in is overridden. The list is then sorted by
    // completion time, latest first.
    if ( columnName == null ) {
            sortType = "descending";
            columnName = "COMPLETIONTIME";
    }

     SortColumn sortColumn = PMUtil.getSortColumn(sq, columnName, sortType);
     sq.addSortColumn(sortColumn);
    return sq;

   }

    /**
     * Runs the query from getDeviceHistorySelectQuery through the table custom-view manager and
     * returns its navigator model. It returns null if that fails. Callers must handle null, and
     * execute checks for it only on searches.
     */
    public static TableNavigatorModel getDeviceHistoryTableModel(Integer deviceId, String columnName, String sortType,String select, String searchVal){

          SelectQuery sq = getDeviceHistorySelectQuery( deviceId,  columnName, sortType, select, searchVal);

          try{
                CustomViewManager manager = PMUtil.getCVManagerForTable();

                CustomViewRequest cvReq = new CustomViewRequest(sq);
                ViewData vData = manager.getData(cvReq);
                TableNavigatorModel tableModel = (TableNavigatorModel) vData.getModel();
                return tableModel;
           }catch(Exception ex){
               logger.log(Level.INFO,"Exception : ",ex);
               return null;
           }
    }

    /**
     * Collects PATCHID from every DevicePatchStatusAuditInfo row that matches both the task and
     * the device. Rows that were already added stay in the list if a later step throws, and the
     * list is empty if the query fails.
     */
    private static ArrayList getPatchListForDeviceTask(Long taskId,Integer deviceId)
    {
       ArrayList patchIdList =  new ArrayList();
       try {
              SelectQuery sq = new SelectQueryImpl(new Table("DevicePatchStatusAuditInfo"));
              Criteria crt1 = new Criteria(new Column("DevicePatchStatusAuditInfo","TASKID"), taskId,0);
              Criteria crt2 = new Criteria(new Column("DevicePatchStatusAuditInfo","DEVICEID"),deviceId,0);
              Criteria crt = crt1.and(crt2);
              sq.setCriteria(crt);
              Column col1 = new Column("DevicePatchStatusAuditInfo","PATCHID");
              Column col2 = new Column("DevicePatchStatusAuditInfo","TASKID");
              Column col3 = new Column("DevicePatchStatusAuditInfo","DEVICEID");
              sq.addSelectColumn(col1);
              sq.addSelectColumn(col2);
              sq.addSelectColumn(col3);
              Persistence perAPI = PMUtil.getPersistenceAPI();
              DataObject data = perAPI.get(sq);
              Iterator iterator = data.getRows("DevicePatchStatusAuditInfo");

              while ( iterator.hasNext() )
              {
                    Row row = (Row)iterator.next();
                    patchIdList.add(row.get("PATCHID"));
              }
        } catch(Exception e) {
             logger.log(Level.INFO," Exception ::: " + e);
        }
        return patchIdList;
    }

    /**
     * Returns SERVICEPACKID from the first DeviceSPStatusAuditInfo row that matches both the task
     * and the device. It stays 0 if any step of the lookup throws, and that 0 is then passed on to
     * the service-pack audit update.
     */
    private static Integer getSPIDForDeviceTask(Long taskId,Integer deviceId)
    {
       Integer spId =  new Integer(0);
       try {
              SelectQuery sq = new SelectQueryImpl(new Table("DeviceSPStatusAuditInfo"));
              Criteria crt1 = new Criteria(new Column("DeviceSPStatusAuditInfo","TASKID"), taskId,0);
              Criteria crt2 = new Criteria(new Column("DeviceSPStatusAuditInfo","DEVICEID"),deviceId,0);
              Criteria crt = crt1.and(crt2);
              sq.setCriteria(crt);
              Column col1 = new Column("DeviceSPStatusAuditInfo","SERVICEPACKID");
              Column col2 = new Column("DeviceSPStatusAuditInfo","TASKID");
              Column col3 = new Column("DeviceSPStatusAuditInfo","DEVICEID");
              sq.addSelectColumn(col1);
              sq.addSelectColumn(col2);
              sq.addSelectColumn(col3);
              Persistence perAPI = PMUtil.getPersistenceAPI();
              DataObject dobj = perAPI.get(sq);
              Row row = dobj.getFirstRow("DeviceSPStatusAuditInfo");
              spId = (Integer)row.get("SERVICEPACKID");
        } catch(Exception e) {
             logger.log(Level.INFO," Exception ::: " + e);
        }
        return spId;
    }
}
