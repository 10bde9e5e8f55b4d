/*
 * Struts action that builds the paged systems list page, or a JasperReports export or email of
 * that list. It first chooses which devices to show: device ids from a task's audit rows, a
 * comma-separated id list for scan results, or a device group, falling back to the first user-type
 * group. It then builds one select query with optional search and sort, loads it into a table
 * model, and rebuilds the model with an extra GROUPS column. It also stores lists of running,
 * scheduled and history devices as request attributes. The steps share state only through request
 * attributes and the table model passed from step to step.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.util.MailManager;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;
import com.adventnet.sd.pm.webclient.common.ext.PMDefaultTableNavigatorModel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class implements an action that returns the system list.
 */
public class SystemListAction extends Action {

    /**
     * Shared by all requests; helper lookups log failures here at INFO and carry on, so one failed
     * lookup does not stop the page from rendering.
     */
    private static Logger logger =
        Logger.getLogger(SystemListAction.class.getName());

    /**
     * Forwards to one of "nocustomgroup", "success", "export", "sendemailreport", "nosearchresult"
     * or "nosystems", depending on the device source, the row count and the export or email
     * parameters.
     */
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) {
        
        // Any of these parameters may be absent; a missing groupname is resolved further down,
        // before the query is built.
        String groupName = request.getParameter("groupname");
        String resultViewDeviceIds = request.getParameter("resultViewDeviceIds");
        String resultViewTaskId = request.getParameter("resultViewTaskId");
        String taskType = request.getParameter("taskType");
        // Default title; it is replaced later by a group-based title, the heading or reportTitle
        // whenever at least one row is found.
        String title = "All Systems";
        
        // taskType is compared as text, so "2", "1" and "13" each set both the heading attribute
        // and the title, and any other value sets neither; once rows exist the heading attribute
        // overrides the computed title.
        if(taskType!=null &&taskType.equals(String.valueOf(2))){
            request.setAttribute("heading", "Scan Result");
            title = "Scan Result";
        }
        else if(taskType!=null &&taskType.equals(String.valueOf(1))){
            request.setAttribute("heading", "Add System Result");
            title = "Add System Result";
        }
        else if(taskType!=null &&taskType.equals(String.valueOf(13))){
            request.setAttribute("heading", "Add&Scan System Result");
            title = "Add&Scan System Result";
        }
        
        // Passed through to the view unchanged.
        if(request.getParameter("patchesSelected")!=null)
        {    request.setAttribute("patchesSelected",request.getParameter("patchesSelected"));
              }
        ArrayList integerDeviceIds = null;
        // The comma list is used only for taskType "2"; for example "12,15" becomes [12, 15]. A
        // token that is not a whole number throws NumberFormatException out of this method.
        if(resultViewDeviceIds!=null && !resultViewDeviceIds.equals("") && taskType!=null && taskType.equals(String.valueOf(2))){
        	integerDeviceIds = convertAsIntegerList(resultViewDeviceIds, ",");
        }
        // The task's audit device ids replace the comma list only when the lookup returns a
        // non-empty list; an empty or null result keeps whatever list was built above.
        if(resultViewTaskId!=null && !resultViewTaskId.equals("")){
        	Long taskId = new Long(resultViewTaskId);
        	ArrayList dev = getAddedDeviceIds(taskId);
                if(dev!=null && !dev.isEmpty())
                 {integerDeviceIds = dev;}
            }
        
        // The group is resolved even when a device id list was found, so with no user-type group
        // at all the request ends at "nocustomgroup" before any query runs.
        if (groupName==null) {
            groupName = getFirstGroupName();
            if(groupName == null) {
                request.setAttribute("groupname", groupName);
                return mapping.findForward("nocustomgroup");
            }
        }
        String columnName = request.getParameter("colName");
        String sortType = request.getParameter("sortType");
        String select = null, searchVal = null;
        // For any search field other than LastScanned and ScanStatus the text is wrapped in
        // asterisks, for example "web" becomes "*web*"; the wrapped value is what goes to the
        // query and back to the page as textCriteria.
        if(request.getParameter("operation")!=null && request.getParameter("operation").equals("search")) {
           select =  request.getParameter("select");
           searchVal = request.getParameter("textCriteria");
           if(select!=null && !select.equals("LastScanned") && !select.equals("ScanStatus")){
           searchVal = searchVal.concat("*");
           String temp = "*";
           searchVal = temp.concat(searchVal);	
           }
           request.setAttribute("result", "Search Result");
        }

        TableNavigatorModel tableModel = null;
        
        SelectQuery sq1 = null;
        
        // A device id list takes precedence, and the group name is then left out of the query
        // entirely; the group name is still stored for the page.
        if(integerDeviceIds!=null)
        {	sq1 = getSystemListSelectQuery(integerDeviceIds, columnName, sortType, select, searchVal);
        	tableModel = ClientCommonUtil.getTableModel(sq1);
        }
        else
        {	sq1 = getSystemListSelectQuery(groupName, columnName, sortType, select, searchVal);
        	tableModel = ClientCommonUtil.getTableModel(sq1);
        }
        request.setAttribute("groupname", groupName);
        
        request.setAttribute("select", select);
        request.setAttribute("textCriteria", searchVal);

        // The sort type stored for the page is the opposite of the one just used, so a request
        // that sends it back sorts the same column the other way; with neither parameter the page
        // is told SystemName descending.
        if(columnName==null && sortType ==null) {
            columnName = "SystemName";
            sortType = "descending";
        } else if(sortType.equals("descending")) {
            sortType = "ascending";
        } else if(sortType.equals("ascending")) {
            sortType = "descending";
        }
        request.setAttribute("colName", columnName);
        request.setAttribute("sortType", sortType);

        // At least one matching record is required; otherwise a search leads to "nosearchresult"
        // and a plain listing to "nosystems".
        if(tableModel!=null && 
           tableModel.getTotalRecordsCount()>=1) { // At least one record exist

            // The view name comes from the action mapping's parameter and selects the per-user
            // page size.
            String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(),"viewName");
            int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName, request.getRemoteUser());
            logger.log(Level.INFO, "The view name and entry per page : " + viewName + " : " + entryPerPage);
            request.setAttribute("viewName", viewName);
            request.setAttribute("entryPerPage", String.valueOf(entryPerPage) );
            // Defaults to rows 1 through entryPerPage; when FROM_INDEX is sent, TO_INDEX must be
            // sent too, and both must parse as whole numbers.
            long startIndex = 1, endIndex = entryPerPage;
            if(request.getParameter("FROM_INDEX")!=null) {
                startIndex = new Long(request.getParameter("FROM_INDEX")).longValue();
                endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
            }
            String pageNumber = "1";
            if(request.getParameter("PAGE_NUMBER")!=null) {
                pageNumber = request.getParameter("PAGE_NUMBER");
            }
            // For export or email every record is copied into the rebuilt model, not just the
            // current page, so the report covers the full list.
            boolean isReportGeneration = false;
            if(request.getParameter("export")!=null || request.getParameter("emailreport")!=null) {
                isReportGeneration = true;
            }
            // The returned model is a new object holding a GROUPS column, so the range is set
            // again on it before it is stored as userdata.
            tableModel = addGroupsInTableModel(tableModel, startIndex, endIndex, isReportGeneration);
            tableModel.showRange(startIndex, endIndex);
            request.setAttribute("Page_Number", pageNumber);
            request.setAttribute("userdata",tableModel);
            // Running devices come from the whole scan-info table and are not limited to the
            // listed rows; scheduled and history status are checked with one query for each row of
            // the current model.
            ArrayList runningDeviceIdList = getDeviceIdList("Running");
            request.setAttribute("runningDeviceIdList", runningDeviceIdList);
            ArrayList scheduledDeviceIdList = getDeviceListOfScheduled(tableModel);
            request.setAttribute("scheduledDeviceIdList", scheduledDeviceIdList);
            ArrayList historyDeviceIdList = getDeviceListOfHistory(tableModel);
            request.setAttribute("historyDeviceIdList", historyDeviceIdList);
            
            // For example, group "Servers" with a search gives "All Servers Systems >> Search
            // Result", while the "All Systems" group gives just "All Systems". The heading and
            // then reportTitle, when present, override this title.
            if(groupName!=null && !groupName.equals("All Systems")){
                title = (String) request.getAttribute("result") == null ?
                        "All "+ groupName +" Systems" :
                        "All "+ groupName +" Systems >> Search Result";
            }else{
                title = (String) request.getAttribute("result") == null ?
                                groupName :
                                groupName + " >> Search Result";        
            }
            
            if(request.getAttribute("heading")!=null){
                title = (String)request.getAttribute("heading");
            }
            
            
            if(request.getParameter("reportTitle")!=null) {
                title = request.getParameter("reportTitle");
            }
            //For making a report
            try {
                // Each entry of displayColumns names a model column and its report header, plus
                // optional values handed to ReportParams. The Jasper expressions show STATUS only
                // when MODE is "Agent", print "Not Scanned" for a missing scan time, and append
                // the service pack short name to the operating system.
                if(request.getParameter("export")!=null || request.getParameter("emailreport")!=null) {
                    ReportParams params = new ReportParams();
                    String[][] displayColumns = {
                    		{"DisplayName", "Display Name", null,null , "180" },
                    		{"IPADDRESS", "IP Address", null,null , null },
                    		{"MODE", "Mode", null,null , "60" },
                    		{"STATUS", "Agent Status", null,"(($F{MODE}.equals(\"Agent\"))?$F{STATUS}:\"\")", "60" },
                    		{"LastScanned", "Last Scanned", "Not Scanned","com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{LastScanned},\"Not Scanned\")", null },
                    		{"OperatingSystem", "Operating System", null,"$F{OperatingSystem}+\" \"+($F{SHORTNAME}==null?\"\":$F{SHORTNAME})", null },
                    		{"VERSION", "Version", null,null , "80" },
                    		{"GROUPS", "Groups", null,null , null }
                    		};
                    params.setFormat(displayColumns);
                    params.setTitle(title);
                    params.setReportName("allsystemsreport");
                    // An emailed report takes its type from reportType, while an export uses the
                    // value of the export parameter itself.
                    if(request.getParameter("emailreport")!=null) {
                        params.setReportType(request.getParameter("reportType"));    
                    } else {
                        params.setReportType(request.getParameter("export"));
                    }
                    // Setting the page length to the total count makes the report read every row
                    // instead of only the visible range.
                    tableModel.setPageLength(tableModel.getTotalRecordsCount());
                    // Convert the fields to strings for the report
                    TableModel tm = ReportUtil.convertFieldsToStringDataTypes(tableModel);
                    JasperPrint jp = ReportUtil.getReport(params, null, tm);
                    if(request.getParameter("export")!=null) {
                        request.setAttribute("jasperprint", jp);
                        request.setAttribute("reportType", ( request.getParameter("export") ) );
                        return mapping.findForward("export");
                    } else if(request.getParameter("emailreport")!=null) {
                        String reportType = request.getParameter("reportType");
                        // With no reportType given, the email attachment is described as pdf.
                        if(reportType==null) {
                            reportType = "pdf";
                        }
                        MailManager mail = MailManager.getInstance();
                        String toAddress = request.getParameter("To");
                        String emailSubject = request.getParameter("emailSubject");
                        String emailContent = request.getParameter("emailContent");
                        logger.info("Email Content ::"+emailContent);
                        // A return of 1 produces the success message, and any other value the
                        // failure message.
                        int res = mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType, request.getParameter("reportName"));
                        if(res==1)
                            request.setAttribute("message","Report has been sent in "+reportType+" format");
                        else
                            request.setAttribute("message","There is a problem in sending report");
                        return mapping.findForward("sendemailreport");
                    }
                }
            } catch (Exception ee) {ee.printStackTrace(); logger.info("Exception in report generation" + ee);}
            
            // Also reached when report generation throws, because the catch above only logs the
            // exception.
            return mapping.findForward("success");
        } else {
        	if("search".equals(request.getParameter("operation")))
        		return mapping.findForward("nosearchresult");
        	return mapping.findForward("nosystems");
        }
    }

    /**
     * Builds the group-filtered form of the query by passing a null device list.
     */
    public static SelectQuery getSystemListSelectQuery(String groupName, String columnName, String sortType, String select, String searchVal) { 
        return getSystemListSelectQuery(groupName, null, columnName, sortType, select, searchVal); 
    }

    /**
     * Builds the device-id form of the query by passing a null group name.
     */
    public static SelectQuery getSystemListSelectQuery(ArrayList resultViewDeviceIds, String columnName, String sortType, String select, String searchVal) { 
        return getSystemListSelectQuery(null, resultViewDeviceIds, columnName, sortType, select, searchVal);
    }

    /**
     * When both groupName and resultViewDeviceIds are null, only the search criterion filters the
     * rows, and that criterion is null when there is no search.
     */
    public static SelectQuery getSystemListSelectQuery(String groupName, ArrayList resultViewDeviceIds, String columnName, String sortType, String select, String searchVal) { 
        SelectQuery sq =
            new SelectQueryImpl(new Table("DeviceInfo"));
        // Product, scan info, service pack, user comment and language are always joined; the two
        // group tables are joined only when filtering by group name.
        Join join1 = new Join("DeviceInfo", "Product", new String [] {"OSID"}, new String[] {"PRODUCTID"}, 2);
        Join join2 = new Join("DeviceInfo", "DeviceToScanInfo", new String[] {"DEVICEID"}, new String[] {"DEVICEID"}, 1);
        sq.addJoin(join1); sq.addJoin(join2);
        if(groupName!=null) {
           Join join3 = new Join("DeviceInfo", "DeviceToGroup", new String[] {"DEVICEID"}, new String[] {"DEVICEID"}, 2);
           Join join4 = new Join("DeviceToGroup", "DeviceGroup", new String[] {"GROUPID"}, new String[] {"GROUPID"}, 2);
           sq.addJoin(join3); sq.addJoin(join4); 
        }
        Join join5 = new Join("DeviceInfo", "MSServicePack", new String[] {"OSSERVICEPACK"}, new String[] {"NAME"}, 1);
        sq.addJoin(join5); 
     // Get the User Comment
         Join join6 = new Join("DeviceInfo", "SystemUserComment", new String[] {"DEVICEID"}, new String[] {"DEVICEID"}, 1);
         sq.addJoin(join6); 
         Join join7 = new Join("DeviceInfo", "OSLanguage", new String []{"LANGUAGEID"}, new String[] {"LANGUAGEID"}, 2);
         sq.addJoin(join7);

        Column col1 = new Column("DeviceInfo", "DEVICEID", "DEVICEID");
        Column col2 = new Column("DeviceInfo", "NAME", "SystemName");
        Column col3 = new Column("DeviceInfo", "DISPLAYNAME", "DisplayName");
        Column col4 = new Column("DeviceInfo", "IPADDRESS");
        Column col5 = new Column("DeviceInfo", "TYPE");
        Column col6 = new Column("DeviceInfo", "MODE");
        // The latest scan time is taken as an aggregate and named LastScanned; together with the
        // grouping on DEVICEID below, this yields one row per device even when it has many scan
        // rows.
        Column col7 = new Column("DeviceToScanInfo", "SCANTIME").maximum();
        col7.setColumnName("LastScanned");
        col7.setColumnAlias("LastScanned");
        Column col8 = new Column("Product", "NAME", "OperatingSystem");
        Column col9 = new Column("Product", "VERSION");
        Column col10 = new Column("DeviceInfo", "OSSERVICEPACK");
        Column col11 = new Column("MSServicePack", "SHORTNAME");
        Column col12 = new Column("DeviceInfo", "STATUS");
        Column col13 = new Column("DeviceInfo", "VERSION","AGENTVERSION");
        Column col14 = new Column("SystemUserComment","USERCOMMENT", "USERCOMMENT");
        Column col15 = new Column("OSLanguage", "DESCRIPTION", "LANGUAGENAME");

        // DEVICEID is added first, and getDeviceListOfScheduled and getDeviceListOfHistory read
        // the device id from column 0, so this order must stay.
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col3);
        sq.addSelectColumn(col2);
        sq.addSelectColumn(col4);
        sq.addSelectColumn(col5);
        sq.addSelectColumn(col6);
        sq.addSelectColumn(col7);
        sq.addSelectColumn(col8);
        sq.addSelectColumn(col9);
        sq.addSelectColumn(col10);
        sq.addSelectColumn(col11);
        sq.addSelectColumn(col12);
        sq.addSelectColumn(col13);
        sq.addSelectColumn(col14); sq.addSelectColumn(col15);
        Criteria searchCri = null;
        Criteria crt= null;

        // The group branch always restricts by group name and adds the search criterion with AND
        // when both search values are present.
        if(groupName!=null) {
           crt = new Criteria(new Column("DeviceGroup", "GROUPNAME"), groupName, 0);
            if(select != null && searchVal != null) {
				// LastScanned compares scan time directly with the search text. ScanStatus accepts
				// "scanned" or "notscanned" in any letter case; any other ScanStatus text leaves
				// searchCri null.
				if(select.equals("LastScanned")) {
					searchCri = new Criteria(new Column("DeviceToScanInfo","SCANTIME"),searchVal,0);
				}
				else if(select.equals("ScanStatus"))
				{
					if(searchVal.toLowerCase().equals("scanned"))
						searchCri = new Criteria(new Column("DeviceToScanInfo","SCANTIME"),null,1);
					else if(searchVal.toLowerCase().equals("notscanned"))
					{
                        // The DeviceToPatch join is added only for the "notscanned" case, since
                        // only that criterion refers to DeviceToPatch.
                        Join joinA = new Join("DeviceInfo", "DeviceToPatch", new String[] {"DEVICEID"}, new String[] {"DEVICEID"}, 1); 
					    sq.addJoin(joinA);
						searchCri = new Criteria(new Column("DeviceToPatch","DEVICEID"),null,0);
					}
				}
				else
					searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
                crt = crt.and(searchCri);
            }
			sq.setCriteria(crt);
        }
        else if(resultViewDeviceIds!=null)
        {	for(int i=0; i<resultViewDeviceIds.size(); i++)
		{	Integer devId = (Integer)resultViewDeviceIds.get(i);
			if(i==0)
				crt = new Criteria(new Column("DeviceInfo", "DEVICEID"), devId, 0);
			else
			{	
				Criteria nextCrt = new Criteria(new Column("DeviceInfo", "DEVICEID"), devId, 0);
                crt = crt.or(nextCrt);
			}
		}
            if(select != null && searchVal != null) 
            {
		// getSearchCriteria runs for every field, and its result is then replaced for LastScanned;
		// unlike the group branch, ScanStatus gets no special handling here.
		searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
				if(select.equals("LastScanned"))
					searchCri = new Criteria(new Column("DeviceToScanInfo","SCANTIME"),searchVal,0);
                crt = crt.and(searchCri);
            }
			sq.setCriteria(crt);
        }
        else
        {
			// With no search, searchCri stays null and is set as the criteria, so every device is
			// selected.
			if(select != null && searchVal != null) {
				searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
				if(select.equals("LastScanned"))
					searchCri = new Criteria(new Column("DeviceToScanInfo","SCANTIME"),searchVal,0);
			}
			sq.setCriteria(searchCri);
		}



        // Grouping on DEVICEID is what the maximum scan-time aggregate above depends on.
        Column grpCol = new Column("DeviceInfo","DEVICEID");
        sq.addGroupByColumn(grpCol);

        SortColumn sortCol = null;
        // With no column requested the list sorts on SystemName; otherwise PMUtil maps the
        // requested column name and sort type to a sort column.
        if(columnName==null) {
            sortCol = new SortColumn(col2, true);
            sq.addSortColumn(sortCol);
        } else {
            SortColumn sortColumn = PMUtil.getSortColumn(sq, columnName, sortType);
            sq.addSortColumn(sortColumn);
        }
        return sq;
    }

    /**
     * Returns the distinct device ids whose scan status equals the argument, or the ids read so
     * far if the query fails. The connection and DataSet are closed in finally whether or not the
     * query succeeded.
     */
    private ArrayList getDeviceIdList(String scanStatus) {
        ArrayList list = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("DeviceToScanInfo"));
        Column col1 = new Column("DeviceToScanInfo", "DEVICEID");
        sq.addSelectColumn(col1.distinct());
        Criteria crt = new Criteria(new Column("DeviceToScanInfo", "SCANSTATUS"),
                                    scanStatus, 0);
        sq.setCriteria(crt);

        Connection con = null;
        DataSet ds = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            ds = relAPI.executeQuery(sq, con);
            while(ds.next()) {
                Integer deviceId = new Integer(ds.getInt(1));
                list.add(deviceId);
            }
        } catch(Exception ex) {
            logger.log(Level.INFO, "Exception : ", ex);
        } finally {
            try {
                if(con!=null) {
                    con.close();
                }
                if(ds!=null) {
                    ds.close();
                }
            } catch(Exception e) {
                logger.log(Level.INFO, "Exception : ", e);
            }
        }
        logger.log(Level.INFO, "The Running Status Device List : " + list);
        return list;
    }

    /**
     * Adds a device when its scheduled-task query returns a non-empty DataObject; a failed query
     * skips that device. The value in column 0 of each row must parse as an integer.
     */
    private ArrayList getDeviceListOfScheduled(TableModel tableModel) {
        int rowCount = tableModel.getRowCount();
        int deviceIdColIndex = 0;
        ArrayList schDeviceIdList = new ArrayList();
        Persistence perAPI = PMUtil.getPersistenceAPI();
        for(int i=0; i<rowCount; i++) {
            Integer deviceId = new Integer(tableModel.getValueAt(i, deviceIdColIndex).toString());
            SelectQuery sq = ClientCommonUtil.getDeviceScheduledTaskSQ(deviceId);
            try {
                DataObject dobj = perAPI.get(sq);
                if(!dobj.isEmpty()) {
                    schDeviceIdList.add(deviceId);
                }
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception : ", ex);
            }
        }
        return schDeviceIdList;
    }
    
    /**
     * Same per-row pattern as the scheduled check, using the device history query instead.
     */
    private ArrayList getDeviceListOfHistory(TableModel tableModel) {
        int rowCount = tableModel.getRowCount();
        int deviceIdColIndex = 0; ArrayList hisDeviceIdList = new ArrayList();
        Persistence perAPI = PMUtil.getPersistenceAPI();
        for(int i=0; i<rowCount; i++) {
            Integer deviceId = new Integer(tableModel.getValueAt(i, deviceIdColIndex).toString());
            SelectQuery sq = ClientCommonUtil.getDeviceHistoryAction(deviceId);
            try {
                DataObject dobj = perAPI.get(sq);
                if(!dobj.isEmpty()) {
                    hisDeviceIdList.add(deviceId);
                }
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception : ", ex);
            }
        }
        return hisDeviceIdList;
    }

    /**
     * Returns the alphabetically first group whose GROUPTYPE is "USER", or null when there is none
     * or the query fails; a null result makes execute forward to "nocustomgroup".
     */
    private String getFirstGroupName() {
        String gname = null;
        SelectQuery sq = new SelectQueryImpl(new Table("DeviceGroup"));
        Column col1 = new Column("DeviceGroup", "GROUPNAME");
        Column col2 = new Column("DeviceGroup", "GROUPID");
        Column col3 = new Column("DeviceGroup", "GROUPTYPE");
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        sq.addSelectColumn(col3);
        Criteria cri = new Criteria(col3, "USER", 0);
        sq.setCriteria(cri);
        sq.addSortColumn(new SortColumn(col1, true));
        try {
            DataObject dobj = DataAccess.get(sq);
            Iterator it = dobj.getRows("DeviceGroup");
            if(it.hasNext()) {
                Row row = (Row) it.next();
                gname = row.get("GROUPNAME").toString();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return gname;
    }
    
    
    /**
     * Maps a task id to device ids by matching the audit row's DEVICENAME to the device's NAME. It
     * returns an empty list when no rows match and null when the query throws; execute keeps its
     * previous list in both cases.
     */
    public static ArrayList getAddedDeviceIds(Long taskId)
    {	Criteria crt= null;
        
         SelectQuery sq = new SelectQueryImpl(new Table("DeviceAuditInfo"));
         Join join1 = new Join("DeviceAuditInfo", "DeviceInfo", new String [] {"DEVICENAME"}, new String[] {"NAME"}, 2);
         sq.addJoin(join1);
         Column col1 = new Column("DeviceInfo","DEVICEID");
         sq.addSelectColumn(col1);
         crt = new Criteria(new Column("DeviceAuditInfo","TASKID"),taskId, 0);
         sq.setCriteria(crt);
         
         try {
    		DataObject dObj =DataAccess.get(sq);
    		java.util.Iterator it = dObj.getRows("DeviceInfo");
    		ArrayList devIds = new ArrayList();
    		Row t1;
    		 Integer dev;
    		while(it.hasNext()){
    		  t1 = (Row) it.next();
    		  dev = (Integer) t1.get("DEVICEID");
    		  devIds.add(dev);
    		}
    		return devIds;
    		}catch(Exception e) { 
    		   logger.log(Level.INFO, "Exception : ", e);
       		   return null;
                }

    
    }
    
    /**
     * StringTokenizer skips empty tokens, so "3,,7" gives [3, 7], but a token with spaces or
     * letters, such as " 7", throws NumberFormatException.
     */
    private ArrayList convertAsIntegerList(String str, String delim) {
    	StringTokenizer stt = new StringTokenizer(str, delim);
    	ArrayList list = new ArrayList();
    	while(stt.hasMoreTokens()) {
    		list.add(new Integer(stt.nextToken()));
    	}
    	return list;
    }
    
    /**
     * Copies every column of the source model into a new model and appends GROUPS with one group
     * lookup per row. The DEVICEID column is found by name and defaults to index 0. For reports
     * the row count is the total record count, and for pages it is the row count of the range just
     * shown.
     */
    private TableNavigatorModel addGroupsInTableModel(TableNavigatorModel tableModel, long startIndex, long endIndex, boolean isReportGeneration) {
        int deviceIdIndex = 0;
        Vector cols = new Vector();
        Vector rows = new Vector();
        long totalCount = tableModel.getTotalRecordsCount();
        int colCount = tableModel.getColumnCount();
        int rowCount = 0;
        if(isReportGeneration) {
            rowCount = (int)tableModel.getTotalRecordsCount();
        } else {
            tableModel.showRange(startIndex, endIndex);
            rowCount = tableModel.getRowCount();
        }
        for(int i=0; i<colCount; i++) {
            Object colName = tableModel.getColumnName(i);
            cols.add(colName);
            if(colName.equals("DEVICEID")) {
                deviceIdIndex = i;
            }
        }
        cols.add("GROUPS");

        for(int row=0; row<rowCount; row++) {
            Vector dataVec = new Vector();
            Integer deviceId = null;
            for(int col=0; col<colCount; col++) {
                if(col==deviceIdIndex) {
                    deviceId = new Integer(tableModel.getValueAt(row, col).toString());
                }
                Object value = tableModel.getValueAt(row, col);
                dataVec.add(value);
            }
            String groups = getGroupsForDevice(deviceId);
            dataVec.add(groups);
            rows.add(dataVec);
        }
        PMDefaultTableNavigatorModel tm = new PMDefaultTableNavigatorModel(rows, cols);
        // The new model holds only the copied rows, so the original total is carried over to keep
        // the page count based on all records.
        tm.setTotalRecordsCount(totalCount);
        return tm;
    }

    /**
     * Lists the names of the device's groups, also filtered by a criterion comparing GROUPID with
     * 6. Names are joined as " name," pieces with the last comma removed, so A and B give " A, B".
     * A device with no rows, or a failed query, gets "-".
     */
    private String getGroupsForDevice(Integer deviceId) {
        SelectQuery sq = new SelectQueryImpl(new Table("DeviceToGroup"));
        Join join1 = new Join("DeviceToGroup", "DeviceGroup", new String [] {"GROUPID"}, new String[] {"GROUPID"}, 2);
        sq.addJoin(join1);
        Column col1 = new Column("DeviceToGroup","DEVICEID");
        Column col2 = new Column("DeviceGroup","GROUPID");
        Column col3 = new Column("DeviceGroup","GROUPNAME");
        sq.addSelectColumn(col1);sq.addSelectColumn(col2);sq.addSelectColumn(col3);
        Criteria crt= new Criteria(col1,deviceId,0);
        Criteria crt1= new Criteria(col2,new Integer(6),5);
        crt=crt.and(crt1);
        sq.setCriteria(crt);
        String groupName="";
        try {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            DataObject dobj = perAPI.get(sq);
            if(!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("DeviceGroup");
                while (itr.hasNext()){
                    Row row = (Row)itr.next();
                    groupName = groupName + " " + row.get("GROUPNAME").toString() + ",";
                }
                groupName = groupName.substring(0,groupName.length()-1);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception while fetching the groups for a deviceid ", ex);
        }
        if(groupName.equals("")){
            groupName="-";
        }
        return groupName;
    }
   
}
