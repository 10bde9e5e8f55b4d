/*
 * Serves a Struts request for a per-system patch vulnerability report. execute picks the devices
 * to include from group names, selected group IDs or the full system list, then asks
 * getVulnerabilityTableModel for one row per device. That method loads device, OS product and
 * service-pack data in one DataAccess call. It adds per-device patch counts, the last scan time
 * and a health label computed from security patch counts, filters by health in memory and sorts
 * the rows through getSortedList. execute then applies paging, flips the sort direction for the
 * next request, and either forwards to a view or builds a Jasper report for export or email.
 */
package com.adventnet.sd.pm.webclient.reports.action;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.util.MailManager;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.ScanUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no fields besides the static logger; every per-request value lives in locals and request
 * attributes.
 */
public class AgentPatchReportAction extends Action {

  private static Logger logger =Logger.getLogger(AgentPatchReportAction.class.getName());

  public ActionForward execute(ActionMapping mapping,  ActionForm form,
  HttpServletRequest request, HttpServletResponse response)
  throws IOException, ServletException 
  {
    try
		{
		  String select = null;
      String searchVal = null;
      String type = request.getParameter("type");
      String groupName= request.getParameter("groupName");
      String[] groupIds = request.getParameterValues("rowSelection");
      String [] deviceIds=null;
      // A non-blank comma-separated groupName takes precedence: its names are resolved to IDs,
      // replacing any rowSelection values.
      if(groupName!=null && !groupName.trim().equals("")){
        String[] groupNamesArr = (String [])(ClientCommonUtil.convertAsStringList(groupName, ",")).toArray(new String[0]);
        groupIds= PMUtil.getGroupIDs(groupNamesArr);
      }
      // With groups chosen, only their member devices are reported and the group names go to the
      // view; otherwise every system from getSystemList is included.
      if(groupIds!=null){
        String[] groupNamesArr= PMUtil.getGroupNames(groupIds);
        ArrayList systemGroupIds=ClientCommonUtil.convertAsIntegerList(groupIds);
        ArrayList deviceIdList= PMUtil.getDeviceListFromGroups(systemGroupIds);
        Object []tempObj=deviceIdList.toArray();
        deviceIds=ClientCommonUtil.convertAsStringArray(tempObj);
        request.setAttribute("groupNamesArr",groupNamesArr);
      }else{
        ArrayList deviceIdList= ClientCommonUtil.getSystemList();
        Object []tempObj=deviceIdList.toArray();
        deviceIds=ClientCommonUtil.convertAsStringArray(tempObj);
      }
		  //Search 
		  if(request.getParameter("operation")!=null && request.getParameter("operation").equals("search"))
		  {
        // Search is active only for operation=search; the text is wrapped in asterisks, e.g. abc
        // becomes *abc*, which is the form PMUtil.getSearchCriteria receives and the Health filter
        // in getVulnerabilityTableModel compares against.
        select = request.getParameter("select");
				searchVal = request.getParameter("textCriteria");
				searchVal = "*"+searchVal+"*";
				request.setAttribute("result","Search Result");				 				
		  }
      //Sort
			String columnName = request.getParameter("colName");
			String sortType = request.getParameter("sortType");
      String stime=request.getParameter("scantime");
			Long scanTime=null;
			// A non-numeric scantime throws here, and the outer catch then forwards to failure.
			if(stime!=null){
				scanTime=new Long(Long.parseLong(stime));
				request.setAttribute("scanTime", scanTime);
			}
			// Defaults apply only when both values are missing, giving an ascending sort by
			// SystemName; a column sent without a sortType reaches the sort helper with a null
			// sortType.
			if(sortType == null &&  columnName == null)
			{
			  sortType = "ascending";
			  columnName = "SystemName";
			}
			// The rows are built with the sort the user asked for, before sortType is flipped
			// below.
			DefaultTableNavigatorModel defaultTM = getVulnerabilityTableModel(select,searchVal,columnName,sortType,stime,deviceIds);
			// A scan-time drill-down that matches no rows, outside a search, goes to the
			// invaliddata page with an explanation instead of an empty table.
			if(stime!=null && request.getParameter("operation")==null && (defaultTM==null || (defaultTM!=null && defaultTM.getRowCount()<1))){
				String message="There is no scan information available for this time.<br>"+
				"Possible Reason: System might have been deleted";
				request.setAttribute("message", message);
				request.setAttribute("title", "No Scan Information found");
				return mapping.findForward("invaliddata");
			}

			// Flips the direction for the next header click, so the stored value is the opposite
			// of the one just applied, e.g. ascending becomes descending; any other value passes
			// through unchanged.
			if(sortType == null)
			{
			  sortType = "ascending";	
			}
			else if(sortType.equals("descending"))
			{
			  sortType = "ascending";
			}
			else if(sortType.equals("ascending"))
			{
			  sortType = "descending";
			}
			// Falls back to SystemID for the column reported to the view when none was sent.
			if(columnName == null)
			{
			  columnName = "SystemID";
			}
			
			request.setAttribute("colName",columnName);
			request.setAttribute("sortType",sortType);
      request.setAttribute("deviceIds",deviceIds);
	
      //For retrieving view Name and entry per page.
      String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(),"viewName");
      // Page size comes from the user's saved preference for the view named in the mapping
      // parameter.
      int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName,request.getRemoteUser());
      logger.log(Level.INFO,"The view name and entry per page : "+viewName+" : "+entryPerPage);
      request.setAttribute("viewName",viewName);
      request.setAttribute("entryPerPage",String.valueOf(entryPerPage));
      //For paging-start
      long startIndex = 1;
      long endIndex = entryPerPage;
      if(request.getParameter("FROM_INDEX") != null)
      {
        startIndex = new Long(request.getParameter("FROM_INDEX")).longValue();
        endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
      }
         
