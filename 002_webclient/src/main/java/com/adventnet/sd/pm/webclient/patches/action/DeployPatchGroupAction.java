/*
 * Builds the patch-deployment views for a set of patches and a set of custom system groups:
 * systems where the patches are "Missing", systems where they are "Available", and patches that
 * reach no system in those groups. The views go on the request for the "patchselection" page. When
 * an "export" or "emailreport" parameter is present, one view is rebuilt from the group, patch and
 * language strings sent back with the request, turned into a JasperPrint report, and then
 * forwarded for export or mailed. Patches travel as two parallel lists of patch IDs and language
 * IDs, where index i of both lists forms one pair, and every query builder here reads them by the
 * same index. Patch-group input is first expanded into "patchId:languageId" entries through the
 * PatchToGroup table.
 */
package com.adventnet.sd.pm.webclient.patches.action;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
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
 * This class is responsible for showing the three views of Available Patches,
 * Missing Patches and Patch Not Relevant To Any System for a group of systems on which a
 * particular patch/patches is to be deployed.
 */
public class DeployPatchGroupAction extends Action
{
    /**
     * Shared by the action and its static query helpers; every caught failure in this class is
     * logged at INFO level and turned into a null, false or partial return value instead of being
     * rethrown.
     */
    private static Logger logger = Logger.getLogger(DeployPatchGroupAction.class.getName());

