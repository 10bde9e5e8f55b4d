/*
 * Serves the patch details page. It reads the request's OS type or patch group, product, service
 * pack, app group, search, sort, filter and paging parameters, builds a SelectQuery with one of
 * three static query builders, and loads the result into a paged TableNavigatorModel. Linux-family
 * results are assembled row by row from a DataObject, patch-group results get superseded and CVE
 * values filled in per patch, and the rest come straight from ClientCommonUtil. The model and
 * lookup lists go onto the request for the view, or the same model feeds ReportUtil for an export
 * or an emailed report.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.beans.rangenavigator.NavigationModel;
import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * PatchDetailsAction will populate the detail details of the patches.
 * Data will be displayed based on operating systems such as windows / linux / appgrouplabel.
 * TableNavigatorModel will be used here for navigation.
*/
public class PatchDetailsAction extends Action {
	/**
	 * Shared by every request; the class has no other fields, so execute keeps all per-request
	 * data in locals and request attributes.
	 */
	private static Logger logger = Logger.getLogger(PatchDetailsAction.class.getName());
	
	/**
	 * Returns one of the forwards nopatchgroup, nosearchresult, nopatches, export, sendemailreport
	 * or success. The query is chosen by which of PRODUCTID or SELECTEDPRODUCTID, SERVICEPACKID
	 * and GROUPNAME are present, and every list and label the view needs is set as a request
	 * attribute before the forward.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response)
	{
        String type = request.getParameter("type");
        logger.log(Level.INFO,"The Type @@@@@@@@@@@@@@@@ : "+type);
        logger.log(Level.INFO,"Here !!!!! : "+request.getQueryString());
        // With no type parameter the alphabetically first patch group is shown; when no patch
        // group exists at all there is nothing to list.
        if(type == null){
            type = getFirstPatchGroupName();
            if(type == null){
                return mapping.findForward("nopatchgroup");
            }
        }
        String strSelectedLanguageId = request.getParameter("selectedLanguageId");
        logger.log(Level.INFO,"The selected Language : "+strSelectedLanguageId);
        Integer selectedLanguageId = null;
        // Windows falls back to the language id from PMUtil.getMSSelectedLanguageId, every other
        // type to language id 1; a supplied id must parse as an integer or new Integer throws
        // NumberFormatException.
        if (strSelectedLanguageId == null) {
            if("Windows".equals(type)){
                selectedLanguageId = PMUtil.getMSSelectedLanguageId();
            }else{
                selectedLanguageId = new Integer(1);
            }
        }else{
            selectedLanguageId = new Integer(strSelectedLanguageId);
        }
        // Either export or emailreport makes the Linux-family and group models keep every record
        // instead of only the requested page, because the report is built from the full model.
        boolean isReportGeneration = false;
        if(request.getParameter("export")!=null || request.getParameter("emailreport")!=null)
            isReportGeneration=true;

        // colName and sortType are handed to the builders as the sort in use now, then flipped
        // further down for the next click on the same header.
        String columnName = request.getParameter("colName");
        String sortType       = request.getParameter("sortType");
        String selectedProductId = request.getParameter("SELECTEDPRODUCTID");
        String selectedProductName = request.getParameter("SELECTEDPRODUCTNAME");
        Integer productId = null;
        Integer servicePackId = null;
        String groupName = null;
        boolean isNew = false;
        boolean isConfiguration = false;
        boolean isObsolete = false;
        // Only presence counts for these flags: any value, even an empty one, switches the filter
        // on.
        if(request.getParameter("isNew")!=null)
            isNew = true;
        if(request.getParameter("listObseletePatches")!=null)
            isObsolete = true;
        if(request.getParameter("listConfigPatches")!=null)
            isConfiguration = true;
        // A product picked from the product list arrives as SELECTEDPRODUCTID plus its name;
        // Windows products get their service packs listed, other products their app groups. A
        // PRODUCTID parameter read later overrides productId.
        if(selectedProductId != null && selectedProductName != null){
            if ("Windows".equals(type))
                request.setAttribute("servicepacks",getServicePacks(new Integer(selectedProductId)));
            else
                request.setAttribute("groupnames",getAppGroupNames(new Integer(selectedProductId)));
            request.setAttribute("currentproductid",new Integer(selectedProductId));
            request.setAttribute("PRODUCTNAME",selectedProductName);
            productId = new Integer(selectedProductId);
        }
        String select = null;
        String searchVal = null;
        // Search input is normalised here into the form the query builders expect, before any
        // query is built.
        if("search".equals(request.getParameter("operation")))
        {
            select = request.getParameter("select");
            searchVal = request.getParameter("textCriteria");

            // Free-text columns are wrapped in asterisks, e.g. select TITLE with textCriteria kb
            // becomes *kb*; PATCHID, ISNEWPATCH, DOWNLOADSTATUS, SEVERITYID, NOREBOOT and
            // PATCHTYPE keep the typed value. select must be present whenever operation is search,
            // or the equals call throws.
            if(!select.equals("PATCHID") && !select.equals("ISNEWPATCH") && !select.equals("DOWNLOADSTATUS") && !select.equals("SEVERITYID")){
                if(!select.equals("NOREBOOT") & !select.equals("PATCHTYPE"))
                    searchVal = "*" + searchVal +"*";
            }
            // Severity text is turned into its integer id by ClientCommonUtil and back into a
            // string for the criteria.
            if(select.equals("SEVERITYID"))
                searchVal = ClientCommonUtil.getSeverityInt(searchVal)+"";
            // Reboot text maps required to 0 and notrequired or not required to 1, ignoring case,
            // the same coding the report expression uses when it prints NOREBOOT 0 as Required;
            // any other text passes through unchanged.
            if(select.equals("NOREBOOT")){
                if(searchVal != null){
                    if(searchVal.toLowerCase().equals("required"))
                        searchVal = "0";
                    else if(searchVal.toLowerCase().equals("notrequired") || searchVal.toLowerCase().equals("not required"))
                        searchVal = "1";
                }
            }else if(select.equals("DOWNLOADSTATUS")){
                // A download status that ClientCommonUtil reports as NOT_AVAILABLE becomes a null
                // search value.
                searchVal = ClientCommonUtil.getCorrectDownloadStatus(searchVal);
                if(searchVal.equals("NOT_AVAILABLE"))
                    searchVal = null;
            }
            // getTitle reads this attribute later to add the search caption to report titles.
            request.setAttribute("result","Search Result");
        }
        // Rows per page come from the mapping's viewName and the logged-in user; the first page
        // spans 1 to entryPerPage unless FROM_INDEX and TO_INDEX give another range, e.g. 26 and
        // 50 for the second page of 25.
        String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(),"viewName");
        int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName, request.getRemoteUser());
        logger.log(Level.INFO,"The view name and entry per page : "+viewName+" : "+entryPerPage);
        request.setAttribute("viewName",viewName);
        request.setAttribute("entryPerPage",String.valueOf(entryPerPage));
        long startIndex = 1;
        long endIndex = entryPerPage;
        // TO_INDEX must accompany FROM_INDEX; both are 1-based and inclusive, matching the row
        // counter in getFormatedTableModel.
        if(request.getParameter("FROM_INDEX")!=null){
            startIndex = new Long(request.getParameter("FROM_INDEX")).longValue();
            endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
        }
        // PAGE_NUMBER is only echoed back to the view as Page_Number; the rows shown depend on
        // FROM_INDEX and TO_INDEX alone.
        String pageNumber = "1";
        if(request.getParameter("PAGE_NUMBER")!=null){
            pageNumber = request.getParameter("PAGE_NUMBER");
        }
        // GROUPNAME is trimmed before use; PRODUCTID and SERVICEPACKID must parse as integers.
        if(request.getParameter("PRODUCTID")!=null){
            productId = new Integer(request.getParameter("PRODUCTID"));
        }
        if(request.getParameter("SERVICEPACKID")!=null){
            servicePackId = new Integer(request.getParameter("SERVICEPACKID"));
        }
        if(request.getParameter("GROUPNAME")!=null){
            groupName = request.getParameter("GROUPNAME").trim();
        }
        SelectQuery sq = null;
        TableNavigatorModel tableModel = null;
        String typeOfUpdates = null;
        
        // An absent updates parameter means security patches only; AllUpdates becomes null, which
        // tells the query builders to add no patch-type filter.
        typeOfUpdates = request.getParameter("updates");

        if(typeOfUpdates == null)
        {
            typeOfUpdates = "Security";
        }
        else if(typeOfUpdates.equals("AllUpdates"))
        {
            typeOfUpdates = null;
        }

        logger.info("Type of Updates ::::: " +typeOfUpdates);

        // Product plus service pack is a Windows-only drill-down, so type is forced to Windows for
        // the rest of the request, including the report columns and title.
        if((productId != null) && (servicePackId!=null))
        {
            sq = getPatchDetailsQueryFromProduct("Windows",selectedLanguageId,isNew,productId,servicePackId,columnName,sortType,select,searchVal,isConfiguration,isObsolete,typeOfUpdates);
            tableModel = ClientCommonUtil.getTableModel(sq);
            String prodname = request.getParameter("PRODUCTNAME");
            request.setAttribute("PRODUCTNAME",prodname);
            request.setAttribute("servicepacks",getServicePacks(productId));
            request.setAttribute("currentproductid",productId);
            request.setAttribute("currentspid",servicePackId);
            type = "Windows";
        }
        else if((productId!=null) && (servicePackId==null) && (groupName==null))
        {
            // Linux-family types need their rows assembled by getFormatedTableModel with the page
            // range; every other type goes through ClientCommonUtil.getTableModel.
            sq = getPatchDetailsQueryFromProduct(type,selectedLanguageId,isNew,productId,servicePackId,columnName,sortType,select,searchVal,isConfiguration,isObsolete,typeOfUpdates);
            if(type.equals("Linux") || type.equals("Debian") || type.equals("RedHat") || type.equals("SuSE")){
                tableModel = getFormatedTableModel(sq,startIndex,endIndex,isReportGeneration);
            }else{
                tableModel = ClientCommonUtil.getTableModel(sq);
            }
            String prodname = request.getParameter("PRODUCTNAME");
            if("Windows".equals(type))
                request.setAttribute("servicepacks",getServicePacks(productId));
            else
                request.setAttribute("groupnames",getAppGroupNames(productId));
            // The PRODUCTNAME parameter, when given, wins over SELECTEDPRODUCTNAME because it is
            // set last.
            if(selectedProductId != null && selectedProductName != null)
                request.setAttribute("PRODUCTNAME",selectedProductName);
            if(prodname!=null)
                request.setAttribute("PRODUCTNAME",prodname);
            request.setAttribute("currentproductid",productId);
        }
        else if((productId!=null) && (groupName!=null))
        {
            // App-group drill-down within a product: patches of the product whose application
            // belongs to GROUPNAME.
            sq = getPatchDetailsQueryForGroupName(type,selectedLanguageId,isNew,productId,groupName,columnName,sortType,select,searchVal);
            if(type.equals("Linux") || type.equals("Debian") || type.equals("RedHat") || type.equals("SuSE")){
                tableModel = getFormatedTableModel(sq,startIndex,endIndex,isReportGeneration);
            }else{
                tableModel = ClientCommonUtil.getTableModel(sq);
            }
            String prodname = request.getParameter("PRODUCTNAME");
            request.setAttribute("PRODUCTNAME",prodname);
            request.setAttribute("groupnames",getAppGroupNames(productId));
            request.setAttribute("currentproductid",productId);
            request.setAttribute("currentgroupname",groupName);
        }
        else
        {
            // No product chosen: list every patch of the OS type, or of the patch group whose name
            // is held in type. The updates value follows the same rule as typeOfUpdates above.
            String updatesType = request.getParameter("updates");

            if(updatesType == null)
            {
                updatesType = "Security";
            }
            else if(updatesType.equals("AllUpdates"))
            {
                updatesType = null;
            }

            sq = getPatchDetailsQuery(type,selectedLanguageId,isNew,columnName,sortType,select,searchVal,isConfiguration,isObsolete,updatesType);
            if(type.equals("Linux") || type.equals("Debian") || type.equals("RedHat") || type.equals("SuSE")){
                tableModel = getFormatedTableModel(sq,startIndex,endIndex,isReportGeneration);
            }else{
                tableModel = ClientCommonUtil.getTableModel(sq);
            }
        }

        request.setAttribute("type",type);
        // The sortType put on the request is the opposite of the one just used, so clicking the
        // same header again reverses the order; e.g. ascending in the request gives descending
        // here. With neither parameter the page is labelled PATCHID ascending.
        if(columnName == null && sortType == null )
        {
            columnName = "PATCHID";
            sortType = "ascending";
        }
        else if(sortType.equals("descending"))
            sortType = "ascending";
        else if(sortType.equals("ascending"))
            sortType = "descending";

        request.setAttribute("colName",columnName);
        request.setAttribute("sortType",sortType);
        // A null model, which getFormatedTableModel returns when its query fails, is handled like
        // an empty result.
        if(tableModel == null || tableModel.getTotalRecordsCount() < 1)
        {
            if("Windows".equalsIgnoreCase(type) || "Linux".equalsIgnoreCase(type) || "RedHat".equalsIgnoreCase(type) || "Debian".equalsIgnoreCase(type) || "SuSE".equalsIgnoreCase(type)){
                // The search-specific forward is used only for OS types and only when both the
                // Windows and Linux vulnerability updates are reported over; every other empty
                // case shows the plain no-patches page.
                if(ClientCommonUtil.isVulnerabilityUpdateOver("Windows") && ClientCommonUtil.isVulnerabilityUpdateOver("Linux")){
                    if("search".equals(request.getParameter("operation"))){
                        return mapping.findForward("nosearchresult");
                    }else{
                        return mapping.findForward("nopatches");
                    }
                }
                else{
                    request.setAttribute("type",type);
                    return mapping.findForward("nopatches");
                }
            }else{
                request.setAttribute("type",type);
                return mapping.findForward("nopatches");
            }
        }
        else
        {
            // Group types get CVE ids and superseding bulletins added here while OS types come
            // back unchanged; the range is applied afterwards so the view sees rows startIndex to
            // endIndex.
            tableModel = addCVEIDAndSupercededInTableModel(type,tableModel,startIndex,endIndex,isReportGeneration);
            tableModel.showRange(startIndex,endIndex);
            request.setAttribute("Page_Number",pageNumber);
            // Prohibited, scheduled and history patch ids are looked up for the model's rows so
            // the view can mark them.
            TableNavigatorModel prohibitedPatches = ClientCommonUtil.getProhibitedPatchIds();
            request.setAttribute("prohibitedPatches",prohibitedPatches);
            // The view reads the model under the name held in dsname; group types use the Linux
            // attribute names and the Linux product list.
            if(type.equals("Windows"))
            {
                request.setAttribute("windowspatchdata",tableModel);
                request.setAttribute("dsname","windowspatchdata");
                TableModel productList = getProductList();
                request.setAttribute("productList",productList);
            }
            else
            {
                request.setAttribute("linuxpatchdata",tableModel);
                request.setAttribute("dsname","linuxpatchdata");
                TableModel linuxProductList = getLinuxProductList(type);
                request.setAttribute("linuxProductList",linuxProductList);
            }
            if(tableModel != null)
                request.setAttribute("rowcount",new Integer(tableModel.getRowCount()));
            // Both id lists are computed from the rows of the model as it stands after the range
            // was applied.
            ArrayList scheduledPatchIdList = ClientCommonUtil.getPatchListOfScheduled(tableModel);
            request.setAttribute("scheduledPatchIdList",scheduledPatchIdList);
            ArrayList historyPatchIdList = ClientCommonUtil.getPatchListOfHistory(tableModel);
            request.setAttribute("historyPatchIdList",historyPatchIdList);
            try{
                // Report branch: on success it returns export or sendemailreport; any exception is
                // logged and control falls through to the normal page.
                if(request.getParameter("export")!=null || request.getParameter("emailreport")!=null){
                	ReportParams params =  new ReportParams();
                    String[][] displayColumns = (String[][])null;
                    if(type.equals("Windows"))
                    {
                    	// Each entry gives a model column name, its header text, a text such as
                    	// Not Available or NA, an optional JasperReports expression over $F{...}
                    	// fields, and a width. Every name must be a model column; the Windows
                    	// queries supply SQNUMBER, CVEID and BUGTRAQID, and the SUPERCEDED
                    	// expression calls getSuperseded by its full class name.
                    	String[][] columns={{"PATCHID","Patch ID",null,null,"50"},{"BULLETINID","Bulletin ID",null,null,"70"},{"PATCHNAME","Patch Name",null,null,null},{"SQNUMBER","QNumber",null,null,"50"},{"TITLE","Title",null,null,null},{"DOWNLOADSTATUS","Download Status","Not Available",null,"100"},{"NOREBOOT","Reboot",null,"($F{NOREBOOT}.equals(\"0\")?\"Required\":\"Not Required\")","70"},{"DATEPOSTED","Posted On", null, null,"70"},{"SEVERITYID","Severity",null,"com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getSeverityString(new Integer($F{SEVERITYID}.toString()).intValue())","60"},{"SUPERCEDED","Superseded By","NA","com.adventnet.sd.pm.webclient.patches.action.PatchDetailsAction.getSuperseded($F{SUPERCEDED})","70"},{"CVEID","CVEID","NA",null,"70"},{"BUGTRAQID","BUGTRAQID","NA",null,"70"}};
                        displayColumns = columns;
                    }
                    else if(type.equals("Linux") || type.equals("RedHat") || type.equals("Debian") || type.equals("SuSE"))
                    {
                    	// Linux-family columns; CVEID here is the comma-joined string built by
                    	// getFormatedTableModel.
                    	String[][] columns={{"PATCHID","Patch ID",null,null,"50"},{"BULLETINID","Bulletin ID",null,null,"70"},{"PATCHNAME","Patch Name",null,null,null},{"TITLE","Title",null,null,null},{"DOWNLOADSTATUS","Download Status","Not Available",null,"100"},{"NOREBOOT","Reboot",null,"($F{NOREBOOT}.equals(\"0\")?\"Required\":\"Not Required\")","70"},{"DATEPOSTED","Posted On", null, null,"70"},{"SEVERITYID","Severity",null,"com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getSeverityString(new Integer($F{SEVERITYID}.toString()).intValue())","60"},{"SUPERCEDED","Superseded By","NA","com.adventnet.sd.pm.webclient.patches.action.PatchDetailsAction.getSuperseded($F{SUPERCEDED})","70"},{"CVEID","CVEID","NA",null,"70"}};
                        displayColumns = columns;
                    }
                    else
                    {
                    	// Patch-group columns; CVEID is the column appended by
                    	// addCVEIDAndSupercededInTableModel.
                    	String[][] columns={{"PATCHID","Patch ID",null,null,"50"},{"BULLETINID","Bulletin ID",null,null,"70"},{"PATCHNAME","Patch Name",null,null,null},{"TITLE","Title",null,null,null},{"DOWNLOADSTATUS","Download Status","Not Available",null,"100"},{"NOREBOOT","Reboot",null,"($F{NOREBOOT}.equals(\"0\")?\"Required\":\"Not Required\")","70"},{"DATEPOSTED","Posted On", null, null,"70"},{"SEVERITYID","Severity",null,"com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getSeverityString(new Integer($F{SEVERITYID}.toString()).intValue())","60"},{"SUPERCEDED","Superseded By","NA","com.adventnet.sd.pm.webclient.patches.action.PatchDetailsAction.getSuperseded($F{SUPERCEDED})","70"},{"CVEID","CVEID","NA",null,"70"}};
                    	displayColumns = columns;
                    }
                    params.setFormat(displayColumns);
                    String graphTitle = "SeverityStatus";
                    String graphHeading = "Severity Status Graph";
                    // graph picks one of four chart names; a match sets the heading, e.g.
                    // graph=PatchType gives Patch Type Graph, while an unknown name keeps the
                    // Severity Status Graph heading.
                    if(request.getParameter("graph")!=null){
                        graphTitle = request.getParameter("graph");
                    }
                    String[] graphTitles = new String[]{"SeverityStatus","PatchType","DownloadStatus","Reboot"};
                    String[] graphHeadings = new String[]{"Severity Status","Patch Type","Download Status","Reboot Status"};
                    for(int gt=0;gt<graphTitles.length;gt++){
                        if(graphTitle.equals(graphTitles[gt]))
                            graphHeading = graphHeadings[gt]+" Graph";
                    }
                    // Each present filter parameter is appended to the graph URL, e.g. PRODUCTID=5
                    // and isNew=yes give &productId=5&listNew=yes, and a language id always ends
                    // the string, falling back to the id resolved above.
                    String graphParams1 = "";
                    graphParams1+=(request.getParameter("SELECTEDPRODUCTID")!=null)?("&productId="+request.getParameter("SELECTEDPRODUCTID")):("");
                    graphParams1+=(request.getParameter("SERVICEPACKID")!=null)?("&servicePackId="+request.getParameter("SERVICEPACKID")):("");
                    graphParams1+=(request.getParameter("PRODUCTID")!=null)?("&productId="+request.getParameter("PRODUCTID")):("");
                    graphParams1+=(request.getParameter("GROUPNAME")!=null)?("&linuxGroupName="+request.getParameter("GROUPNAME")):("");
                    graphParams1+=(request.getParameter("isNew")!=null)?("&listNew="+request.getParameter("isNew")):("");
                    graphParams1+=(request.getParameter("listObseletePatches")!=null)?("&listObseletePatches=true"):("");
                    graphParams1+=(request.getParameter("listConfigPatches")!=null)?("&listConfigPatches=true"):("");
                    graphParams1+=(request.getParameter("selectedLanguageId")!=null)?("&selectedLanguageId="+request.getParameter("selectedLanguageId")):("&selectedLanguageId="+selectedLanguageId);
                    
                    // One graph entry: its heading, the PatchCount graph URL on this server, then
                    // the width and height, which repeat the 285 and 186 given in the URL.
                    String[][] graphParams = {{graphHeading,ClientCommonUtil.getPQWebURL(false)+"/graph?name=PatchCount&graphTitle="+graphTitle+"&width=285&height=186&osType="+type+graphParams1,"285","186"}};
                    params.setGraphParams(graphParams);
                    // getTitle relies on the PRODUCTNAME and result attributes set earlier in this
                    // method, so it must run after them.
                    params.setTitle(getTitle(request,type));
                    params.setReportName("patchdetailsreport");
                    // An emailed report takes its format from reportType, an export from the value
                    // of the export parameter itself.
                    if(request.getParameter("emailreport")!=null){
                        params.setReportType(request.getParameter("reportType"));
                    }else{
                        params.setReportType(request.getParameter("export"));
                    }
                    JasperPrint jp = null;
                    // The page is widened to the total count so the report covers every record
                    // rather than the page on screen.
                    tableModel.setPageLength(tableModel.getTotalRecordsCount());
                    TableModel tm = ReportUtil.convertFieldsToStringDataTypes(tableModel);
                    jp = ReportUtil.getReport(params, null, tm);
                    if(request.getParameter("export")!=null){
                        request.setAttribute("jasperprint",jp);
                        request.setAttribute("reportType",request.getParameter("export"));
                        return mapping.findForward("export");
                    }else if(request.getParameter("emailreport")!=null){
                        String reportType = request.getParameter("reportType");
                        // pdf is the default format for emailed reports; a sendMail result of 1 is
                        // reported as sent and any other result as a failure.
                        if(reportType==null)reportType="pdf";
                        MailManager mail = MailManager.getInstance();
                        String toAddress = request.getParameter("To");
                        String emailSubject = request.getParameter("emailSubject");
                        String emailContent = request.getParameter("emailContent");
                        logger.info("Email Content ::"+emailContent);
                        int res = mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType,request.getParameter("reportName"),params.getImageURLs());
                        if(res==1)
                            request.setAttribute("message","Report has been sent in "+reportType+" format");
                        else
                            request.setAttribute("message","There is a problem in sending report");
                        return mapping.findForward("sendemailreport");
                    }
                }
            }catch(Exception ee){
                ee.printStackTrace();
                logger.info("Exception in report generation"+ee);
            }
            // The language chooser is only filled for Windows; every type gets the resolved
            // selectedLanguageId back.
            if("Windows".equals(type)){
            	HashMap languageMap = PMUtil.getLanguages();
            	request.setAttribute("languageMap",languageMap);
            }
            request.setAttribute("selectedLanguageId",selectedLanguageId);
            return mapping.findForward("success");
        }
    }
	
	/**
	 * Rebuilds a patch-group model: for each row of the current page, or every record during
	 * report generation, it copies all columns, swaps the SUPERCEDED value for the result of
	 * getSupercededBulletinForPatch and appends a CVEID value from getCVEIDForPatch. The total
	 * record count is copied so page navigation still reflects the whole result.
	 */
	private TableNavigatorModel addCVEIDAndSupercededInTableModel(String type,TableNavigatorModel tableModel,long startIndex,long endIndex,boolean isReportGeneration){
        if(type.equals("Windows") || type.equals("Linux") || type.equals("RedHat") || type.equals("Debian") || type.equals("SuSE")){
            return tableModel;
        }
        logger.log(Level.INFO,"Here it is >>>>>> "+type);
        // Both indexes stay at column 0 if the name is not found. PATCHID is the first select
        // column of the group query, so patchId is already read when the loop reaches SUPERCEDED.
        int patchIdIndex = 0;
        int supercededIndex = 0;
		Vector cols = new Vector();
		Vector rows = new Vector();
		long totalCount = tableModel.getTotalRecordsCount();
		int colCount = tableModel.getColumnCount();
		int rowCount = 0;
		// Without report generation only the shown range is copied, so rowCount is at most
		// endIndex minus startIndex plus one.
		if(isReportGeneration)
			rowCount = (int)tableModel.getTotalRecordsCount();
		else{
			tableModel.showRange(startIndex,endIndex);
			rowCount = tableModel.getRowCount();
		}
		for(int i=0;i<colCount;i++){
			Object colName = tableModel.getColumnName(i);
			cols.add(colName);
			if(colName.equals("PATCHID")){
			    patchIdIndex = i;
			}
			if(colName.equals("SUPERCEDED")){
			    supercededIndex = i;
			}
		}
		// CVEID goes after the copied columns, matching the extra value added at the end of each
		// row.
		cols.add("CVEID");
		for(int row=0;row<rowCount;row++){
			Vector dataVec = new Vector();
			Long patchId = null;
			String sbId = null;
			// Values are added in column order, with only the SUPERCEDED slot replaced by the
			// looked-up bulletin.
			for(int col=0;col<colCount;col++){
			    if(col == patchIdIndex){
                    patchId = new Long(tableModel.getValueAt(row,col).toString());
                }
			    if(col == supercededIndex){
                    sbId = tableModel.getValueAt(row,col).toString();
                    // The lookup needs the patch id read earlier in the same row.
                    sbId = getSupercededBulletinForPatch(patchId,sbId);
                    dataVec.add(sbId);
                }else{
                    Object value = tableModel.getValueAt(row,col);
                    dataVec.add(value);
                }
			}
			String cveIdStr = getCVEIDForPatch(patchId);
			dataVec.add(cveIdStr);
			rows.add(dataVec);
		}
		// totalCount was read before showRange, so the new model keeps the full record count
		// rather than the page size.
		PMDefaultTableNavigatorModel tm = new PMDefaultTableNavigatorModel(rows,cols);
		tm.setTotalRecordsCount(totalCount);
		return tm;
	}
	