      String pageNumber = "1";
      if(request.getParameter("PAGE_NUMBER") != null)
      {
        pageNumber = request.getParameter("PAGE_NUMBER");
      }	
			 
      // The model can be null because getVulnerabilityTableModel returns null on any exception.
      if(defaultTM != null){
        defaultTM.showRange(startIndex,endIndex);
      }
      //end -paging
     
	    //Search can give null result
      if(request.getParameter("operation") != null)
	  	if ((request.getParameter("operation").equals("search"))&& (defaultTM==null || (defaultTM!=null && defaultTM.getRowCount()<1))){
        return(mapping.findForward("nosearchresult"));
      }
		
	  	request.setAttribute("Page_Number",pageNumber);
	  	request.setAttribute("patchTableModel",defaultTM);
	  	// Export and email both turn the whole table into a Jasper report and need a non-null
	  	// model, since a null one throws below and ends in the failure forward.
	  	if(request.getParameter("export")!=null || request.getParameter("emailreport")!=null ){
		    // The first entry of each row and the $F{} field expression name a field that must
		    // match listColName in getVulnerabilityTableModel, so renaming one means renaming the
		    // other. The escaped quotes and backslash-n in some labels put the characters "+"\n"+"
		    // between the two words.
		    String[][] displayColumns={
		      {"DisplayName","Display Name",null,"$F{DisplayName}",null},
		      {"OperatingSystem","OperatingSystem",null,"$F{OperatingSystem}",null},
		      {"PatchesAvailable","Available\"+\"\\n\"+\"Patches",null,"$F{PatchesAvailable}","60"},
		      {"PatchesMissing","Missing\"+\"\\n\"+\"Patches",null,"$F{PatchesMissing}","60"},
		      {"InformationalItem","Informational\"+\"\\n\"+\"Item",null,"$F{InformationalItem}","60"},
		      {"PatchesObselete","Obselete\"+\"\\n\"+\"Patches",null,"$F{PatchesObselete}","60"},
		      {"LastScanned","LastScanned",null,"$F{LastScanned}",null},
          {"Health","Health",null,"$F{Health}","60"}
		    };
		    ReportParams params = new ReportParams();
		    // Embeds the health chart by URL, passing the same groupName as the table, or an empty
		    // one when absent.
		    String [][]graphParams=
				{
							{"System Health Count Graph",ClientCommonUtil.getPQWebURL(false)+"/graph?name=HealthChart&isScheduled=true&width=276&height=156&groupName="+(groupName == null ? "" : groupName),"276","156"}
				};
		    params.setGraphParams(graphParams);
		    params.setFormat(displayColumns);
				if(groupName != null && !groupName.equals("")){ 
					params.setTitle("Vulnerability Report >> " + groupName);
				}else{ 
					params.setTitle("Vulnerability Report");
				}
	    	params.setReportName("vulnerabilityreport");
        // Email takes its format from the reportType parameter, and export uses the export
        // parameter's value.
        if(request.getParameter("emailreport")!=null ){ 
          params.setReportType(request.getParameter("reportType"));
        }else{ 
          params.setReportType(request.getParameter("export"));
        }
      	// Widens the page to every record, so the report includes all rows and not just the range
      	// set by showRange above.
      	defaultTM.setPageLength(defaultTM.getTotalRecordsCount());
	  		TableModel tm = ReportUtil.convertFieldsToStringDataTypes(defaultTM);
	  		JasperPrint jp = ReportUtil.getReport(params,null,tm);
        
      	if(request.getParameter("export")!=null ){
	  		  request.setAttribute("jasperprint",jp);
	  		  request.setAttribute("reportType",request.getParameter("export"));
	  			return(mapping.findForward("export"));
      	}else if(request.getParameter("emailreport")!=null )
				{	
	  			String reportType=request.getParameter("reportType");
	  			// The mail format defaults to pdf, while params keeps the raw reportType, which
	  			// can be null.
	  			if(reportType==null){
	  				reportType="pdf";
	  			}
	  			MailManager mail= MailManager.getInstance();
	  			String toAddress=request.getParameter("To");
	  			String emailSubject=request.getParameter("emailSubject");
	  			String emailContent=request.getParameter("emailContent");
	    		logger.info("Email Content ::"+ emailContent);
	  			// A sendMail result of 1 is the only value reported as success.
	  			int res=mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType,request.getParameter("reportName"),params.getImageURLs());
					if(res==1){
						request.setAttribute("message","Report has been sent in "+reportType+" format" );
					}else{
						request.setAttribute("message","There is a problem in sending report" );
					}
	  			return mapping.findForward("sendemailreport");
	  			
  			}
	  }
        
    }
  	catch (Exception e) 
    {
      logger.log(Level.INFO,"Exception : " , e); 
      return(mapping.findForward("failure"));
    }
		return(mapping.findForward("success"));
  } //end: execute
      
   	/**
     * Builds the table model of systems with their patch counts, last scan time and health.
     */
		public static DefaultTableNavigatorModel getVulnerabilityTableModel(String select,String searchVal,String columnName,String sortType,String stime, String[] deviceIds)
		{
		  try{
        // All device, product and service-pack columns come back in one DataObject, so the per-row
        // lookups below read from memory instead of querying again. Any exception, such as a
        // non-numeric device ID, makes the method log and return null.
        SelectQuery selectQuery = new SelectQueryImpl ( new Table ( "DeviceInfo" ) ) ;
        
        //joins
        Join join1 = new Join("DeviceInfo","Product",
          new String[]{"OSID"},new String[]{"PRODUCTID"},2);
        // The service-pack join uses a different join type from the Product join, and the loop
        // below tolerates a device with no matching MSServicePack row.
        Join join2 = new Join("DeviceInfo","MSServicePack",
          new String[]{"OSSERVICEPACK"},new String[]{"NAME"},1);
        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
				Long scanTime=null;
				if(stime!=null){
					scanTime=new Long(Long.parseLong(stime));
				}	
					
				Criteria crt=null;
				// A scan time limits the listing to devices with a DeviceToScanInfo row whose
				// TASKSCANTIME matches it. The counts and last scan time below are still fetched
				// without that time.
				if(scanTime!=null){
					//Joins 
					Join join1A = new Join("DeviceInfo","DeviceToScanInfo",
							new String[]{"DEVICEID"},new String[]{"DEVICEID"},2);
					selectQuery.addJoin(join1A);
					crt = new Criteria (new Column("DeviceToScanInfo", "TASKSCANTIME"), scanTime, 0);
				}			
        
				int[] deviceIDs=null;
        // Every device ID must parse as an integer; the ID criteria is ANDed with any scan-time
        // criteria.
        if(deviceIds!=null){
          deviceIDs= new int[deviceIds.length];
          for(int i=0;i<deviceIds.length;i++){
            int deviceId=(new Integer(deviceIds[i])).intValue();
            deviceIDs[i]=deviceId;
          }
          Criteria crit = new Criteria (new Column("DeviceInfo", "DEVICEID"), deviceIDs, 8);
          if(crt==null){
            crt=crit;
          }else{
            crt=crt.and(crit);
          }
        }
        Column col1 = new Column("DeviceInfo","DEVICEID");
        Column col2 = new Column("DeviceInfo","NAME","SYSTEMNAME");
        Column col3 = new Column("DeviceInfo","DISPLAYNAME","DisplayName");
        Column col4 = new Column("DeviceInfo","OSID");
        Column col5 = new Column("DeviceInfo","TYPE");
        Column col5a = new Column("DeviceInfo","OSSERVICEPACK");
        Column col6 = new Column("Product","PRODUCTID");
        Column col7 = new Column("Product","NAME","PRODUCTNAME");
        Column col7a = new Column("Product","VERSION");
        Column col8 = new Column("MSServicePack","SHORTNAME");
        Column col9 = new Column("MSServicePack","SERVICEPACKID");
        Column col10 = new Column("MSServicePack","NAME");
        selectQuery.addSelectColumn(col1) ;
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSelectColumn(col4);
        selectQuery.addSelectColumn(col5a);
        selectQuery.addSelectColumn(col5);
        selectQuery.addSelectColumn(col6);
        selectQuery.addSelectColumn(col7a);
        selectQuery.addSelectColumn(col7);
        selectQuery.addSelectColumn(col8);
        selectQuery.addSelectColumn(col9);
        selectQuery.addSelectColumn(col10);
				
				Criteria searchCri=null;
				// Health is not a column, so it stays out of the SQL criteria and is filtered
				// after each row's health is computed.
				if(select!=null && searchVal!=null && !select.equals("Health")){
					searchCri = PMUtil.getSearchCriteria(selectQuery,select,searchVal);
					if(searchCri!=null){
						if(crt==null){
							crt=searchCri;
						}else{
							crt=crt.and(searchCri);
						}
					}
				}	
				 
				// With no scan time, device list or search, the criteria is null and every
				// DeviceInfo row is selected.
				selectQuery.setCriteria(crt);	
				DataObject dObj = DataAccess.get(selectQuery);
				Iterator it = dObj.getRows("DeviceInfo");	
				Vector listValues=new Vector();
	  		while(it.hasNext())
				{
				  Row row= (Row)it.next();
					Integer agentId=(Integer)row.get("DEVICEID");
          String agentName=(String)row.get("NAME");
          String displayName=(String)row.get("DISPLAYNAME");
					Integer osId=(Integer)row.get("OSID");
          String type = (String)row.get("TYPE");
          String osSP = (String)row.get("OSSERVICEPACK");
					// Finds this device's OS among the fetched Product rows; next() is called
					// without a check, so each device needs a matching product row or the method
					// returns null.
					Criteria prodCrt=new Criteria(new Column("Product","PRODUCTID"),osId,0);
					Iterator prodItr=dObj.getRows("Product",prodCrt);
					Row productRow=(Row)prodItr.next();
					String spname = "";
          String osName=(String)productRow.get("NAME");
          String version=(String)productRow.get("VERSION");
          // Windows devices show the service pack's SHORTNAME, or nothing if no row matches, and
          // all other types show the product VERSION. A null TYPE throws here.
          if(type.equals("Windows")){
            Criteria spCrt=new Criteria(new Column("MSServicePack","NAME"),osSP,0);
            Iterator spItr=dObj.getRows("MSServicePack",spCrt);
            if(spItr.hasNext()){
              Row spRow=(Row)spItr.next();
              spname=(String)spRow.get("SHORTNAME");
            }
          }else{
            spname=version;
          }
					Integer missingCount=null;
					Integer availableCount=null;
					Integer obseleteCount=null;
					Integer informationalCount=null;
	
					// Seven lookups per device run outside the main query: four counts, the last
					// scan time and two security counts. Their cost grows with the number of
					// devices.
					missingCount= ScanUtil.getPatchCount(agentId,"Missing",null,null,null);
					availableCount= ScanUtil.getPatchCount(agentId,"Available",null,null,null);
					obseleteCount= ScanUtil.getPatchCount(agentId,"Obselete",null,null,null);
					informationalCount= ScanUtil.getPatchCount(agentId,"Informational",null,null,null);
				
					Date lastScanTime=getLastScanTime(agentId);
				
		
					// Element order fixes the indexes used by getSortedList and the names in
					// listColName: 0 ID, 1 name, 2 display name, 3 OS, 4 available, 5 missing, 6
					// informational, 7 obsolete, 8 last scanned, 9 health.
					Vector vecRowObj= new Vector();
					vecRowObj.add(agentId);
          vecRowObj.add(agentName);
          vecRowObj.add(displayName);
          vecRowObj.add(osName+" "+spname);
          vecRowObj.add(availableCount);
          vecRowObj.add(missingCount);
          vecRowObj.add(informationalCount);
          vecRowObj.add(obseleteCount);
					// The LastScanned cell holds a Date when the device has available or missing
					// patches, otherwise the string Not Scanned. Each count must be non-null here.
					if(availableCount.intValue()!=0 || missingCount.intValue()!=0){
						vecRowObj.add(lastScanTime);
					}else{
						String lastScan="Not Scanned";
						vecRowObj.add(lastScan);
					}
	
					// Health uses security patches only, with percent as the integer share of
					// available among available plus missing. For example, 3 and 7 give 300/10 =
					// 30, Moderately Vulnerable; 2 and 7 give 22, Highly Vulnerable; 5 and 0 give
					// 100, Healthy.
					Integer availCount= ScanUtil.getPatchCount(agentId,"Available",null,null,null,"Security");
					Integer missCount= ScanUtil.getPatchCount(agentId,"Missing",null,null,null,"Security");
	 				int avail=availCount.intValue();
					int miss=missCount.intValue();
					int percent=0;
					if((avail+miss)!=0){
						percent=(int)((avail*100)/(avail+miss));
	 				}
					// For non-negative counts percent lies between 0 and 100, so one branch always
					// applies. When both counts are zero, percent stays 0 and the NA override
					// below replaces Highly Vulnerable.
					String health="Moderately Vulnerable";
					if(percent>=0 && percent<30){
						health="Highly Vulnerable";
					}else if(percent>=30 && percent<100){
						health="Moderately Vulnerable";
					}else if (percent==100){
						health="Healthy";
					}
					if(availCount.intValue()==0 && missCount.intValue()==0){
						health="NA";
					}
					
				 	vecRowObj.add(health);
					// add this vec to the main vector
	
					if(select==null){
						listValues.add(vecRowObj);
					}else if(select.equals("Health")){	
						if(searchVal!=null && searchVal.equalsIgnoreCase("*"+health.toLowerCase()+"*"))
							listValues.add(vecRowObj);
					}
					else 
						listValues.add(vecRowObj);
  	    }	
	  		// These names must stay in the row vector's order and match the report field names in
	  		// execute.
	  		Vector listColName = new Vector();
        listColName.add("SystemID");
        listColName.add("SystemName");
        listColName.add("DisplayName");
        listColName.add("OperatingSystem");
        listColName.add("PatchesAvailable");
        listColName.add("PatchesMissing");
        listColName.add("InformationalItem");
        listColName.add("PatchesObselete");
        listColName.add("LastScanned");
        listColName.add("Health");
				// With neither sort value given, rows are ordered by SystemID ascending; execute
				// always supplies defaults, so only other callers reach this branch.
				if( columnName==null && sortType==null	){
					Object[] valueListArray1 = listValues.toArray();
					Comparator c1=  new mycomparator(0,2,true);
					Arrays.sort(valueListArray1,c1);
					listValues=new Vector();
					for(int i=0;i<valueListArray1.length;i++){
						listValues.add((Vector)valueListArray1[i]);
					}
					columnName="SystemID";
				}else{
					listValues= getSortedList(listValues,columnName,sortType);
				}
	      DefaultTableNavigatorModel defaultTM = new DefaultTableNavigatorModel(listValues,listColName);
	
	      return(defaultTM);
		  }
			catch (Exception e)
      {
        // Callers must handle the null model returned after any failure.
        logger.log(Level.INFO,"Exception : " , e);
			}
			return(null); 
			
	  } //getVulnerabilityTableModel.
		
	  /**
		 * 
		 * get Last Scan Information
		 */
		private static Date getLastScanTime(Integer agentID)
		{
	  	RelationalAPI relAPI = null;
  		Connection con = null;
  		DataSet ds = null;
			Date date=null;
			try
			{			
	  		relAPI = RelationalAPI.getInstance();
  			con = relAPI.getConnection();			  
        // Takes the maximum SCANTIME over all of the device's scans, whatever scan time execute
        // was given, and reads it as epoch milliseconds into a Date.
        SelectQuery sq = new SelectQueryImpl(new Table("DeviceToScanInfo"));
        Column col = new Column("DeviceToScanInfo","SCANTIME");
      	Column col1 = col.maximum();
				sq.addSelectColumn(col1);
        Criteria cri = new Criteria(new Column("DeviceToScanInfo","DEVICEID"),agentID, 0);
        sq.setCriteria(cri);      	
  	 		ds = relAPI.executeQuery(sq,con);
		  	ds.next();
				long scanTime=ds.getLong(1);
				Calendar cal=Calendar.getInstance();
				cal.setTimeInMillis(scanTime);
				date=cal.getTime();
			}
		  catch (Exception e)
      {
        // A failure before the Date is built leaves the result null.
        logger.log(Level.INFO,"Exception : " , e);
      }
      finally
      {
        try
					{
  		        if(con != null)
								{
            			con.close();
							}
    	        if(ds != null)
						{
              ds.close();
            }
        	}
					catch (Exception e) 
        	{
            logger.log(Level.INFO,"Exception : " , e);
        	}
        }
				return date;
			}
			
			/**
			 * Counts DeviceToPatch rows for one device with the given STATUS, opening and closing
			 * its own connection; it returns 0 if the query fails.
			 */
			private static int getRowCount(Integer agentID,String status)
			{
  			int count = 0;
  			RelationalAPI relAPI = null;
  			Connection con = null;
  			DataSet ds = null;
  			try
  			{
    			relAPI = RelationalAPI.getInstance();
    			con = relAPI.getConnection();
  
					SelectQuery sq = new SelectQueryImpl(new Table("DeviceToPatch"));
					Column col=new Column(null,"*");
					sq.addSelectColumn(col.count());
					Criteria crt2=new Criteria(new Column("DeviceToPatch","STATUS"),status,0);
					Criteria crt1=new Criteria(new Column("DeviceToPatch","DEVICEID"),agentID, 0);
					Criteria crt=crt1.and(crt2);
					sq.setCriteria(crt);				
				
    			ds = relAPI.executeQuery(sq,con);
					ds.next();
    		  count = ds.getInt(1); 
  			}
  			catch (Exception e)
  			{
    			logger.log(Level.INFO,"Exception : " , e);
  			}
  			finally
  			{
    			try
    			{
      			if(con != null)
        		{
          		con.close();
        		}
      			if(ds != null)
        		{
          		ds.close();
        		}
    			}
    			catch (Exception e)
    			{
  					logger.log(Level.INFO,"Exception : " , e);
    			}
    		}
    		return(count);
			}

		// comparator value types: 1 = string, 2 = integer, 3 = date
		private static Vector getSortedList(Vector listValues,String columnName,String sortType)
		{
	  	// Sorts the rows as an array and rebuilds the Vector from it. Only the block whose name
	  	// equals columnName runs, building a mycomparator from the row index, the value-type code
	  	// above, and true for ascending, so any other sortType sorts descending. An unknown column
	  	// keeps the original order, and a null columnName, or a null sortType for a known column,
	  	// throws.
	  	Object[] valueListArray = listValues.toArray();
			Comparator c=null;
			if(columnName.equals("SystemID"))
			{
				if(sortType.equals("ascending"))
        {
		      c=  new mycomparator(0,2,true);
        }
        else
        {
		      c=  new mycomparator(0,2,false);
        }
				Arrays.sort(valueListArray,c);
				listValues=new Vector();
        for(int i=0;i<valueListArray.length;i++){
          listValues.add((Vector)valueListArray[i]);
        }
	 			columnName="SystemID";
			}
			if(columnName.equals("SystemName"))
			{
				if(sortType.equals("ascending"))
        {
		      c=  new mycomparator(1,1,true);
        }
        else
        {
		      c=  new mycomparator(1,1,false);
        }
				Arrays.sort(valueListArray,c);
				listValues=new Vector();
				for(int i=0;i<valueListArray.length;i++){
					listValues.add((Vector)valueListArray[i]);
				}	
				columnName="SystemName";
			}
			
      if(columnName.equals("DisplayName"))
      {
        if(sortType.equals("ascending"))
        {
          c=  new mycomparator(2,1,true);
        }
        else
        {
          c=  new mycomparator(2,1,false);
        }
        Arrays.sort(valueListArray,c);
        listValues=new Vector();
        for(int i=0;i<valueListArray.length;i++){
          listValues.add((Vector)valueListArray[i]);
        } 
        columnName="DisplayName";
      }

      if(columnName.equals("OperatingSystem"))
			{
				if(sortType.equals("ascending"))
        {
		      c=  new mycomparator(3,1,true);
        }
        else
        {
		      c=  new mycomparator(3,1,false);
        }
				Arrays.sort(valueListArray,c);
				listValues=new Vector();
				for(int i=0;i<valueListArray.length;i++){
					listValues.add((Vector)valueListArray[i]);
				}	
				columnName="OperatingSystem";
			}
      if(columnName.equals("PatchesAvailable"))
      {
        if(sortType.equals("ascending"))
        {
          c=  new mycomparator(4,2,true);
        }
        else
        {
          c=  new mycomparator(4,2,false);
        }
        Arrays.sort(valueListArray,c);
        listValues=new Vector();
        for(int i=0;i<valueListArray.length;i++){
          listValues.add((Vector)valueListArray[i]);
        } 
        columnName="PatchesAvailable";
      }
      if(columnName.equals("PatchesMissing"))
      {
        if(sortType.equals("ascending"))
        {
          c=  new mycomparator(5,2,true);
        }
        else
        {
          c=  new mycomparator(5,2,false);
        }
        Arrays.sort(valueListArray,c);
        listValues=new Vector();
        for(int i=0;i<valueListArray.length;i++){
          listValues.add((Vector)valueListArray[i]);
        } 
        columnName="PatchesMissing";
      }
      if(columnName.equals("InformationalItem"))
      {
        if(sortType.equals("ascending"))
        {
          c=  new mycomparator(6,2,true);
        }
        else
        {
          c=  new mycomparator(6,2,false);
        }
        Arrays.sort(valueListArray,c);
        listValues=new Vector();
        for(int i=0;i<valueListArray.length;i++){
          listValues.add((Vector)valueListArray[i]);
        } 
        columnName="InformationalItem";
      }

			if(columnName.equals("PatchesObselete"))
      {
        if(sortType.equals("ascending"))
        {
          c=  new mycomparator(7,2,true);
        }
        else
        {
          c=  new mycomparator(7,2,false);
        }
        Arrays.sort(valueListArray,c);
        listValues=new Vector();
        for(int i=0;i<valueListArray.length;i++){
          listValues.add((Vector)valueListArray[i]);
        } 
        columnName="PatchesObselete";
      }
			if(columnName.equals("LastScanned"))
      {
        if(sortType.equals("ascending"))
        {
          c=  new mycomparator(8,3,true);
        }
        else
        {
          c=  new mycomparator(8,3,false);
        }
        Arrays.sort(valueListArray,c);
        listValues=new Vector();
        for(int i=0;i<valueListArray.length;i++){
          listValues.add((Vector)valueListArray[i]);
        } 
        columnName="LastScanned";
      }

      if(columnName.equals("Health"))
			{
			  if(sortType.equals("ascending"))
        {
		      c=  new mycomparator(9,1,true);
        }
        else
        {
		      c=  new mycomparator(9,1,false);
        }
			  Arrays.sort(valueListArray,c);
				listValues=new Vector();
				for(int i=0;i<valueListArray.length;i++){
					listValues.add((Vector)valueListArray[i]);
				}	
				columnName="Health";
			}
	  	// Rebuilds the result from the array once more, so the returned Vector follows the array
	  	// order whether or not a block ran.
	  	listValues=new Vector();
			for(int i=0;i<valueListArray.length;i++){				
				listValues.add((Vector)valueListArray[i]);
			}
			return(listValues);
   }
}