    /**
     * Method called for invoking this action
     * @param mapping The ActionMapping used to select this instance.
     * @param form The optional ActionForm bean for this request (if any)
     * @param request The HTTPServletRequest for this request.
     * @param response The HTTPServletResponse for this request.
     * @return ActionForward instance describing where and how control should be forwarded.
     */
    public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
    {
        // Only the value "group" builds the views; "individual", any other value and a missing
        // parameter all forward to "success".
        String deployMode = request.getParameter("deployMode");
        request.getParameter("groupList");
        String type = request.getParameter("type");

        // Neither export nor email parameter means a normal page request; if either is present,
        // control goes to the report branch below.
        if(request.getParameter("export")==null && request.getParameter("emailreport")==null){

            if(deployMode != null && deployMode.equals("group"))
            {
                // getParameterValues returns null when no custom group was selected; the check on
                // selectCustomGroup below keeps that null array away from every query that
                // iterates over it.
                String[] groupIds = request.getParameterValues("selectCustomGroup");
                String patchIdList = request.getParameter("groupList");
                logger.info("patchIdIdList::"+patchIdList);
                logger.info("type::"+type);
                String deployFrom = request.getParameter("deployFrom");
                // From a patch group, groupList holds patch-group IDs rather than patches, so it
                // is replaced by the "patchId:languageId" list those groups contain before parsing
                // continues.
                if(deployFrom != null && deployFrom.equals("PatchGroup"))
                {
                    patchIdList = getPatchListUnderTheseGroups(patchIdList);
                }
                logger.info("patchIdIdList after converting::"+patchIdList);
                
                // The comma-split tokens are turned into a Properties object whose "patchList" and
                // "languageList" strings become a Long list and an Integer list; the loops below
                // read both lists at the same index, so they must have equal length.
                String[] patchIdArr = (String[]) (String[]) ClientCommonUtil.convertAsStringList(patchIdList , ",").toArray(new String[0]);
                Properties prop = ClientCommonUtil.parsePatchAndLanguageToString(patchIdArr);
                String patchIdStr = prop.getProperty("patchList");
                String languageIdStr = prop.getProperty("languageList");
                ArrayList patchList = ClientCommonUtil.convertAsLongList(patchIdStr,",");
                ArrayList languageList = ClientCommonUtil.convertAsIntegerList(languageIdStr,",");

                if(request.getParameter("selectCustomGroup")!=null){

                    TableModel systemDetails;
                    // The same patch/language pairs and groups are queried twice, once with status
                    // "Missing" and once with "Available"; each call returns null on failure.
                    systemDetails = getApplicableSystemDetails1(patchList,languageList,"Missing",groupIds);
                    request.setAttribute("missingsystemdetails",systemDetails);
                    TableModel systemDetails1 = getApplicableSystemDetails1(patchList, languageList, "Available", groupIds);
                    request.setAttribute("availablesystemdetails", systemDetails1);
                    // A pair is "not relevant" when doesAffectedSystemsExist reports no matching
                    // device in the groups; because that method also returns false on a query
                    // failure, such a pair lands in this list as well.
                    ArrayList notApplicablePatchIds = new ArrayList();
                    ArrayList notApplicableLanguageIds = new ArrayList();
                    int size = patchList.size();
                    for (int i = 0; i < size; i++) {
                        Long patchId = (Long) patchList.get(i);
                        Integer languageId = (Integer) languageList.get(i);
                        if (!doesAffectedSystemsExist(patchId, languageId, groupIds)) {
                            notApplicablePatchIds.add(patchId);
                            notApplicableLanguageIds.add(languageId);
                        }
                    }
                    logger.log(Level.INFO,"The List : "+notApplicablePatchIds+" : "+notApplicableLanguageIds);
                    TableModel systemDetails2 = getPatchDetails(notApplicablePatchIds, notApplicableLanguageIds);
                    request.setAttribute("notappsystemdetails",systemDetails2);
                    // The report branch reads request parameters with these same names (groupIds,
                    // PatchIdStr, LanguageIdStr) and rebuilds the lists from them, so the formats
                    // written here must stay parseable by the comma-splitting used there.
                    request.setAttribute("groupIds",ClientCommonUtil.convertAsString(groupIds));
                    request.setAttribute("PatchIdStr",ClientCommonUtil.convertAsString(patchList, ","));
                    request.setAttribute("LanguageIdStr",ClientCommonUtil.convertAsString(languageList, ","));

                    // Copies the selected group IDs, still as strings, into a list for the page.
                    ArrayList groupIdList = new ArrayList();
                    for(int i=0;i<groupIds.length;i++)
                    {
                        groupIdList.add(groupIds[i]);
                    }
                    request.setAttribute("groupIdList", groupIdList);
                    // The flag is set only when all three views are null or have no rows; since
                    // isEmpty treats null as empty, failed queries also count toward it.
                    if(isEmpty(systemDetails) && isEmpty(systemDetails1) && isEmpty(systemDetails2))
                    {
                        request.setAttribute("noSystemsFound", "true");
                    }
                }
                // These attributes are set even when no custom group was selected, so the page
                // always gets group mode and the prohibited patches.
                request.setAttribute("groupMode","true");
                TableNavigatorModel prohibitedPatches = ClientCommonUtil.getProhibitedPatchIds();
                request.setAttribute("prohibitedPatches", prohibitedPatches);
                return mapping.findForward("patchselection");
            }
            else if(deployMode != null && deployMode.equals("individual"))
            {
              return mapping.findForward("success");
            }
            else
            {
              // Reached for a null deployMode as well as for any value other than "group" or
              // "individual".
              return mapping.findForward("success");
            }
         }
        else {

            try{
                // The strings parsed here are the ones the page branch placed under the same
                // attribute names; the group IDs stay strings and are converted to Integer inside
                // each query builder.
                String groupIdsStr = request.getParameter("groupIds");
                ArrayList selectedGroupIdsList = ClientCommonUtil.convertAsStringList(groupIdsStr , ",");
                String[] groupIds=(String[]) (String[]) selectedGroupIdsList.toArray(new String[0]);
                ArrayList patchList = ClientCommonUtil.convertAsLongList(request.getParameter("PatchIdStr"),",");
                ArrayList languageList = ClientCommonUtil.convertAsIntegerList(request.getParameter("LanguageIdStr"),",");
                // Without a groupIds parameter the action returns no forward at all.
                if(request.getParameter("groupIds")==null){
                  return null;
                }
                // tabselected picks the view: 0 is Missing, 1 is Available, and any other number
                // is the not-relevant patch view; a missing or non-numeric value throws
                // NumberFormatException, which the catch below logs before null is returned.
                int tabselected = Integer.parseInt(request.getParameter("tabselected"));
                ReportParams params = new ReportParams();
                params.setReportName("deploymentreport");
                // The not-relevant view comes from getPatchDetails, which selects no system name,
                // so its format lists only three columns; each row gives the column name, its
                // header and three null settings.
                if(tabselected == 2)
               {
                    String[][] displayColumns=new String[][]{
                        {"PATCHID","Patch ID",null,null,null},
                        {"BULLETINID","Bulletin ID",null,null,null},
                        {"PATCHNAME","Patch Name",null,null,null}
                    };
                    params.setFormat(displayColumns);
                }
                else
                {
                    // Missing and Available rows carry SYSTEMNAME, the alias that
                    // getApplicableSystemDetails1 gives to DeviceInfo.NAME, so this format adds a
                    // System Name column.
                    String[][] displayColumns=new String[][]{
                        {"PATCHID","Patch ID",null,null,null},
                        {"BULLETINID","Bulletin ID",null,null,null},
                        {"PATCHNAME","Patch Name",null,null,null},
                        {"SYSTEMNAME","System Name",null,null,null}
                };
                params.setFormat(displayColumns);
               }
 
                TableModel tm;
                if(tabselected==0)
                {
                    tm = ReportUtil.convertFieldsToStringDataTypes(getApplicableSystemDetails1(patchList,languageList,"Missing",groupIds));
                        params.setTitle("Deployment Report  >>   Missing Patches");
                }
                else if(tabselected==1)
                {
                    tm = ReportUtil.convertFieldsToStringDataTypes(getApplicableSystemDetails1(patchList,languageList,"Available",groupIds));
                        params.setTitle("Deployment Report  >>   Available Patches");
                }
                else {
                    // Repeats the same per-pair existence check as the page branch, so the
                    // exported list matches the tab the user saw.
                    ArrayList notApplicablePatchIds = new ArrayList();
                    ArrayList notApplicableLanguageIds = new ArrayList();
                    int size = patchList.size();
                    for (int i = 0; i < size; i++) {
                        Long patchId = (Long) patchList.get(i);
                        Integer languageId = (Integer) languageList.get(i);
                        if (!doesAffectedSystemsExist(patchId, languageId, groupIds)) {
                            notApplicablePatchIds.add(patchId);
                            notApplicableLanguageIds.add(languageId);
                        }
                    }
                    tm = ReportUtil.convertFieldsToStringDataTypes(getPatchDetails(notApplicablePatchIds, notApplicableLanguageIds));
                        params.setTitle("Deployment Report  >>   Patches Not Relevant To Any System");
                }
                // An emailed report takes its format from reportType; an export takes it from the
                // export parameter's own value.
                if(request.getParameter("emailreport")!=null)
                {
                    params.setReportType(request.getParameter("reportType"));
                }
                else
                {
                params.setReportType(request.getParameter("export"));
                }
                JasperPrint jp = null;
                // Tab 2 uses the general report builder with the three-column format, while the
                // two system views go through the deployment-specific builder.
                if(tabselected == 2)
                {
                     jp = ReportUtil.getReport(params,null,(TableModel)tm);
                }
                else
                {
                     jp = ReportUtil.getDeploymentReport(params,tm,3,true);
                }
                if(request.getParameter("export")!=null)
                {
                    request.setAttribute("jasperprint",jp);
                    request.setAttribute("reportType",request.getParameter("export"));
                    return mapping.findForward("export");
                }
                else if(request.getParameter("emailreport")!=null)
                {

                    // When no format is given for the mail, "pdf" is used for the attachment and
                    // for the confirmation message.
                    String reportType = request.getParameter("reportType");
                    if(reportType == null) {
                        reportType = "pdf";
                    }
                    MailManager mail = MailManager.getInstance();
                    String toAddress = request.getParameter("To");
                    String emailSubject = request.getParameter("emailSubject");
                    String emailContent = request.getParameter("emailContent");
                    logger.info("Email Content ::" + emailContent);
                    int res = mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType,request.getParameter("reportName"),params.getImageURLs());
                    // A result of 1 from sendMail produces the success message naming the format;
                    // any other result produces the failure message.
                    if(res == 1)
                    {
                        request.setAttribute("message","Report has been sent in "+reportType+" format");
                    }
                    else
                    {
                        request.setAttribute("message","There is a problem in sending report");
                    }
                    return mapping.findForward("sendemailreport");
                }
                else
                {
                    return mapping.findForward("export");
                }
            }catch(Exception e){
               // Any failure while building or sending the report is only logged, and control
               // falls through to the null return.
               logger.log(Level.INFO,"Exception : ",e);
            }
         }
        // Null is returned after a failed report build and after a missing groupIds parameter.
        return null;
    }

   /**
    *
    * @param tm table model instance
    * @return true if null or row count is not greater than zero else returns false
    */
    public boolean isEmpty(TableModel tm)
    {
        // A null model, which the query helpers return on failure, counts as empty just like a
        // model with zero rows.
        if(tm != null && tm.getRowCount()>0)
            return false;
        else
            return true;
    }


    /**
     * Returns all Patch IDs of the patch table for the given type as a comma separated string.
     * @param type "Windows" for Windows patches, anything else for Linux patches
     * @return comma separated Patch IDs, or null on failure
     */
    private String getAllPatchID(String type){
        // Starting from an empty string means a table with no rows yields "" rather than null;
        // null comes only from the catch.
        String patchList= "";
        String tablename = "";
        // Only the exact string "Windows" selects MSPatch; any other value, including a different
        // letter case, selects LinuxPatch, and a null type throws NullPointerException before the
        // try is entered.
        if (type.equals("Windows")){
            tablename ="MSPatch";
        }else{
            tablename ="LinuxPatch";
        }
        try{
        SelectQuery selectQuery = new SelectQueryImpl(new Table(tablename));
        Column col1 = new Column(tablename,"PATCHID");
        selectQuery.addSelectColumn(col1);
        DataObject dObj = DataAccess.get(selectQuery);
        Iterator it = dObj.getRows(tablename);
        // The row counter keeps the separator off the first entry; rows with PATCHID 5 and 7 give
        // "5,7".
        int temp =0;
        while(it.hasNext()){
               temp++;
               Row tmp = (Row)it.next();
               if(temp==1){
                   patchList = tmp.get("PATCHID").toString();
               }else{
                patchList += ","+tmp.get("PATCHID").toString();
               }

        }
        return patchList;
        }catch(Exception e){
        logger.log(Level.INFO,"Exception : ", e);
        return null;
        }


    }
    /**
     * This returns a ArrayList with the Integer values from the string seperated by the delim specified
     * @param str String whose contents have to be added in a list
     * @param delim String based on which the tokenizing of the resources id should be done.
     * @return ArrayList containing the string contents
     */
    public static ArrayList convertAsIntegerList(String str,String delim)
    {
        // StringTokenizer skips empty tokens, so "3,,4" gives [3, 4]; spaces are not trimmed, so "
        // 4" or any non-numeric token throws NumberFormatException, and a null string throws
        // NullPointerException.
        StringTokenizer  stt= new StringTokenizer(str,delim);
        ArrayList list = new ArrayList();
        while(stt.hasMoreTokens()){
            list.add(new Integer(stt.nextToken()));
        }
        return list;
    }


  /**
     *Returns the Details of the systems in the given groups on which the patches have the specified status for the specified Languages
     *@param patchIdList Patch IDs of the patches
     *@param languageIdList Langauge IDs matching the Patch IDs
     *@param status status of the patch on the system
     *@param groupIds Group IDs of the custom type
     *@return TableModel instance that has the Details to be used while displaying
     */
    public static TableNavigatorModel getApplicableSystemDetails1(ArrayList patchIdList,ArrayList languageIdList,String status,String[] groupIds)
    {
        // Starts at Patch and joins through Bulletin, PMPatchLocation, DeviceToPatch (matched on
        // both patch and language ID) and DeviceInfo, so every row ties one patch location to one
        // device and its name.
        SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
        Join join1 = new Join("Patch","Bulletin",new String[]{"BULLETINID"},new String[]{"BULLETINID"},2);
        Join join2 = new Join("Patch","PMPatchLocation",new String[]{"PATCHID"},new String[]{"PATCHID"},2);
        Join join3 = new Join("PMPatchLocation","DeviceToPatch",new String[]{"PATCHID","LANGUAGEID"},new String[]{"PATCHID","LANGUAGEID"},2);
        Join join4 = new Join("DeviceToPatch","DeviceInfo",new String[]{"DEVICEID"},new String[]{"DEVICEID"},2);
        sq.addJoin(join1);
        sq.addJoin(join2);
        sq.addJoin(join3);
        sq.addJoin(join4);
        Criteria joinCriteria = null;
        Criteria crt2 =null;
        Criteria crt1 =null;
        // Group IDs are OR-ed into one criteria; for {"3","8"} the join accepts GROUPID 3 or 8. A
        // non-numeric ID throws NumberFormatException, and an empty array leaves crt1 null, so the
        // and() below throws NullPointerException outside the try.
        for(int i=0;i<groupIds.length;i++)
        {
            Integer intGroupId = new Integer(groupIds[i]);
            crt2 = new Criteria(new Column("DeviceToGroup","GROUPID"),intGroupId,0);
            crt1 = crt1==null? crt2 : crt1.or(crt2);
        }
        // The group criteria and a device-ID match together form the DeviceToGroup join condition,
        // so only devices that belong to a listed group survive; a device in two listed groups can
        // appear once per group, which is why GROUPID is selected.
        Criteria crt3 = new Criteria(new Column("DeviceToPatch","DEVICEID"),new Column("DeviceToGroup","DEVICEID"),0);
        joinCriteria = crt1.and(crt3);
        Join join5 = new Join("DeviceToPatch","DeviceToGroup",joinCriteria,2);
        sq.addJoin(join5);

        Column col1 = new Column("Patch","PATCHID");
        Column col2 =new Column("Bulletin","BULLETINID");
        Column col3 =new Column("PMPatchLocation","PATCHNAME");
        Column col4 = new Column("DeviceToPatch","DEVICEID");
        // The alias SYSTEMNAME is the column name the report formats in execute refer to.
        Column col5 = new Column("DeviceInfo","NAME","SYSTEMNAME");
        Column col6 =new Column("DeviceToPatch","STATUS");
        Column cLang =new Column("PMPatchLocation","LANGUAGEID");
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        sq.addSelectColumn(col3);
        sq.addSelectColumn(col4);
        sq.addSelectColumn(col5);
        sq.addSelectColumn(col6);
        sq.addSelectColumn(cLang);
        if(groupIds!=null)
        {
            Column col7 = new Column("DeviceToGroup","GROUPID");
            sq.addSelectColumn(col7);
        }
        // Each patch/language pair becomes an and() of both columns, and the pairs are OR-ed;
        // [(101,1),(102,2)] gives (PATCHID 101 and LANGUAGEID 1) or (PATCHID 102 and LANGUAGEID
        // 2).
        Criteria crt = null;
        int size = patchIdList.size();
        for(int i =0; i<size; i++){
            Long patchId = (Long)patchIdList.get(i);
            Integer languageId = (Integer)languageIdList.get(i);
            if(i==0){
                Criteria nextCrt1 = new Criteria(new Column("PMPatchLocation","PATCHID"),patchId,0);
                Criteria nextCrt2 = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),languageId,0);
                Criteria nextCrt = nextCrt1.and(nextCrt2);
                crt = nextCrt;
            }else{
                Criteria nextCrt1 = new Criteria(new Column("PMPatchLocation","PATCHID"),patchId,0);
                Criteria nextCrt2 = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),languageId,0);
                Criteria nextCrt = nextCrt1.and(nextCrt2);
                crt = crt.or(nextCrt);

            }
        }
        // With an empty pair list, a criteria on null patch and language values stands in for the
        // pair filter, so crt is never null when the status criteria is attached.
        if(size==0){
            Criteria nextCrt1 = new Criteria(new Column("PMPatchLocation","PATCHID"),null,0);
            Criteria nextCrt2 = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),null,0);
            Criteria nextCrt = nextCrt1.and(nextCrt2);
            crt = nextCrt;
        }
        // The status value comes from the caller; execute passes only "Missing" or "Available".
        Criteria crtB = new Criteria(new Column("DeviceToPatch","STATUS"),status,0);
        if(crt!=null){
        crt  = crt.and(crtB);
        }

        sq.setCriteria(crt);
        // Rows are ordered on Patch.PATCHID.
        SortColumn sortCol1 = new SortColumn(col1,false);
        sq.addSortColumn(sortCol1);
        try{
            CustomViewManager manager = PMUtil.getCVManagerForTable();
            CustomViewRequest cvReq = new CustomViewRequest(sq);
            ViewData vData = manager.getData(cvReq);
            TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
            // Setting the page length to the total record count puts the whole result on one page,
            // so the page and the report both receive every row instead of only the first page.
            tableModel.setPageLength(tableModel.getTotalRecordsCount());
            return tableModel;
         }catch(Exception ex){
           logger.log(Level.INFO,"Exception : ",ex);
           // A null return is treated by isEmpty as an empty view.
           return null;
         }
   }
    /**
     * This method checks whether there are system for a patch in the given group of systems.
     */

    public boolean doesAffectedSystemsExist(Long patchId, Integer languageId, String[] groupIds)
    {
        // Looks for PMPatchLocation rows of one patch and language that reach a device through
        // DeviceToPatch and DeviceToGroup; only whether any row comes back matters.
        SelectQuery sq = new SelectQueryImpl(new Table("PMPatchLocation"));
        Join join1 = new Join("PMPatchLocation","DeviceToPatch",new String[]{"PATCHID","LANGUAGEID"},new String[]{"PATCHID","LANGUAGEID"},2);
        Join join2 = new Join("DeviceToPatch","DeviceToGroup",new String[]{"DEVICEID"},new String[]{"DEVICEID"},2);
        sq.addJoin(join1);
        sq.addJoin(join2);
        Criteria joinCriteria = null;
        Criteria crt2 =null;
        Criteria crt1 =null;
        // Same OR-ing of group IDs as in getApplicableSystemDetails1, here applied to DeviceGroup;
        // an empty array again leaves crt1 null and throws at the and() below, outside the try.
        for(int i=0;i<groupIds.length;i++)
        {
            Integer intGroupId = new Integer(groupIds[i]);
            crt2 = new Criteria(new Column("DeviceGroup","GROUPID"),intGroupId,0);
            crt1 = crt1==null? crt2 : crt1.or(crt2);
        }
        // Ties DeviceToGroup to DeviceGroup and the listed group IDs, so the existence check is
        // limited to the selected groups through this join condition.
        Criteria crt3 = new Criteria(new Column("DeviceToGroup","GROUPID"),new Column("DeviceGroup","GROUPID"),0);
        joinCriteria = crt1.and(crt3);
        Join join3 = new Join("DeviceToGroup","DeviceGroup",joinCriteria,2);
        sq.addJoin(join3);
        Column col1 = new Column("PMPatchLocation","PATCHID");
        Column col2 =new Column("PMPatchLocation","LANGUAGEID");
        Column col3 =new Column("PMPatchLocation","PMLOCATIONID");
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        sq.addSelectColumn(col3);
        // A single pair is checked per call, so execute makes one query for each patch/language
        // pair.
        Criteria crtA = new Criteria(col1,patchId,0);
        Criteria crtB = new Criteria(col2,languageId,0);
        Criteria crt = crtA.and(crtB);
        sq.setCriteria(crt);
        try{
            Persistence perAPI = PMUtil.getPersistenceAPI();
            DataObject dobj = perAPI.get(sq);
            logger.log(Level.INFO,"The dobj ****** : "+dobj);
           // A non-empty DataObject means at least one device in the groups has this pair; any
           // exception yields false, which execute treats as "not relevant".
           return !dobj.isEmpty();
        }
        catch (Exception ex)
        {
           logger.log(Level.INFO,"Exception while fetching the patch details that has some affeceted systems in the given group ",ex);
           ex.printStackTrace();
           return false;
        }
    }

    /**
     * Returns the patch details of the given patch and language pairs.
     */
    public static TableNavigatorModel getPatchDetails(ArrayList patchIds, ArrayList languageIds)
    {
        // Joins Patch to PMPatchLocation and selects patch ID, bulletin, patch name and language;
        // no device tables are involved, so the result lists patches only.
        SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
        Join join1 = new Join("Patch","PMPatchLocation",new String[]{"PATCHID"},new String[]{"PATCHID"},2);
        sq.addJoin(join1);
        Column col1 = new Column("Patch","PATCHID");
        Column col2 =new Column("Patch","BULLETINID");
        Column col3 =new Column("PMPatchLocation","PATCHNAME");
        Column col4 = new Column("PMPatchLocation","LANGUAGEID");
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        sq.addSelectColumn(col3);
        sq.addSelectColumn(col4);
        // Pairs are OR-ed as in getApplicableSystemDetails1, and each pair also requires
        // PMPatchLocation.TYPE to be 0.
        Criteria crt = null;
        int len = patchIds.size();
        if(len != 0){
            for(int i=0;i<len;i++){
                Long patchId = (Long)patchIds.get(i);
                Integer languageId = (Integer)languageIds.get(i);
                if(i==0){
                    Criteria nextCrt1 = new Criteria(new Column("PMPatchLocation","PATCHID"),patchId,0);
                    Criteria nextCrt2 = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),languageId,0);
                    Criteria nextCrt3 = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0),0);
                    Criteria nextCrt = nextCrt1.and(nextCrt2).and(nextCrt3);
                    crt = nextCrt;
                }else{
                    Criteria nextCrt1 = new Criteria(new Column("PMPatchLocation","PATCHID"),patchId,0);
                    Criteria nextCrt2 = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),languageId,0);
                    Criteria nextCrt3 = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0),0);
                    Criteria nextCrt = nextCrt1.and(nextCrt2).and(nextCrt3);
                    crt = crt.or(nextCrt);
                }
           }
        }
        else
        {
            // An empty list, the case when every pair has affected systems, uses null patch and
            // language values in place of the pair filter, so crt is always set before
            // setCriteria.
            Criteria nextCrt1 = new Criteria(new Column("PMPatchLocation","PATCHID"),null,0);
            Criteria nextCrt2 = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),null,0);
            Criteria nextCrt3 = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0),0);
            crt = nextCrt1.and(nextCrt2).and(nextCrt3);
        }
        sq.setCriteria(crt);
        try{
            CustomViewManager manager = PMUtil.getCVManagerForTable();
            CustomViewRequest cvReq = new CustomViewRequest(sq);
            ViewData vData = manager.getData(cvReq);
            logger.info("Got the ViewData  : "+vData);
            TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
            // As in getApplicableSystemDetails1, one page holds all records; a failure returns
            // null, which isEmpty counts as empty.
            tableModel.setPageLength(tableModel.getTotalRecordsCount());
            return tableModel;
         }catch(Exception ex){
           logger.log(Level.INFO,"Exception : ",ex);
           return null;
         }
    }

    /**
     * Returns the patches of the given patch groups as a comma separated list of "patchId:languageId" entries.
     */
    public String getPatchListUnderTheseGroups(String groupIdList)
    {
        // The input is a comma list of patch-group IDs; a null or non-numeric value throws before
        // the try and is not caught here.
        ArrayList temp = convertAsIntegerList(groupIdList,",");
        SelectQuery sq = new SelectQueryImpl(new Table("PatchToGroup"));
        Join join1 = new Join("PatchToGroup","PatchGroup",new String[]{"PATCHGROUPID"},new String[]{"PATCHGROUPID"},2);
        sq.addJoin(join1);
        Column col1 = new Column("PatchToGroup","PATCHGROUPID");
        Column col2 =new Column("PatchToGroup","PATCHID");
        Column col3 =new Column("PatchToGroup","LANGUAGEID");
        Column col4 =new Column("PatchGroup","GROUPNAME");
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        sq.addSelectColumn(col3);
        sq.addSelectColumn(col4);
        // Group IDs are OR-ed on PatchToGroup.PATCHGROUPID; an empty list leaves crt null.
        int len = temp.size();
        Criteria crt = null;
        for(int i=0;i<len;i++){
            Integer gId = (Integer)temp.get(i);
            Criteria crt1 = new Criteria(col1,gId,0);

            crt = crt==null?crt1:crt.or(crt1);
        }
        sq.setCriteria(crt);
        String patchIdList = "";
        try{
            Persistence perAPI = PMUtil.getPersistenceAPI();
            DataObject dobj = perAPI.get(sq);
            logger.log(Level.INFO,"The DataObject : "+dobj);
            // Each PatchToGroup row contributes one "patchId:languageId" entry; rows (101,1) and
            // (102,2) give "101:1,102:2", the format execute splits on commas before parsing.
            Iterator itr = dobj.getRows("PatchToGroup");
            while(itr.hasNext())
            {
                Row row = (Row)itr.next();
                Long patchId = (Long)row.get("PATCHID");
                Integer languageId = (Integer)row.get("LANGUAGEID");
                // A row with a null PATCHID or LANGUAGEID throws here; the catch logs it and the
                // entries collected so far are kept.
                String patchAndLanguageId = patchId.toString()+":"+languageId.toString();
                patchIdList = patchIdList + (patchIdList.equals("")? patchAndLanguageId : ","+patchAndLanguageId);
            }
        }catch(Exception ex){
           logger.log(Level.INFO,"Exception while fetching the patches for a group id list ",ex);
        }
        // Returns "" when no rows match or the first query fails, and a partial list when a later
        // row fails.
        return patchIdList;
    }
}