	/**
	 * Returns the CVE ids of one patch, or an empty string when none are found or a lookup fails.
	 * Ids below 100000 read the single CVEID value of the MSPatch row; larger ids collect every
	 * CVEDetail row linked through the patch's bulletin.
	 */
	private String getCVEIDForPatch(Long patchId){
		String cveId = "";
		try{
		    Persistence perAPI =PMUtil.getPersistenceAPI();
		    if(patchId < 100000){          //Windows patches
                Criteria crt = new Criteria(new Column("MSPatch","PATCHID"),patchId,0);
                DataObject dobj = perAPI.get("MSPatch",crt);
                if(!dobj.isEmpty()){
                    Row row = dobj.getFirstRow("MSPatch");
                    cveId = row.get("CVEID").toString();
                }
		    }else{
                SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
                Join join1 = new Join("Patch","Bulletin",new String[]{"BULLETINID"},new String[]{"BULLETINID"},2);
                Join join2 = new Join("Bulletin","CVEDetail",new String[]{"BULLETINID"},new String[]{"ADVISORYID"},2);
                sq.addJoin(join1);
                sq.addJoin(join2);
                sq.addSelectColumn(new Column("Patch","PATCHID"));
                sq.addSelectColumn(new Column("CVEDetail","CVEID"));
                sq.addSelectColumn(new Column("CVEDetail","ADVISORYID"));
                Criteria crt = new Criteria(new Column("Patch","PATCHID"),patchId,0);
                sq.setCriteria(crt);
                DataObject dobj =  perAPI.get(sq);
                logger.log(Level.INFO,"CVEDetaild Dobj >>>>>>> "+dobj);
                if(!dobj.isEmpty()){
                    Iterator itr = dobj.getRows("CVEDetail");
                    while(itr.hasNext()){
                        Row row = (Row)itr.next();
                        String val = row.get("CVEID").toString();
                        // The separator is a space then a comma, so two rows read as A ,B.
                        cveId += ((cveId.equals(""))?(val):(" ,"+val));
                    }
                }
		    }
		}catch(Exception ex){
			logger.log(Level.INFO,"Exception : ",ex);
		}
		return cveId;
	}
	
	/**
	 * Turns a superseded id into the BULLETINID of its MSSupercededBulletin row for patch ids
	 * below 100000; a null, 0 or unmatched id, a larger patch id, or a lookup error returns sbId
	 * unchanged.
	 */
	private String getSupercededBulletinForPatch(Long patchId,String sbId){
	    try{
	        Persistence perAPI =PMUtil.getPersistenceAPI();
	        if(patchId < 100000 && sbId != null && !sbId.equals("0")){
	            Criteria crt = new Criteria(new Column("MSSupercededBulletin","SBID"),sbId,0);
	            DataObject dobj = perAPI.get("MSSupercededBulletin",crt);
	            if(!dobj.isEmpty()){
	                Row row = dobj.getFirstRow("MSSupercededBulletin");
	                sbId = row.get("BULLETINID").toString();
	            }
	        }
	    }catch(Exception ex){
            logger.log(Level.INFO,"Exception : ",ex);
	    }
	    return sbId;
	}
	
	/**
	 * Lists the service pack names and ids affecting one product through the custom view manager;
	 * returns null when there are none or the query fails. The page length of 1000 lets a single
	 * page hold up to that many entries.
	 */
	private TableModel getServicePacks(Integer productId){
		CustomViewManager manager = null;
		TableModel tableModel = null;
		SelectQuery sq = new SelectQueryImpl(new Table("MSAffectedServicePack"));
		Join join1 = new Join("MSAffectedServicePack","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},2);
		Join join2 = new Join("MSAffectedServicePack","MSServicePack",new String[]{"SERVICEPACKID"},new String[]{"SERVICEPACKID"},2);
		sq.addJoin(join1);
		sq.addJoin(join2);
		Column col1 = new Column("MSServicePack","NAME","SERVICEPACKNAME");
		Column col2 = new Column("MSServicePack","SERVICEPACKID");
		// distinct keeps each service pack name once even when many MSAffectedServicePack rows
		// match the product.
		sq.addSelectColumn(col1.distinct());
		sq.addSelectColumn(col2);
		Criteria crt = new Criteria(new Column("Product","PRODUCTID"),productId,0);
		sq.setCriteria(crt);
		try{
			manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			tableModel = (TableModel)vData.getModel();
			long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount();
			if(rowCount < 1)
				return null;
			((NavigationModel)tableModel).setPageLength(1000);
			return tableModel;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Lists the distinct products that appear in MSAffectedServicePack, sorted by name, for the
	 * Windows product list; null when empty or on failure.
	 */
	private TableModel getProductList(){
		CustomViewManager manager = null;
		TableModel tableModel = null;
		SelectQuery sq = new SelectQueryImpl(new Table("Product"));
		Join join1 = new Join("Product","MSAffectedServicePack",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},2);
		sq.addJoin(join1);
		Column col1 = new Column("Product","NAME","PRODUCTNAME");
		Column col2 = new Column("Product","PRODUCTID");
		sq.addSelectColumn(col1.distinct());
		sq.addSelectColumn(col2);
		sq.addSortColumn(new SortColumn(new Column("Product","NAME"),true));
		try{
			manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			tableModel = (TableModel)vData.getModel();
			long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount();
			if(rowCount < 1)
				return null;
			((NavigationModel)tableModel).setPageLength(1000);
			return tableModel;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Picks the products of a Linux-family type by comparing PRODUCTID with the bounds 10000,
	 * 20000 and 30000; two of the distribution types use two bounds each, the third one bound, and
	 * plain Linux one bound. The page length is set to the row count so every product fits on one
	 * page.
	 */
	private TableModel getLinuxProductList(String type){
		CustomViewManager manager = null;
		TableModel tableModel = null;
		SelectQuery sq = new SelectQueryImpl(new Table("Product"));
		Column col1 = new Column("Product","NAME","PRODUCTNAME");
		Column col2 = new Column("Product","PRODUCTID");
		Column col3 = new Column("Product","VERSION");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		Criteria crt = null;
		if(type.equals("RedHat")){
		    Criteria crt1 = new Criteria(new Column("Product","PRODUCTID"),new Integer(10000),4);
		    Criteria crt2 = new Criteria(new Column("Product","PRODUCTID"),new Integer(20000),7);
		    crt = crt1.and(crt2);
		}else if(type.equals("Debian")){
		    Criteria crt1 = new Criteria(new Column("Product","PRODUCTID"),new Integer(20000),4);
            Criteria crt2 = new Criteria(new Column("Product","PRODUCTID"),new Integer(30000),7);
            crt = crt1.and(crt2);
		}else if(type.equals("SuSE")){
		    crt = new Criteria(new Column("Product","PRODUCTID"),new Integer(30000),4);
		}else{
            crt = new Criteria(new Column("Product","PRODUCTID"),new Integer(10000),4);
		}
		sq.setCriteria(crt);
		try{
			manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			tableModel = (TableModel)vData.getModel();
			long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount();
			if(rowCount < 1)
				return null;
			((NavigationModel)tableModel).setPageLength(rowCount);
			return tableModel;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds the listing query for a whole OS type or, for any other type value, for the patch
	 * group of that name. Each branch adds its own joins, then the common optional joins and the
	 * shared select list follow, then sort, flag filters, search criteria and the agent patch
	 * exclusion. The select order, with SQNUMBER only for Windows, fixes the column order of the
	 * models built from it.
	 */
	public static SelectQuery getPatchDetailsQuery(String type,Integer selectedLanguageId,boolean isNew,String columnName,String sortType,String select,String searchVal,boolean isConfiguration,boolean isObsolete,String	updatesType)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
		Criteria crt = null;

		if(type.equals("Windows"))
		{
			Join join1 = new Join("Patch","MSPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},2);
	        Join join2 = new Join("Patch","Bulletin",new String[]{"BULLETINID"},new String[]{"BULLETINID"},2);
            // The PMPatchLocation join ties each patch to its location row for selectedLanguageId
            // with TYPE 0, which is where PATCHNAME and the language columns are read from.
            Criteria crtML1 = new Criteria (new Column("Patch","PATCHID"), new Column("PMPatchLocation","PATCHID"), 0);
            Criteria crtML2 = new Criteria (new Column("PMPatchLocation","LANGUAGEID"), selectedLanguageId, 0);
            Criteria crtML3 = new Criteria (new Column("PMPatchLocation","TYPE"), new Integer(0), 0);
            Criteria crtML = crtML1.and(crtML2).and(crtML3);
            Join joinML = new Join ("Patch","PMPatchLocation",crtML,2);

			Criteria crtPatchType = new Criteria(new Column("Patch","PATCHID"),new Column("PMPatchType","PATCHID"),0 );
			// Windows filters by patch type only when updatesType is set: NonSecurity matches TYPE
			// 1 and Security TYPE 0; null, coming from AllUpdates, leaves PMPatchType unjoined.
			if(updatesType != null)
			{
				Criteria crtPatchType1 = null;
				if(updatesType.equals("NonSecurity"))
				{
					crtPatchType1 = new Criteria(new Column("PMPatchType","TYPE"),new Integer(1),0 );
				}
				else if(updatesType.equals("Security"))
				{
					crtPatchType1 = new Criteria(new Column("PMPatchType","TYPE"),new Integer(0),0 );
				}

				crtPatchType = crtPatchType.and(crtPatchType1);
				Join joinType = new Join("Patch","PMPatchType",crtPatchType,2);
				sq.addJoin(joinType);
			}

            Join joinMLA = new Join ("PMPatchLocation","OSLanguage",new String[]{"LANGUAGEID"},new String[]{"LANGUAGEID"},2);
	        sq.addJoin(join1);
	        sq.addJoin(join2);
	        sq.addJoin(joinML);
            sq.addJoin(joinMLA);
		}
		else if(type.equals("Linux") || type.equals("RedHat") || type.equals("Debian") || type.equals("SuSE"))
		{
			Join join1 = new Join("Patch","LinuxPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},2);
	        Join join2 = new Join("Patch","Bulletin",new String[]{"BULLETINID"},new String[]{"BULLETINID"},2);
            Criteria crtML1 = new Criteria (new Column("Patch","PATCHID"), new Column("PMPatchLocation","PATCHID"), 0);
            Criteria crtML2 = new Criteria (new Column("PMPatchLocation","LANGUAGEID"), selectedLanguageId, 0);
            Criteria crtML3 = new Criteria (new Column("PMPatchLocation","TYPE"), new Integer(0), 0);
            Criteria crtML = crtML1.and(crtML2).and(crtML3);
            Join joinML = new Join ("Patch","PMPatchLocation",crtML,2);
            Join joinMLA = new Join ("PMPatchLocation","OSLanguage",new String[]{"LANGUAGEID"},new String[]{"LANGUAGEID"},2);
			
			// Linux-family listings always require PMPatchType TYPE 0, so updatesType has no
			// effect on them.
			Criteria crtPatchType = new Criteria(new Column("Patch","PATCHID"),new Column("PMPatchType","PATCHID"),0 );
			Criteria crtPatchType1 = new Criteria(new Column("PMPatchType","TYPE"),new Integer(0),0 );
			crtPatchType = crtPatchType.and(crtPatchType1);
			Join joinType = new Join("Patch","PMPatchType",crtPatchType,2);

			sq.addJoin(joinType);
	
            sq.addJoin(join1);
	        sq.addJoin(join2);
            sq.addJoin(joinML);
            sq.addJoin(joinMLA);

			// Distribution types are told apart by LinuxPatch.PATCHID compared with 100000, 200000
			// and 300000; plain Linux adds no range and leaves crt null.
			if(type.equals("RedHat"))
			{
				Criteria crt1 = new Criteria(new Column("LinuxPatch","PATCHID"),new Long(100000),4);
				Criteria crt2 = new Criteria(new Column("LinuxPatch","PATCHID"),new Long(200000),7);
				crt = crt1.and(crt2);
			}
			else if(type.equals("Debian"))
			{
				Criteria crt1 = new Criteria(new Column("LinuxPatch","PATCHID"),new Long(200000),4);
                Criteria crt2 = new Criteria(new Column("LinuxPatch","PATCHID"),new Long(300000),7);
                crt = crt1.and(crt2);
			}
			else if(type.equals("SuSE"))
			{
				crt = new Criteria(new Column("LinuxPatch","PATCHID"),new Long(300000),4);
			}
		}
		else
		{
			// Group listing: type holds a PatchGroup GROUPNAME, and the location row is matched on
			// the PatchToGroup language instead of selectedLanguageId, which this branch does not
			// use.
			Join join1 = new Join("Patch","Bulletin",new String[]{"BULLETINID"},new String[]{"BULLETINID"},2);
			Join join2 = new Join("Patch","PatchToGroup",new String[]{"PATCHID"},new String[]{"PATCHID"},2);
			Join join3 = new Join("PatchToGroup","PatchGroup",new String[]{"PATCHGROUPID"},new String[]{"PATCHGROUPID"},2);
            Join joinML = new Join ("PatchToGroup","PMPatchLocation",new String[]{"PATCHID","LANGUAGEID"},new String[]{"PATCHID","LANGUAGEID"},2);
            Join joinMLA = new Join ("PMPatchLocation","OSLanguage",new String[]{"LANGUAGEID"},new String[]{"LANGUAGEID"},2);
	        sq.addJoin(join1);
	        sq.addJoin(join2);
	        sq.addJoin(join3);
            sq.addJoin(joinML);
            sq.addJoin(joinMLA);
			crt = new Criteria(new Column("PatchGroup","GROUPNAME"),type,0);
			Criteria crtType = new Criteria (new Column("PMPatchLocation","TYPE"), new Integer(0), 0);
            crt = crt.and(crtType);
		}

		// Store location, new-patch info and user comments are joined to supply the
		// DOWNLOADSTATUS, ISNEWPATCH and PATCHCOMMENT columns.
		Join joinA = new Join ("PMPatchLocation","PatchStoreLocation",new String[]{"PATCHID","LANGUAGEID"},new String[]{"PATCHID","LANGUAGEID"},1);
        sq.addJoin(joinA);
		Join joinB = new Join ("Patch","NewPatchInfo",new String[]{"PATCHID"},new String[]{"PATCHID"},1);
		sq.addJoin(joinB);
		Join joinC = new Join ("Patch","UserPatchComment",new String[]{"PATCHID"},new String[]{"PATCHID"},1);
		sq.addJoin(joinC);

		Column col1 = new Column("Patch","PATCHID");
		Column col2 = new Column("Patch","BULLETINID");
        Column col3 = new Column("PMPatchLocation","PATCHNAME");
		Column col4 = new Column("Bulletin","TITLE");
		Column col5 = new Column("PatchStoreLocation","STATUS","DOWNLOADSTATUS");
		Column col6 = new Column("Patch","NOREBOOT");
		Column col7 = new Column("Bulletin","DATEPOSTED");
		Column col8 = new Column("Bulletin","DATEREVISED");
		
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		if(type.equals("Windows"))
		{
			Column col9 = new Column("MSPatch","SQNUMBER");
			sq.addSelectColumn(col9);
		}
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);
        Column col8a = new Column("OSLanguage","LANGUAGEID");
        Column col8b = new Column("OSLanguage","DESCRIPTION","LANGUAGENAME");
        sq.addSelectColumn(col8a);
        sq.addSelectColumn(col8b);

		Column col10 = new Column("Patch","SEVERITYID");
		sq.addSelectColumn(col10);
		// ISNEWPATCH is NewPatchInfo's own PATCHID, so the new-patch filters below work by
		// comparing that column with null.
		Column col11 = new Column("NewPatchInfo","PATCHID","ISNEWPATCH");
		sq.addSelectColumn(col11);
		Column col12 = new Column("UserPatchComment","PATCHCOMMENT");
		sq.addSelectColumn(col12);
		Column col13 = new Column("Patch","PATCHCOMMENT","PATCHQUESTCOMMENT");
		sq.addSelectColumn(col13);
		
		// SUPERCEDED differs by type: Windows reads the superseding bulletin from
		// MSSupercededBulletin, the others select the raw Patch.SBID, which
		// addCVEIDAndSupercededInTableModel or the report's getSuperseded expression turns into
		// display text.
		if(type.equals("Windows"))
		{
			Join joinD = new Join ("Patch","MSSupercededBulletin",new String[]{"SBID"},new String[]{"SBID"},1);
		    sq.addJoin(joinD);
            Column col15 = new Column("MSSupercededBulletin","BULLETINID","SUPERCEDED");
			Column col15a = new Column("MSPatch","CVEID");
			Column col15b = new Column("MSPatch","BUGTRAQID");
			sq.addSelectColumn(col15);
			sq.addSelectColumn(col15a);
			sq.addSelectColumn(col15b);
		}
		else if(type.equals("Linux") || type.equals("RedHat") || type.equals("Debian") || type.equals("SuSE"))
		{
			// getFormatedTableModel gathers all CVEDetail rows of a patch into one comma-joined
			// string.
			Join join2a = new Join ("Bulletin","CVEDetail",new String[]{"BULLETINID"},new String[]{"ADVISORYID"},1);
			sq.addJoin(join2a);
			Column col15 = new Column("Patch","SBID","SUPERCEDED");
			sq.addSelectColumn(col15);
			Column col15a = new Column("CVEDetail","CVEID");
			sq.addSelectColumn(col15a);
		}
		else
		{
			Column col15 = new Column("Patch","SBID","SUPERCEDED");
			sq.addSelectColumn(col15);
		}

		Column col16 = new Column("Patch","ISCONFIGURATION");
		sq.addSelectColumn(col16);

		// A missing column name or PATCHID sorts on PATCHID directly, ascending only when sortType
		// is exactly ascending; any other column is resolved by PMUtil.getSortColumn.
		if(columnName != null && !columnName.equals("PATCHID"))
		{
			SortColumn sortColumn = PMUtil.getSortColumn(sq,columnName,sortType);
			sq.addSortColumn(sortColumn);
		}
		else
		{
			SortColumn sortCol = new SortColumn(col1,"ascending".equals(sortType));
			sq.addSortColumn(sortCol);
		}
		
		// Each filter is ANDed onto crt, which may still be null here for plain Linux, hence the
		// null checks.
		if(isNew){
            Criteria newCriteria = new Criteria(new Column("NewPatchInfo","PATCHID"),null,1);
			crt = (crt==null)?newCriteria:crt.and(newCriteria);
		}
		if(isConfiguration){
            // ISCONFIGURATION is compared with the string true.
            Criteria configCriteria = new Criteria(new Column("Patch","ISCONFIGURATION"),"true",0);
			crt = (crt==null)?configCriteria:crt.and(configCriteria);
		}if(isObsolete){
			Criteria obsoleteCriteria = new Criteria(new Column("Patch","SBID"),"0",1);
			crt = (crt==null)?obsoleteCriteria:crt.and(obsoleteCriteria);
		}
		Criteria searchCri = null;
		if(select != null)
		{
			// Searching ISNEWPATCH for new, in any case, builds the same NewPatchInfo test as the
			// isNew flag; any other text builds the opposite test.
			if(select.equals("ISNEWPATCH"))
			{
				if(searchVal!=null && searchVal.equalsIgnoreCase("new")){
					searchCri = new Criteria(new Column("NewPatchInfo","PATCHID"),null,1);
				}else{
					searchCri = new Criteria(new Column("NewPatchInfo","PATCHID"),null,0);
				}
			}
			else if(select.equals("PATCHTYPE"))
			{
				if((searchVal != null) && (searchVal.toLowerCase().equals("obsolete"))){
					searchCri = new Criteria(new Column("Patch","SBID"),"0",1);
				}
				else if((searchVal != null) && (searchVal.toLowerCase().equals("informational"))){
					searchCri = new Criteria(new Column("Patch","ISCONFIGURATION"),"true",0);
				}
				else if((searchVal != null) && (searchVal.toLowerCase().equals("regular"))){
					Criteria patchTypeCrt1 = new Criteria(new Column("Patch","SBID"),"0",0);
					Criteria patchTypeCrt2 = new Criteria(new Column("Patch","ISCONFIGURATION"),"true",1);
					searchCri = patchTypeCrt1.and(patchTypeCrt2);
				}
				else{
					searchCri = new Criteria(new Column("Patch","PATCHID"),"0",0);
				}
			}
			else if(select.equals("CVEID") && (type.equals("Linux") || type.equals("RedHat") || type.equals("Debian") || type.equals("SuSE"))){
				searchCri = new Criteria(new Column("CVEDetail","CVEID"),searchVal,0);
			}else
			{
				searchCri = PMUtil.getSearchCriteria(sq,select,searchVal);
			}
			if(crt==null){
				crt = searchCri;
			}
			else{
				crt=crt.and(searchCri);
			}
		}

		int agentPatchID = 99000; // excludes the agent patch id
		// ANDed onto whatever criteria exist, so crt is never null when it is set on the query.
		Criteria crtAgentPatch = new Criteria(new Column("Patch","PATCHID"),new Integer(agentPatchID),1);
		if(crtAgentPatch != null)
		{
			if(crt!=null)
				crt = crt.and(crtAgentPatch);
			else
				crt = crtAgentPatch;
		}
		sq.setCriteria(crt);

		return sq;
	}
	
	/**
	 * Runs the query and builds a fixed 17-column model for Linux-family results, one row per
	 * Patch row of the DataObject. Rows outside the 1-based range startIndex to endIndex are
	 * counted but skipped unless a report is generated, e.g. 60 patches with range 26 to 50 keep
	 * rows 26 to 50 and a total of 60. Any exception is logged and null is returned.
	 */
	private static TableNavigatorModel getFormatedTableModel(SelectQuery sq,long startIndex,long endIndex,boolean isReportGeneration)
	{
		// These names must stay in the same order as the values added to dataVector1 below.
		Vector cols = new Vector();
		cols.add("PATCHID"); 
		cols.add("BULLETINID");
		cols.add("PATCHNAME");
		cols.add("TITLE");
     	cols.add("DOWNLOADSTATUS");
		cols.add("NOREBOOT");
		cols.add("DATEPOSTED");
		cols.add("DATEREVISED");
		cols.add("SEVERITYID");
		cols.add("ISNEWPATCH");
		cols.add("PATCHCOMMENT");
		cols.add("PATCHQUESTCOMMENT");
		cols.add("SUPERCEDED");
        cols.add("ISCONFIGURATION");
		cols.add("CVEID");
        cols.add("LANGUAGEID");
        cols.add("LANGUAGENAME");

		Vector rows = new Vector();
		try{
            // Extra aliased columns of Patch, Bulletin, PatchStoreLocation, CVEDetail,
            // UserPatchComment and PMPatchLocation are added to the caller's query in place; ecolA
            // supplies Patch.PATCHNAME, which the loop reads instead of the PMPatchLocation name.
            Column ecolA = new Column("Patch","PATCHNAME","PATCHNAME_PATCH");
            Column ecol1 = new Column("Bulletin","BULLETINID","BULLETINID_1");
            Column ecol2 = new Column("PatchStoreLocation","PATCHID","PATCHID_1");
            Column ecol2a = new Column("PatchStoreLocation","LANGUAGEID","LANGUAGEID_PSL");
			Column ecol3 = new Column("CVEDetail","ADVISORYID","ADVISORYID_1");
			Column ecol4 = new Column("UserPatchComment","PATCHID","PATCHID_2");
            Column ecol5 = new Column("PMPatchLocation","PATCHID","PATCHID_3");
            Column ecol6 = new Column("PMPatchLocation","LANGUAGEID","LANGUAGEID_1");
            Column ecol7 = new Column("PMPatchLocation","PMLOCATIONID");
            sq.addSelectColumn(ecolA);
			sq.addSelectColumn(ecol1);
			sq.addSelectColumn(ecol2);
			sq.addSelectColumn(ecol2a);
			sq.addSelectColumn(ecol3);
			sq.addSelectColumn(ecol4);
            sq.addSelectColumn(ecol5);
            sq.addSelectColumn(ecol6);
            sq.addSelectColumn(ecol7);
			
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get(sq);
			long totalCount = 0;
			if(!dobj.isEmpty())
			{	
                // One language row serves every patch, since each query routed here filters
                // PMPatchLocation to the single selectedLanguageId.
                Row languageRow = dobj.getFirstRow("OSLanguage");
				ArrayList tableList = new ArrayList();
				// Tables whose rows getDataObject gathers for one Patch row.
				tableList.add("Patch"); tableList.add("Bulletin"); tableList.add("LinuxPatch"); tableList.add("PatchStoreLocation");
				tableList.add("NewPatchInfo"); tableList.add("UserPatchComment"); tableList.add("CVEDetail");
				
				Iterator itr = dobj.getRows("Patch");
				while(itr.hasNext())
				{
				    Row row = (Row)itr.next();
				    totalCount++;
				    // totalCount is incremented before the range test, making it the 1-based
				    // position of the current row.
				    if(!isReportGeneration && (totalCount < startIndex || totalCount  > endIndex ))
					    continue;
				    DataObject dataObject = dobj.getDataObject(tableList,row);
                    Vector dataVector1 = new Vector();
                    Row patchRow = dataObject.getFirstRow("Patch");
                    Row bulletinRow = dataObject.getFirstRow("Bulletin");
                    Row patchStoreRow = null;
                    if(dataObject.containsTable("PatchStoreLocation"))
                        patchStoreRow = dataObject.getFirstRow("PatchStoreLocation");
                    Row newPatchInfoRow = null;
                    if(dataObject.containsTable("NewPatchInfo"))
                        newPatchInfoRow = dataObject.getFirstRow("NewPatchInfo");
                    Row userPatchCommentRow = null;
                    if(dataObject.containsTable("UserPatchComment"))
                        userPatchCommentRow = dataObject.getFirstRow("UserPatchComment");
	
					Object patchId = patchRow.get("PATCHID");
					Object bulletinId = patchRow.get("BULLETINID");
					Object patchName = patchRow.get("PATCHNAME");
					Object title = bulletinRow.get("TITLE");
					Object noreboot = patchRow.get("NOREBOOT");

					Object datePosted = bulletinRow.get("DATEPOSTED");
					Object dateRevised = bulletinRow.get("DATEREVISED");

					Object severityid = patchRow.get("SEVERITYID");
					Object newPatchId = (newPatchInfoRow != null)?(newPatchInfoRow.get("PATCHID")):null ;
					Object patchcomment = (userPatchCommentRow != null)?(userPatchCommentRow.get("PATCHCOMMENT")):null;
                    Object patchquestcomment = patchRow.get("PATCHCOMMENT");
					Object sbid = patchRow.get("SBID");
					Object isconfig = patchRow.get("ISCONFIGURATION");
                    Object languageId = languageRow.get("LANGUAGEID");
                    Object languageName = languageRow.get("DESCRIPTION");

                    // Download status is looked up in the full DataObject by patch and language,
                    // replacing the store row found above; no matching row leaves the status null.
                    Criteria crt1 = new Criteria(new Column("PatchStoreLocation","PATCHID"),new Long(patchId.toString()),0);
                    Criteria crt2 = new Criteria(new Column("PatchStoreLocation","LANGUAGEID"),new Integer(languageId.toString()),0);
                    Criteria crt = crt1.and(crt2);
                    patchStoreRow = dobj.getRow("PatchStoreLocation",crt);
                    Object downloadStatus =  (patchStoreRow != null)?(patchStoreRow.get("STATUS")):null;
					String cveid = "";
					Row cveDetailRow = null;
					// CVE ids are joined with a comma and a space; a patch without CVEDetail rows
					// gets NA.
					if(dataObject.containsTable("CVEDetail")){
                        Iterator cveit = dataObject.getRows("CVEDetail");
			            while(cveit.hasNext()){
                            Row cverow = (Row)cveit.next();
                            String cveval = cverow.get("CVEID").toString();
			                cveid += ((cveid.equals(""))?(cveval):(", "+cveval));
			            }
			        }else{
			            cveid = "NA";
			        }
			        
			        dataVector1.add(patchId);
			        dataVector1.add(bulletinId);
			        dataVector1.add(patchName);
			        dataVector1.add(title);
			        dataVector1.add(downloadStatus);
			        dataVector1.add(noreboot);
			        dataVector1.add(datePosted);
			        dataVector1.add(dateRevised);
			        dataVector1.add(severityid);
			        dataVector1.add(newPatchId);
			        dataVector1.add(patchcomment);
			        dataVector1.add(patchquestcomment);
			        dataVector1.add(sbid);
			        dataVector1.add(isconfig);
			        dataVector1.add(cveid);
			        dataVector1.add(languageId);
			        dataVector1.add(languageName);
					rows.add(dataVector1);
				}
			}
			// The total is the number of Patch rows seen, independent of the page, so the
			// navigator can page through all of them.
			PMDefaultTableNavigatorModel tableModel = new PMDefaultTableNavigatorModel(rows,cols);
			logger.log(Level.INFO,"Records in table : "+tableModel.getRowCount());
		    tableModel.setTotalRecordsCount(totalCount);
		    return tableModel;
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception : ",ex);
			return null;
		}
	}
	/**
	 * Lists the distinct app group names for patches of one Linux product; the group join also
	 * matches OSNAME from PMUtil.getLinuxOSName, so groups of other distributions are not picked
	 * up. Returns null when empty or on failure.
	 */
	private TableModel getAppGroupNames(Integer productId){
		CustomViewManager manager = null;
		TableModel tableModel = null;
		SelectQuery sq = new SelectQueryImpl(new Table("LinuxPatch"));

		String osName = PMUtil.getLinuxOSName(productId);

		Criteria joinCrt1 = new Criteria(new Column("LinuxPatch","APPNAME"),new Column("LinuxAppGroup","APPNAME"),0);
		Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup","OSNAME"),osName,0);
		Criteria joinCrt = joinCrt1.and(joinCrt2);
		Join join1 = new Join("LinuxPatch","LinuxAppGroup",joinCrt,1);
		Join join2 = new Join("LinuxPatch","Patch",new String[]{"PATCHID"},new String[]{"PATCHID"},2);
		Join join3 = new Join("Patch","AffectedProduct",new String[]{"PATCHID"},new String[]{"PATCHID"},2);

		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		Column col1 = new Column("LinuxAppGroup","GROUPNAME");
		sq.addSelectColumn(col1.distinct());
		Criteria crt = new Criteria(new Column("AffectedProduct","PRODUCTID"),productId,0);
		sq.setCriteria(crt);

		try{

			manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			tableModel = (TableModel)vData.getModel();
			long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount();
			if(rowCount < 1)
				return null;
			((NavigationModel)tableModel).setPageLength(1000);
			return tableModel;

		}catch(Exception ex){

			ex.printStackTrace();
			return null;

		}
	}
	
	/**
	 * Builds the query for one product and, for Windows, optionally one service pack. Windows
	 * starts from MSAffectedServicePack and joins PMPatchType by PATCHID, adding the updatesType
	 * filter at the end; other types start from AffectedProduct with PMPatchType TYPE 0 in the
	 * join itself. The product criterion is always set, so the later and() calls never start from
	 * null.
	 */
	public static SelectQuery getPatchDetailsQueryFromProduct(String type,Integer selectedLanguageId,boolean isNew,Integer productId,Integer servicePackId,String columnName,String sortType,String select,String searchVal,boolean isConfiguration,boolean isObsolete,String updatesType)
	{
		SelectQuery sq = null;
		Criteria crt = null;

		if(type.equals("Windows"))
		{
			sq = new SelectQueryImpl(new Table("MSAffectedServicePack"));
			Join join1 = new Join("MSAffectedServicePack","MSServicePack",new String[]{"SERVICEPACKID"},new String[]{"SERVICEPACKID"},2);
			Join join2 = new Join("MSAffectedServicePack","MSProduct",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},2);
			Join join3 = new Join("MSProduct","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},2);
			Join join4 = new Join("MSAffectedServicePack","Patch",new String[]{"PATCHID"},new String[]{"PATCHID"},2);
			Join join5 = new Join("Patch","Bulletin",new String[]{"BULLETINID"},new String[]{"BULLETINID"},2);
			Join join6 = new Join("Patch","MSPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},2);

			Join join6a = new Join("Patch","PMPatchType",new String[]{"PATCHID"},new String[]{"PATCHID"},2);

			sq.addJoin(join1);
			sq.addJoin(join2);
			sq.addJoin(join3);
			sq.addJoin(join4);
			sq.addJoin(join5);
			sq.addJoin(join6);
			sq.addJoin(join6a);
		}
		else
		{
			sq = new SelectQueryImpl(new Table("AffectedProduct"));
			Join join1 = new Join("AffectedProduct","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},2);
			Join join2 = new Join("AffectedProduct","Patch",new String[]{"PATCHID"},new String[]{"PATCHID"},2);
			Join join3 = new Join("Patch","Bulletin",new String[]{"BULLETINID"},new String[]{"BULLETINID"},2);

			Criteria crtPatchType = new Criteria(new Column("Patch","PATCHID"),new Column("PMPatchType","PATCHID"),0 );
			Criteria crtPatchType1 = new Criteria(new Column("PMPatchType","TYPE"),new Integer(0),0 );
			crtPatchType = crtPatchType.and(crtPatchType1);
			Join joinType = new Join("Patch","PMPatchType",crtPatchType,2);

			sq.addJoin(join1);
			sq.addJoin(join2);
			sq.addJoin(join3);
			sq.addJoin(joinType);
		}

        // From here the language join, optional joins and select list follow getPatchDetailsQuery,
        // so models from either builder share column names.
        Criteria crtML1 = new Criteria (new Column("Patch","PATCHID"), new Column("PMPatchLocation","PATCHID"), 0);
        Criteria crtML2 = new Criteria (new Column("PMPatchLocation","LANGUAGEID"), selectedLanguageId, 0);
        Criteria crtML3 = new Criteria (new Column("PMPatchLocation","TYPE"), new Integer(0), 0);
        Criteria crtML = crtML1.and(crtML2).and(crtML3);
        Join joinML = new Join ("Patch","PMPatchLocation",crtML,2);
        Join joinMLA = new Join ("PMPatchLocation","OSLanguage",new String[]{"LANGUAGEID"},new String[]{"LANGUAGEID"},2);
        sq.addJoin(joinML);
        sq.addJoin(joinMLA);

		Join joinA = new Join ("PMPatchLocation","PatchStoreLocation",new String[]{"PATCHID","LANGUAGEID"},new String[]{"PATCHID","LANGUAGEID"},1);
        sq.addJoin(joinA);
		Join joinB = new Join ("Patch","NewPatchInfo",new String[]{"PATCHID"},new String[]{"PATCHID"},1);
		sq.addJoin(joinB);
		Join joinC = new Join ("Patch","UserPatchComment",new String[]{"PATCHID"},new String[]{"PATCHID"},1);
		sq.addJoin(joinC);

		Column col1 = new Column("Patch","PATCHID");
		Column col2 = new Column("Patch","BULLETINID");
		Column col3 = new Column("PMPatchLocation","PATCHNAME");
		Column col4 = new Column("Bulletin","TITLE");
		Column col5 = new Column("PatchStoreLocation","STATUS","DOWNLOADSTATUS");
		Column col6 = new Column("Patch","NOREBOOT");
		Column col7 = new Column("Bulletin","DATEPOSTED");
		Column col8 = new Column("Bulletin","DATEREVISED");

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		if(type.equals("Windows"))
		{
			Column col9 = new Column("MSPatch","SQNUMBER");
			sq.addSelectColumn(col9);
		}
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);
        Column col8a = new Column("OSLanguage","LANGUAGEID");
        Column col8b = new Column("OSLanguage","DESCRIPTION","LANGUAGENAME");
        sq.addSelectColumn(col8a);
        sq.addSelectColumn(col8b);

		Column col10 = new Column("Patch","SEVERITYID");
		sq.addSelectColumn(col10);
		Column col11 = new Column("NewPatchInfo","PATCHID","ISNEWPATCH");
		sq.addSelectColumn(col11);
		Column col12 = new Column("UserPatchComment","PATCHCOMMENT");
		sq.addSelectColumn(col12);
		Column col13 = new Column("Patch","PATCHCOMMENT","PATCHQUESTCOMMENT");
		sq.addSelectColumn(col13);
		if(type.equals("Windows"))
		{
			Join joinD = new Join ("Patch","MSSupercededBulletin",new String[]{"SBID"},new String[]{"SBID"},1);
			sq.addJoin(joinD);
            Column col15 = new Column("MSSupercededBulletin","BULLETINID","SUPERCEDED");
			Column col15a = new Column("MSPatch","CVEID");
			Column col15b = new Column("MSPatch","BUGTRAQID");
			sq.addSelectColumn(col15);
			sq.addSelectColumn(col15a);
			sq.addSelectColumn(col15b);
		}
		else
		{
			// Non-Windows products always get CVEDetail joined and CVEID selected, as
			// getFormatedTableModel expects for Linux-family types.
			Column col15 = new Column("Patch","SBID","SUPERCEDED");
			sq.addSelectColumn(col15);
            Join join2a = new Join ("Bulletin","CVEDetail",new String[]{"BULLETINID"},new String[]{"ADVISORYID"},1);
            sq.addJoin(join2a);
            Column col15a = new Column("CVEDetail","CVEID");
            sq.addSelectColumn(col15a);

		}
        Column col16 = new Column("Patch","ISCONFIGURATION");
        sq.addSelectColumn(col16);

		// With a service pack both ids are matched; without one the query is grouped by PATCHID.
		if(type.equals("Windows"))
		{
			Criteria crt1 = new Criteria(new Column("Product","PRODUCTID"),productId,0);
			if(servicePackId!=null)
			{
				Criteria crt2 = new Criteria(new Column("MSServicePack","SERVICEPACKID"),servicePackId,0);
				crt = crt1.and(crt2);
			}
			else
			{
				crt = crt1;
				sq.addGroupByColumn(new Column("Patch","PATCHID")); //To avoid multiple display in case service pack is null for windows 
			}
		}
		else
		{
			crt = new Criteria(new Column("Product","PRODUCTID"),productId,0);
		}
		
		if(isNew)
		{
            Criteria newCriteria = new Criteria(new Column("NewPatchInfo","PATCHID"),null,1); 
			crt = (crt==null)?newCriteria:crt.and(newCriteria);
		}
		if(isConfiguration)
		{
            Criteria configCriteria = new Criteria(new Column("Patch","ISCONFIGURATION"),"true",0); 
			crt = (crt==null)?configCriteria:crt.and(configCriteria);
		}
		if(isObsolete)
		{
			Criteria obsoleteCriteria = new Criteria(new Column("Patch","SBID"),"0",1); 
			crt = (crt==null)?obsoleteCriteria:crt.and(obsoleteCriteria);

		}
		// Same search mapping as getPatchDetailsQuery, except that an unknown PATCHTYPE word and a
		// Linux CVEID search have no special case here.
		Criteria searchCri = null;
		if(select != null)
		{
			if(select.equals("ISNEWPATCH"))
			{
				if(searchVal!=null && searchVal.equalsIgnoreCase("new")){
					searchCri = new Criteria(new Column("NewPatchInfo","PATCHID"),null,1);
				}else{
					searchCri = new Criteria(new Column("NewPatchInfo","PATCHID"),null,0);
				}
			}
			else if(select.equals("PATCHTYPE"))
			{
				if((searchVal != null) && (searchVal.toLowerCase().equals("obsolete"))){
					searchCri = new Criteria(new Column("Patch","SBID"),"0",1);
				}
				else if((searchVal != null) && (searchVal.toLowerCase().equals("informational"))){
					searchCri = new Criteria(new Column("Patch","ISCONFIGURATION"),"true",0);
				}
				else if((searchVal != null) && (searchVal.toLowerCase().equals("regular"))){
					Criteria patchTypeCrt1 = new Criteria(new Column("Patch","SBID"),"0",0);
					Criteria patchTypeCrt2 = new Criteria(new Column("Patch","ISCONFIGURATION"),"true",1);
					searchCri = patchTypeCrt1.and(patchTypeCrt2);
				}
			}
			else
			{
				searchCri = PMUtil.getSearchCriteria(sq,select,searchVal);
			}
			crt = crt.and(searchCri);
		}

		// Security matches PMPatchType TYPE 0 and NonSecurity TYPE 1; null, from AllUpdates, adds
		// nothing.
		if(updatesType != null)
		{
			Criteria crtUpdates = null;
			if(updatesType.equals("NonSecurity"))
			{
				crtUpdates = new Criteria(new Column("PMPatchType","TYPE"),new Integer(1),0); 
			}
			else if(updatesType.equals("Security"))
			{
				crtUpdates = new Criteria(new Column("PMPatchType","TYPE"),new Integer(0),0);
			}

			crt = crt.and(crtUpdates);
		}

		sq.setCriteria(crt);

		SortColumn sortCol=null;
		// With no column the sort is on PATCHID, descending unless sortType is ascending; a named
		// column, PATCHID included, goes to PMUtil.getSortColumn.
		if(columnName == null)
		{
			if(sortType == null)
			{
				sortType = "descending";
			}
			sortCol = new SortColumn(col1,"ascending".equals(sortType));
			sq.addSortColumn(sortCol);
		}
		else
		{
		    sortCol = PMUtil.getSortColumn(sq,columnName,sortType);
		    sq.addSortColumn(sortCol);
		}
		return sq;
	}
	
	/**
	 * Builds the query for one Linux app group within a product; type only decides where
	 * SUPERCEDED comes from, and CVEID is always selected. isConfiguration, isObsolete and
	 * updatesType are not parameters, so those filters do not apply to group drill-downs.
	 */
	public static SelectQuery getPatchDetailsQueryForGroupName(String type,Integer selectedLanguageId,boolean isNew,Integer productId,String groupName,String columnName,String sortType,String select,String searchVal)
	{
		SelectQuery sq = null;
        Criteria crt = null;
		sq = new SelectQueryImpl(new Table("AffectedProduct"));
		Join join1 = new Join("AffectedProduct","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},2);
		Join join2 = new Join("AffectedProduct","Patch",new String[]{"PATCHID"},new String[]{"PATCHID"},2);
		Join join3 = new Join("Patch","Bulletin",new String[]{"BULLETINID"},new String[]{"BULLETINID"},2);
		Join join4 = new Join("Patch","LinuxPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},2);

		// The group join matches both the application name and the product's OS name.
		String osName = PMUtil.getLinuxOSName(productId);
		Criteria joinCrt1 = new Criteria(new Column("LinuxPatch","APPNAME"),new Column("LinuxAppGroup","APPNAME"),0);
		Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup","OSNAME"),osName,0);
		Criteria joinCrt = joinCrt1.and(joinCrt2);
		Join join5 = new Join("LinuxPatch","LinuxAppGroup",joinCrt,1);

        sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join5);

        Criteria crtML1 = new Criteria (new Column("Patch","PATCHID"), new Column("PMPatchLocation","PATCHID"), 0);
        Criteria crtML2 = new Criteria (new Column("PMPatchLocation","LANGUAGEID"), selectedLanguageId, 0);
        Criteria crtML3 = new Criteria (new Column("PMPatchLocation","TYPE"), new Integer(0), 0);
        Criteria crtML = crtML1.and(crtML2).and(crtML3);
        Join joinML = new Join ("Patch","PMPatchLocation",crtML,2);
        Join joinMLA = new Join ("PMPatchLocation","OSLanguage",new String[]{"LANGUAGEID"},new String[]{"LANGUAGEID"},2);
        sq.addJoin(joinML);
        sq.addJoin(joinMLA);

		Join joinA = new Join ("PMPatchLocation","PatchStoreLocation",new String[]{"PATCHID","LANGUAGEID"},new String[]{"PATCHID","LANGUAGEID"},1);
        sq.addJoin(joinA);
		Join joinB = new Join ("Patch","NewPatchInfo",new String[]{"PATCHID"},new String[]{"PATCHID"},1);
		sq.addJoin(joinB);
		Join joinC = new Join ("Patch","UserPatchComment",new String[]{"PATCHID"},new String[]{"PATCHID"},1);
		sq.addJoin(joinC);
		Join joinC1 = new Join ("Bulletin","CVEDetail",new String[]{"BULLETINID"},new String[]{"ADVISORYID"},1);
		sq.addJoin(joinC1);

		Column col1 = new Column("Patch","PATCHID");
		Column col2 = new Column("Patch","BULLETINID");
		Column col3 = new Column("PMPatchLocation","PATCHNAME");
		Column col4 = new Column("Bulletin","TITLE");
		Column col5 = new Column("PatchStoreLocation","STATUS","DOWNLOADSTATUS");
		Column col6 = new Column("Patch","NOREBOOT");
		Column col7 = new Column("Bulletin","DATEPOSTED");
		Column col8 = new Column("Bulletin","DATEREVISED");

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);
        Column col8a = new Column("OSLanguage","LANGUAGEID");
        Column col8b = new Column("OSLanguage","DESCRIPTION","LANGUAGENAME");
        sq.addSelectColumn(col8a);
        sq.addSelectColumn(col8b);

		Column col10 = new Column("Patch","SEVERITYID");
		sq.addSelectColumn(col10);
		Column col11 = new Column("NewPatchInfo","PATCHID","ISNEWPATCH");
		sq.addSelectColumn(col11);
		Column col12 = new Column("UserPatchComment","PATCHCOMMENT");
		sq.addSelectColumn(col12);
		Column col13 = new Column("Patch","PATCHCOMMENT","PATCHQUESTCOMMENT");
		sq.addSelectColumn(col13);
		if(type.equals("Windows"))
		{
			Join joinD = new Join ("Patch","MSSupercededBulletin",new String[]{"SBID"},new String[]{"SBID"},1);
			sq.addJoin(joinD);
            Column col15 = new Column("MSSupercededBulletin","BULLETINID","SUPERCEDED");
			sq.addSelectColumn(col15);
		}
		else
		{
			Column col15 = new Column("Patch","SBID","SUPERCEDED");
			sq.addSelectColumn(col15);
		}
        Column col16 = new Column("Patch","ISCONFIGURATION");
        sq.addSelectColumn(col16);
        Column col16a = new Column("CVEDetail","CVEID");
        sq.addSelectColumn(col16a);

		crt = new Criteria(new Column("Product","PRODUCTID"),productId,0);
		Criteria crt1 = null;
		// The Others entry, in any case, is matched by comparing GROUPNAME with null instead of
		// with a name.
		if("Others".equalsIgnoreCase(groupName))
			crt1 = new Criteria(new Column("LinuxAppGroup","GROUPNAME"),null,0);
		else
			crt1 = new Criteria(new Column("LinuxAppGroup","GROUPNAME"),groupName,0);
			
		if(isNew){
			
			Criteria newCriteria = new Criteria(new Column("NewPatchInfo","PATCHID"),null,1); 
			crt = (crt==null)?newCriteria:crt.and(newCriteria);
		}

		Criteria searchCri = null;
		if(select != null)
		{
			if(select.equals("ISNEWPATCH"))
			{
				if(searchVal!=null && searchVal.equalsIgnoreCase("new")){
					searchCri = new Criteria(new Column("NewPatchInfo","PATCHID"),null,1);
				}else{
					searchCri = new Criteria(new Column("NewPatchInfo","PATCHID"),null,0);
				}
			}
			else if(select.equals("PATCHTYPE"))
			{
				if((searchVal != null) && (searchVal.toLowerCase().equals("obsolete"))){
					searchCri = new Criteria(new Column("Patch","SBID"),"0",1);
				}
				else if((searchVal != null) && (searchVal.toLowerCase().equals("informational"))){
					searchCri = new Criteria(new Column("Patch","ISCONFIGURATION"),"true",0);
				}
				else if((searchVal != null) && (searchVal.toLowerCase().equals("regular"))){
					Criteria patchTypeCrt1 = new Criteria(new Column("Patch","SBID"),"0",0);
					Criteria patchTypeCrt2 = new Criteria(new Column("Patch","ISCONFIGURATION"),"true",1);
					searchCri = patchTypeCrt1.and(patchTypeCrt2);
				}
			}
			else
			{
				searchCri = PMUtil.getSearchCriteria(sq,select,searchVal);
			}
			crt = crt.and(searchCri);
		}
		// The group criterion is ANDed last, after the product, new-patch and search criteria.
		crt = crt.and(crt1);
		sq.setCriteria(crt);

        SortColumn sortCol= null;
        // With no column the sort is PATCHID ascending whatever sortType holds.
        if(columnName == null)
		{
            sortCol = new SortColumn(col1,true);
            sq.addSortColumn(sortCol);
        }
        else{
            sortCol = PMUtil.getSortColumn(sq,columnName,sortType);
            sq.addSortColumn(sortCol);
		}
		return sq;
	}
	
	/**
	 * Returns the alphabetically first GROUPNAME, or null when no group exists or the query fails;
	 * execute forwards to nopatchgroup on null.
	 */
	private String getFirstPatchGroupName(){
		String gname = null;
		SelectQuery sq = new SelectQueryImpl(new Table("PatchGroup"));
		Column col1 = new Column("PatchGroup","GROUPNAME");
		Column col2 = new Column("PatchGroup","PATCHGROUPID");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSortColumn(new SortColumn(col1,true));
		try{
			DataObject dobj = DataAccess.get(sq);
			Iterator it = dobj.getRows("PatchGroup");
			if(it.hasNext()){
				Row row = (Row)it.next();
				gname = row.get("GROUPNAME").toString();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return gname;
	}
	
	/**
	 * Builds the report title from type, the PRODUCTNAME and result request attributes and the
	 * SERVICEPACKNAME, GROUPNAME and isNew parameters. E.g. type Windows with product P and
	 * service pack S gives Windows Patches >> P  >>  S, a search over all Linux patches gives All
	 * Linux Patches >> Search Result, and group G without product gives All Patches in group >> G.
	 */
	private String getTitle(HttpServletRequest request,String type){
		String title = "Patch Details";
		if(type != null){
			if((String)request.getAttribute("result") == null){
				if(request.getAttribute("PRODUCTNAME")!=null){
					String spname = "";
					if(request.getParameter("SERVICEPACKNAME")!=null){
						spname = "  >>  "+request.getParameter("SERVICEPACKNAME");
					}else if(request.getParameter("GROUPNAME")!=null){
						spname = "  >> "+request.getParameter("GROUPNAME");
					}
					title = type+" Patches >> "+request.getAttribute("PRODUCTNAME")+spname;
				}else if("Linux".equals(type) || "RedHat".equals(type) || "Debian".equals(type) || "SuSE".equals(type) || "Windows".equals(type)){
					String newCaption = "";
					if( request.getParameter("isNew")!=null)
						newCaption = " >> New Patches ";
					title = "All "+type+" Patches"+newCaption;
				}
				else{
					title = "All Patches in group >> "+type;
				}
			}else{
				// For search results a product title adds only the service pack name, never the
				// group name.
				if("Linux".equals(type) || "RedHat".equals(type) || "Debian".equals(type) || "SuSE".equals(type) || "Windows".equals(type)){
					if(request.getAttribute("PRODUCTNAME")!=null){
						String spname = "";
						if(request.getParameter("SERVICEPACKNAME")!=null){
							spname = " >>  "+request.getParameter("SERVICEPACKNAME");
						}
						title = type+" Patches >> "+request.getAttribute("PRODUCTNAME")+spname;
					}else{
						String newCaption = "";
						if( request.getParameter("isNew")!=null)
							newCaption = " >> New Patches ";
						title = "All "+type+" Patches"+newCaption+" >> "+request.getAttribute("result");
					}
				}
				else{
                    title = "All Patches in group >> "+type+" >>"+request.getAttribute("result");
				}
			}
		}else{
			title = "All Patches";
		}
		return title;
	}

	/**
	 * Display text for a superseded value, called by the report expressions through its fully
	 * qualified name: null, 0 or an empty string give NA, e.g. 0 shows NA while 1234 shows 1234.
	 */
	public static String getSuperseded(Object obj)
	{
		if(obj == null || obj.toString().equals("0") || obj.toString().equals(""))
		{
			return "NA";
		}
		else
		{
			return obj.toString();
		}
	}
}
