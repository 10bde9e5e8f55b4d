/*
 * Serves the deploy-patch screen and the export or email of its deployment report. A request with
 * neither an export nor an emailreport parameter fills request attributes for the deploy form and
 * forwards by type. Those attributes are the group names and IDs, a joined selection string, every
 * device, the IDs of empty groups and, for patch-driven types, three tables split into missing,
 * available and not-relevant patches. A request carrying either parameter instead rebuilds one of
 * those tables from the PatchIdStr, LanguageIdStr and DeviceIdStr parameters, picked by
 * tabselected, and turns it into a JasperPrint for export or mail. Patch and language IDs travel
 * as parallel lists paired by index, and the query helpers AND those pairs with a status and an
 * optional device or group filter.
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
 * Holds no per-request state in fields, only the static logger, so a single Struts action instance
 * can serve concurrent requests.
 */
public class DeployPatchGroupListAction extends Action {
  private static Logger logger = Logger.getLogger(DeployPatchGroupListAction.class.getName());

  /**
   * Runs one of two paths: a form path that returns a forward from the type and the group lists,
   * or a report path that builds a JasperPrint and forwards or mails it.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){

    // Output parameter: the group-list helpers append IDs here in the same order as the names they
    // return, so index i of both vectors describes one group.
    Vector customGroupIDList = new Vector();
    // Comma-joined selection string, published as groupList; it holds group IDs, patch tokens or
    // patchId:languageId pairs depending on type.
    String groupIDsList = "";
  Vector deviceIDList = new Vector();
  Vector deviceNameList = new Vector();
    Vector customGroupNameList = new Vector();
    // The form path calls type.equals directly, so a request without a type parameter cannot reach
    // the deploy form.
    String type = request.getParameter("type");
    request.setAttribute("type", type);
    
    // Both empty-group strings are built on every request, including export and email requests,
    // and are returned as null if their query fails.
    String emptyPatchGroups = this.getEmptyPatchGroups();
    String emptyDeviceGroups = getEmptySystemsGroups();


    // Only a request with neither export nor emailreport gets the form; any request with either
    // one falls through to the report block.
    if((request.getParameter("export")==null) && (request.getParameter("emailreport")==null)){
      //Normal request must come here.
      if (type.equals("systemgroup")) {
        request.setAttribute("systemgroup", type);
        // In systemgroup mode the offered group list comes from PatchGroup; every other type lists
        // DeviceGroup rows.
        customGroupNameList = getCustomPatchGroupList(customGroupIDList);

        // The selected system-group IDs are joined in order, for example ["3","7"] gives "3,7";
        // the selection array is read without a null check, so at least one row must be posted.
        String systemGroupIds[]  = request.getParameterValues("rowSelection");
        for (int j = 0; j<systemGroupIds.length; j++) {
          if (j ==0)
            groupIDsList = systemGroupIds[j];
          else
            groupIDsList = groupIDsList + "," + systemGroupIds[j];
        }
      }
      else {
        customGroupNameList = getCustomGroupList(customGroupIDList);
      }
      // selectHost gets its patch/language pairs and devices from one of two sources, then builds
      // all three result tables against that device set.
      if ("selectHost".equals(type)) {
        String deviceIds[] = request.getParameterValues("rowSelection");
        String strSelectedPatchIds = request.getParameter("patchesSelected");

        ArrayList patchList = new ArrayList();
        ArrayList languageList = new ArrayList();
        ArrayList deviceList = new ArrayList();
        // Explicit selection is used only when devices are ticked and patchesSelected is
        // non-empty; otherwise the patches and devices are expanded from the chosen groups.
        if((deviceIds !=null) && ((strSelectedPatchIds !=null) && (!strSelectedPatchIds.equals("")))){
          // patchesSelected is a comma list of patch tokens that is split into an array and parsed
          // into parallel patch and language ID strings.
          ArrayList selectedPatchIdsList = ClientCommonUtil.convertAsStringList(strSelectedPatchIds,",");
          String selectedPatchIds[] = (String[]) selectedPatchIdsList.toArray(new String[0]);
          Properties prop =  ClientCommonUtil.parsePatchAndLanguageToString(selectedPatchIds);
          String patchIdStr = prop.getProperty("patchList");
          String languageIdStr = prop.getProperty("languageList");
          patchList = ClientCommonUtil.convertAsLongList(patchIdStr, ",");
          languageList = ClientCommonUtil.convertAsIntegerList(languageIdStr, ",");
          deviceList = ClientCommonUtil.convertAsIntegerList(deviceIds);
        }
    else{

          // Group mode: groupList holds comma-separated system-group IDs whose member devices
          // become the device set.
          String systemGroup = request.getParameter("groupList");
          ArrayList systemGroupIds = ClientCommonUtil.convertAsIntegerList(systemGroup, ",");
          deviceList = PMUtil.getDeviceListFromGroups(systemGroupIds);

          String patchGroupIds[] = request.getParameterValues("selectCustomGroup");
          ArrayList patchGroupIdList = ClientCommonUtil.convertAsIntegerList(patchGroupIds);
          // The patch groups picked in the form are expanded into patch and language lists, which
          // are read back under the keys patchList and languageList and cast to ArrayList.
          Properties prop = PMUtil.getPatchListFromGroups(patchGroupIdList);

          patchList = (ArrayList) prop.get("patchList");
          languageList = (ArrayList) prop.get("languageList");
          ArrayList strObjSystemGroupIdList = ClientCommonUtil.convertAsStringList(systemGroupIds);
          // groupIdList and groupMode let the form show that the device set came from groups
          // rather than from ticked rows.
          request.setAttribute("groupIdList",strObjSystemGroupIdList);
          request.setAttribute("groupMode", "true");
        }
        // Both queries use the same pairs and devices and differ only in the DeviceToPatch STATUS
        // they match.
        TableModel systemDetails = getApplicableSystemDetailsForDeviceIds(patchList, languageList, deviceList,"Missing");
        request.setAttribute("missingsystemdetails", systemDetails);
        TableModel systemDetails1 = getApplicableSystemDetailsForDeviceIds(patchList, languageList, deviceList,"Available");
        request.setAttribute("availablesystemdetails", systemDetails1);

        ArrayList notApplicablePatchIds = new ArrayList();
        ArrayList notApplicableLanguageIds = new ArrayList();
        // Walks the pairs by index, so languageList must hold at least as many entries as
        // patchList.
        int size = patchList.size();
        for(int i=0;i<size;i++){
          Long patchId = (Long)patchList.get(i);
          Integer languageId = (Integer)languageList.get(i);

          // Runs one query per pair; a pair with no DeviceToPatch row for any of the chosen
          // devices is listed as not relevant.
          if(!doesAffectedSystemsExist(patchId, languageId, deviceList)){
            notApplicablePatchIds.add(patchId);
            notApplicableLanguageIds.add(languageId);
          }
          // Rebuilds the selection string from the pairs, for example patches [101,102] with
          // languages [1,3] give "101:1,102:3".
          String patchAndLaguageId = patchId.toString() + ":" + languageId.toString();
          if (i==0)
            groupIDsList = patchAndLaguageId;
    else
            groupIDsList = groupIDsList + "," + patchAndLaguageId;
        }
        TableModel systemDetails2 = DeployPatchGroupAction.getPatchDetails(notApplicablePatchIds, notApplicableLanguageIds);
        request.setAttribute("notappsystemdetails", systemDetails2);
        // These comma strings use the same names the report path later reads back as request
        // parameters to rebuild the tables.
        request.setAttribute("PatchIdStr", ClientCommonUtil.convertAsString(patchList, ","));
        request.setAttribute("LanguageIdStr", ClientCommonUtil.convertAsString(languageList, ","));
        request.setAttribute("DeviceIdStr", ClientCommonUtil.convertAsString(deviceList,","));
      }

      if ("individual".equals(type) || "group".equals(type)) {
        // In individual mode the selected rows are patch tokens; in group mode they are group IDs,
        // and both are joined into groupIDsList below.
        String groupNames[]  = request.getParameterValues("rowSelection");
        if ("individual".equals(type)) {
          String patchIds[] = request.getParameterValues("rowSelection");
          Properties prop =  ClientCommonUtil.parsePatchAndLanguageToString(patchIds);
          String patchIdStr = prop.getProperty("patchList");
          String languageIdStr = prop.getProperty("languageList");
          request.setAttribute("PatchIdStr", patchIdStr);
          request.setAttribute("LanguageIdStr", languageIdStr);
          // A null DeviceIdStr tells the form that the tables are not limited to a device set.
          request.setAttribute("DeviceIdStr", null);
          ArrayList patchList = ClientCommonUtil.convertAsLongList(patchIdStr, ",");
          ArrayList languageList = ClientCommonUtil.convertAsIntegerList(languageIdStr, ",");

          TableModel systemDetails = getApplicableSystemDetails(patchList, languageList, "Missing",null);
          request.setAttribute("missingsystemdetails", systemDetails);
          TableModel systemDetails1 = getApplicableSystemDetails(patchList, languageList, "Available",null);
          request.setAttribute("availablesystemdetails", systemDetails1);
          // A null status makes the helper match rows whose joined STATUS is null, which the
          // report path titles as patches not relevant to any system.
          TableModel systemDetails2 = getApplicableSystemDetails(patchList, languageList, null,null);
          request.setAttribute("notappsystemdetails", systemDetails2);
         }
        // As with system groups, the selection array must not be null here, or the join loop
        // cannot start.
        for(int i = 0; i<groupNames.length; i++) {
          if (i == 0)
            groupIDsList = groupNames[i];
          else
            groupIDsList = groupIDsList + "," + groupNames[i];
        }
      }

      try{
        // Loads every device with no criteria, giving the form parallel ID and name vectors.
        SelectQuery selectQuery = new SelectQueryImpl(new Table("DeviceInfo"));
        Column col1 = new Column("DeviceInfo","DEVICEID");
        Column col2 = new Column("DeviceInfo","NAME");
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        DataObject dObj = DataAccess.get(selectQuery);
        Iterator it = dObj.getRows("DeviceInfo");
        while(it.hasNext()){
          Row tmp = (Row)it.next();
          deviceIDList.add(tmp.get("DEVICEID"));
          deviceNameList.add(tmp.get("NAME"));
        }
      }catch(Exception e){
        // A failed device query only logs, so the form still renders with whatever devices were
        // read before the failure.
        logger.log(Level.INFO, "Exception : ",e);
      }
      // selectHost is shown by the form as individual, with type1 keeping the original mode.
      if("selectHost".equals(type)){
        request.setAttribute("type1", "selectHost");
        type="individual";
      }
      request.setAttribute("groupList", groupIDsList);
      request.setAttribute("customGroupNameList", customGroupNameList);
      request.setAttribute("customGroupIDList", customGroupIDList);
      request.setAttribute("deviceNameList", deviceNameList);
      request.setAttribute("deviceIDList",deviceIDList);
      request.setAttribute("type", type);
      request.setAttribute("emptyPatchGroup", emptyPatchGroups);
      request.setAttribute("emptySystemGroup", emptyDeviceGroups);
      // deployFrom defaults to PatchList when the caller does not name its origin.
      if(request.getParameter("deployFrom") !=null)
        request.setAttribute("deployFrom",request.getParameter("deployFrom"));
      else
        request.setAttribute("deployFrom","PatchList");

      // With no groups to offer, the forward depends on type, and the type checked here is the
      // value possibly renamed from selectHost above.
      if (customGroupNameList.size() == 0) {    //if no custom group is found
        request.setAttribute("deployMessage","Deploy");
        if (type.equals("group"))
          return mapping.findForward("nosystemgroup");
        else if ( type.equals("systemgroup")) {
          // Clearing type keeps the nopatchgroup page from treating the request as systemgroup
          // mode.
          request.setAttribute("type", null);
          return mapping.findForward("nopatchgroup");
        }
        else
          return mapping.findForward("deployform");

      }
      return mapping.findForward("deployform");
    }
    try{
      // tabselected must be a number; a missing or non-numeric value throws inside this try and
      // ends in the null forward below.
      int tabselected = Integer.parseInt(request.getParameter("tabselected"));
      ReportParams params = new ReportParams();
      params.setReportName("deploymentreport");
      TableModel tm;
      // Tab 2 lists patches with no systems, so its format omits the SYSTEMNAME column that the
      // other tabs show.
      if(tabselected==2){
        String format[][] ={{"PATCHID","Patch ID",null,null,null},{"BULLETINID","Bulletin ID",null,null,null},{"PATCHNAME","Patch Name",null,null,null}};
        params.setFormat(format);
      }
      else{
        String format[][] ={{"PATCHID","Patch ID",null,null,null},{"BULLETINID","Bulletin ID",null,null,null},{"PATCHNAME","Patch Name",null,null,null},{"SYSTEMNAME","System Name",null,null,null}};
        params.setFormat(format);
      }
      // type here is the raw request parameter, since the selectHost-to-individual renaming
      // happens only on the form path.
      if(type.equals("selectHost")){  
        ArrayList patchList = ClientCommonUtil.convertAsLongList(request.getParameter("PatchIdStr"), ",");
        ArrayList languageList = ClientCommonUtil.convertAsIntegerList(request.getParameter("LanguageIdStr"), ",");
        ArrayList deviceList = ClientCommonUtil.convertAsIntegerList(request.getParameter("DeviceIdStr"),",");
        if (tabselected == 0) {
          tm = ReportUtil.convertFieldsToStringDataTypes(getApplicableSystemDetailsForDeviceIds(patchList, languageList, deviceList,"Missing"));
          params.setTitle("Deployment Report" + "  >>   " + "Missing Patches");
        }
        else if (tabselected == 1) {
          tm = ReportUtil.convertFieldsToStringDataTypes(getApplicableSystemDetailsForDeviceIds(patchList, languageList, deviceList,"Available"));
          params.setTitle("Deployment Report" + "  >>   " + "Available Patches");
        }
        else{
          // Repeats the form path's per-pair relevance check so the exported not-relevant list
          // matches the one shown on screen.
          ArrayList notApplicablePatchIds = new ArrayList();
          ArrayList notApplicableLanguageIds = new ArrayList();
          int size = patchList.size();
          for(int i=0;i<size;i++){
            Long patchId = (Long)patchList.get(i);
            Integer languageId = (Integer)languageList.get(i);

            if(!doesAffectedSystemsExist(patchId, languageId, deviceList)){
              notApplicablePatchIds.add(patchId);
              notApplicableLanguageIds.add(languageId);
            }
            String patchAndLaguageId = patchId.toString() + ":" + languageId.toString();
            if (i==0)
              groupIDsList = patchAndLaguageId;
            else
              groupIDsList = groupIDsList + "," + patchAndLaguageId;
          }
          tm = ReportUtil.convertFieldsToStringDataTypes(DeployPatchGroupAction.getPatchDetails(notApplicablePatchIds, notApplicableLanguageIds));
          params.setTitle("Deployment Report" + "  >>   " + "Patches Not Relevant To Any System");
        }
      }
      else{
        // Without a device set, tabs 0 and 1 filter only by status and tab 2 uses a null status,
        // the same three queries the individual form uses.
        ArrayList patchList = ClientCommonUtil.convertAsLongList(request.getParameter("PatchIdStr"), ",");
        ArrayList languageList = ClientCommonUtil.convertAsIntegerList(request.getParameter("LanguageIdStr"), ",");
        if (tabselected == 0) {
          tm = ReportUtil.convertFieldsToStringDataTypes(getApplicableSystemDetails(patchList, languageList, "Missing",null));
          params.setTitle("Deployment Report" + "  >>   " + "Missing Patches");
        }
        else if (tabselected == 1) {
          tm = ReportUtil.convertFieldsToStringDataTypes(getApplicableSystemDetails(patchList, languageList, "Available",null));
          params.setTitle("Deployment Report" + "  >>   " + "Available Patches");
        }
        else {
          tm = ReportUtil.convertFieldsToStringDataTypes(getApplicableSystemDetails(patchList, languageList, null,null));
          params.setTitle("Deployment Report" + "  >>   " + "Patches Not Relevant To Any System");
        }
      }
      // Email requests take the format from reportType, while export requests use the value of the
      // export parameter itself as the format.
      if(request.getParameter("emailreport") !=null)
        params.setReportType(request.getParameter("reportType"));
      else
        params.setReportType(request.getParameter("export"));
      JasperPrint jp=null;
      // Tab 2 goes through the generic report builder; the other tabs use the deployment report
      // builder with the fixed arguments shown.
      if ( tabselected == 2) {
        jp = ReportUtil.getReport(params, null, tm);
      }
      else {
        jp = ReportUtil.getDeploymentReport(params,tm,3,true);
      }

      // When both export and emailreport are present, export wins and no mail is sent.
      if(request.getParameter("export")!=null){
        request.setAttribute("jasperprint", jp);
        request.setAttribute("reportType", request.getParameter("export"));
        return mapping.findForward("export");
      }
      if(request.getParameter("emailreport")!=null){
        String reportType = request.getParameter("reportType");
    // Mail falls back to pdf when no reportType is posted.
    if(reportType==null)
          reportType="pdf";
        MailManager mail = MailManager.getInstance();
        String toAddress = request.getParameter("To");
        String emailSubject = request.getParameter("emailSubject");
        String emailContent = request.getParameter("emailContent");
        logger.info("Email Content ::"+emailContent);
        int res = mail.sendMail(toAddress, emailSubject, emailContent, jp,  reportType, request.getParameter("reportName"), params.getImageURLs());
        // A sendMail result of 1 is reported as success, and any other value as a send problem.
        if(res == 1){
          request.setAttribute("message", "Report has been sent in "+reportType+" format");
        }else{
          request.setAttribute("message", "There is a problem in sending report");
        }
        return mapping.findForward("sendemailreport");
      }
      return mapping.findForward("export");
    }catch(Exception e){
      // Any failure in the report path is logged and returns a null forward, so Struts forwards
      // nowhere and the response is left as written.
      logger.log(Level.INFO, "Exception : ",e);
      return null;
    }
  }

  /**
   * Fetches one patch joined to its bulletin as a custom-view table model, or null if the view
   * fails.
   */
  private TableNavigatorModel getPatchInfo(Integer patchId){

    SelectQuery patchsq = new SelectQueryImpl(  new Table("Patch"));
    Join join1=null;
    join1 = new Join("Patch","Bulletin",new String[] { "BULLETINID" },new String[] { "BULLETINID" }, 2);
    patchsq.addJoin(join1);
    Column col1 = new Column ("Patch", "PATCHID");
    Column col2 = new Column ("Bulletin", "BULLETINID");
    Column col3 = new Column ("Patch", "PATCHNAME");
    patchsq.addSelectColumn(col1);
    patchsq.addSelectColumn(col2);
    patchsq.addSelectColumn(col3);
    // Matches PATCHID for equality against an Integer, while the other helpers filter patches with
    // Long IDs.
    Criteria crt = new Criteria(new Column("Patch","PATCHID"),patchId, 0);
    patchsq.setCriteria(crt);
    try {
      CustomViewManager manager = PMUtil.getCVManagerForTable();
      CustomViewRequest cvReq = new CustomViewRequest(patchsq);
      ViewData vData = manager.getData(cvReq);
      TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
      return tableModel;
    }
    catch(Exception ex) {
      logger.log(Level.INFO, "Exception : ",ex);
      return null;
    }
  }

  /**
   * Returns patch rows joined to bulletin, location, device-to-patch status and device name,
   * filtered by status, by the patch/language pairs and optionally by device groups; it returns
   * null if the view fails.
   */
  public static TableNavigatorModel getApplicableSystemDetails(ArrayList patchIdList,ArrayList languageIdList, String status, String[] groupIds){
    SelectQuery sq = new SelectQueryImpl(  new Table("Patch"));
    Join join1=null,join2=null,join4=null,join5 = null;
    // Bulletin and location use join type 2 while device-to-patch and device use type 1, the same
    // type that getEmptyPatchGroups pairs with a null check to find unmatched rows.
    join1 = new Join("Patch","Bulletin",new String[] { "BULLETINID" },new String[] { "BULLETINID" }, 2);
    join2 = new Join("Patch","PMPatchLocation",new String[] { "PATCHID" },new String[] { "PATCHID" }, 2);
    // DeviceToPatch is matched on both patch and language, so a patch shipped in several languages
    // gives separate rows per language.
    Join join3 = new Join("PMPatchLocation", "DeviceToPatch",
                                                new String[] {"PATCHID","LANGUAGEID"}, new String[] {"PATCHID","LANGUAGEID"}, 1);
    join4 = new Join("DeviceToPatch", "DeviceInfo", new String[] {"DEVICEID"}, new String[] {"DEVICEID"}, 1);
    sq.addJoin(join1);
    sq.addJoin(join2);
    sq.addJoin(join3);
    sq.addJoin(join4);
    // The DeviceToGroup join and its GROUPID column are added only when group IDs are given, so
    // the result has seven or eight columns.
    if(groupIds!=null){
      join5 = new Join("DeviceInfo", "DeviceToGroup", new String[] { "DEVICEID" }, new String[] { "DEVICEID" }, 1);
      sq.addJoin(join5);
    }

    Column col1 = new Column ("Patch", "PATCHID");
    Column col2 = new Column ("Bulletin", "BULLETINID");
    Column col3 = new Column ("PMPatchLocation", "PATCHNAME");
    Column col4 = new Column ("DeviceToPatch", "DEVICEID");
    // The device name is aliased SYSTEMNAME, the key that the report format uses for its System
    // Name column.
    Column col5 = new Column ("DeviceInfo", "NAME","SYSTEMNAME");
    Column col6 = new Column ("DeviceToPatch", "STATUS");
    Column cLang = new Column("PMPatchLocation", "LANGUAGEID");
    sq.addSelectColumn(col1);
    sq.addSelectColumn(col2);
    sq.addSelectColumn(col3);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    sq.addSelectColumn(col6);
    sq.addSelectColumn(cLang);
    if(groupIds!=null){
      Column col7 = new Column ("DeviceToGroup", "GROUPID");
      sq.addSelectColumn(col7);
  }

    //Patch/Language
    Criteria crt=null;
    Criteria crt1 = new Criteria(new Column("DeviceToPatch","STATUS"),status, 0);
    int size = patchIdList.size();
    // Builds one OR of pair terms, for example (101,1),(102,3) gives (PATCHID=101 AND LANGUAGEID=1
    // AND TYPE=0) OR (PATCHID=102 AND LANGUAGEID=3 AND TYPE=0).
    for(int i=0;i<size;i++){
      Long patchId = (Long)patchIdList.get(i);
      Integer languageId = (Integer)languageIdList.get(i);
      if(i==0){
        Criteria nextCrt1 = new Criteria(new Column("PMPatchLocation","PATCHID"),patchId, 0);
        Criteria nextCrt2 = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),languageId, 0);
        Criteria nextCrt3 = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0), 0);
        Criteria nextCrt = nextCrt1.and(nextCrt2).and(nextCrt3);
        crt=nextCrt;
      }
      else{
        Criteria nextCrt1 = new Criteria(new Column("PMPatchLocation","PATCHID"),patchId, 0);
        Criteria nextCrt2 = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),languageId, 0);
        Criteria nextCrt3 = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0), 0);
        Criteria nextCrt = nextCrt1.and(nextCrt2).and(nextCrt3);
        crt=crt.or(nextCrt);
      }
    }
    // With an empty patch list no pair filter exists, so only the status criterion limits the
    // rows.
    if(crt!=null) {
      crt1 = crt1.and(crt);
    }
    Criteria crt2 = null;
    if(groupIds!=null){
      for(int i=0;i<groupIds.length;i++){
        // Each group ID is parsed outside the try, so a non-numeric ID throws
        // NumberFormatException to the caller instead of returning null.
        Integer intGroupId = new Integer(groupIds[i]);
        Criteria crt3 = new Criteria(new Column("DeviceToGroup","GROUPID"),intGroupId, 0);
        crt2 = (crt2==null) ? crt3 : crt2.or(crt3);
      }
    }

    if(crt2!=null) {
      crt1 = crt1.and(crt2);
    }

    sq.setCriteria(crt1);


    // false makes the sort column non-ascending, so rows come out in descending patch ID order.
    SortColumn sortCol1 = new SortColumn(col1, false);
    sq.addSortColumn(sortCol1);
    try {
      CustomViewManager manager = PMUtil.getCVManagerForTable();
      CustomViewRequest cvReq = new CustomViewRequest(sq);
      ViewData vData = manager.getData(cvReq);
      TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
      // Setting the page length to the total count puts every matching row on a single page for
      // the form and the report.
      tableModel.setPageLength(tableModel.getTotalRecordsCount());
      return tableModel;
    }
    catch(Exception ex) {
      logger.log(Level.INFO, "Exception : ",ex);
      return null;
    }
  }

  /**
   * Lists the devices recorded against one patch, with name and status, or returns null if the
   * view fails.
   */
  private TableNavigatorModel getSystemInfoTableModel(Integer patchId){
    SelectQuery sq = new SelectQueryImpl(  new Table("DeviceToPatch"));
    Join join1=null,join2=null;
    join1 = new Join("DeviceInfo","DeviceToPatch",new String[] { "DEVICEID" },new String[] { "DEVICEID" }, 2);
    join2 = new Join("DeviceToPatch","Patch",new String[] { "PATCHID" },new String[] { "PATCHID" }, 2);
    sq.addJoin(join1);
    sq.addJoin(join2);
    Column col1 = new Column ("DeviceToPatch", "PATCHID");
    Column col2 = new Column ("Patch", "PATCHNAME");
    Column col3 = new Column ("DeviceToPatch", "DEVICEID");
    // Unlike the other helpers, the system name here is read from DeviceToPatch itself and not
    // from DeviceInfo.
    Column col4 = new Column ("DeviceToPatch", "NAME", "SYSTEMNAME");
    Column col5 = new Column ("DeviceToPatch", "STATUS");
    sq.addSelectColumn(col1);
    sq.addSelectColumn(col2);
    sq.addSelectColumn(col3);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    Criteria crt = new Criteria(new Column("DeviceToPatch","PATCHID"),patchId, 0);
    sq.setCriteria(crt);
    try {
      CustomViewManager manager = PMUtil.getCVManagerForTable();
      CustomViewRequest cvReq = new CustomViewRequest(sq);
      ViewData vData = manager.getData(cvReq);
      TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
      return tableModel;
    }
    catch(Exception ex) {
      logger.log(Level.INFO, "Exception : ",ex);
      return null;
    }
  }

  /**
   * Returns the names of device groups above the ID cut-off and appends their IDs to the caller's
   * vector in the same order.
   */
  private Vector getCustomGroupList(Vector customGroupIDList) {
    SelectQuery sq = new SelectQueryImpl(  new Table("DeviceGroup"));
    Column col1 = new Column ("DeviceGroup", "GROUPID");
    Column col2 = new Column ("DeviceGroup", "GROUPNAME");
    sq.addSelectColumn(col1);
    sq.addSelectColumn(col2);
    // Only groups with an ID greater than 6 are custom groups
    Column col4 = new Column("DeviceGroup","GROUPID");
    Integer groupId=new Integer(6);
    // Criterion operator 5 against the value 6 is the same cut-off that getEmptySystemsGroups
    // applies.
    Criteria filterCriteria=new Criteria(col4,groupId,5);
    sq.setCriteria(filterCriteria);
    try {
      DataObject dobj= DataAccess.get(sq);
      String groupName;
      Row row;
      Vector vecGroup = new Vector();
      Iterator it = dobj.getRows("DeviceGroup");
      while (it.hasNext()) {
        row = (Row)it.next();
        groupName = row.get("GROUPNAME").toString();
        vecGroup.add(groupName);
        customGroupIDList.add(row.get("GROUPID"));
      }
      return vecGroup;
    }
    catch(Exception ex) {
      logger.log(Level.INFO, "Exception : ",ex);
      // On failure the caller's ID vector may already hold some IDs while the method returns null.
      return null;
    }
  }

  /**
   * Same query as getApplicableSystemDetails but restricted to DeviceToPatch rows for the given
   * device IDs instead of device groups; it returns null if the view fails.
   */
  private static TableNavigatorModel getApplicableSystemDetailsForDeviceIds(ArrayList patchList, ArrayList languageList, ArrayList deviceList,String status){
    SelectQuery sq = new SelectQueryImpl(  new Table("Patch"));
    Join join1=null,join2=null,join4=null;
    join1 = new Join("Patch","Bulletin",new String[] { "BULLETINID" },new String[] { "BULLETINID" }, 2);
    join2 = new Join("Patch","PMPatchLocation",new String[] { "PATCHID" },new String[] { "PATCHID" }, 2);
    Join join3 = new Join("PMPatchLocation", "DeviceToPatch",
                                                new String[] {"PATCHID","LANGUAGEID"}, new String[] {"PATCHID","LANGUAGEID"}, 1);
    join4 = new Join("DeviceToPatch", "DeviceInfo", new String[] {"DEVICEID"}, new String[] {"DEVICEID"}, 1);
    sq.addJoin(join1);
    sq.addJoin(join2);
    sq.addJoin(join3);
    sq.addJoin(join4);

    Column col1 = new Column ("Patch", "PATCHID");
    Column col2 = new Column ("Bulletin", "BULLETINID");
    Column col3 = new Column ("PMPatchLocation", "PATCHNAME");
    Column col4 = new Column ("DeviceToPatch", "DEVICEID");
    Column col5 = new Column ("DeviceInfo", "NAME","SYSTEMNAME");
    Column col6 = new Column ("DeviceToPatch", "STATUS");
    Column cLang = new Column("PMPatchLocation", "LANGUAGEID");
    sq.addSelectColumn(col1);
    sq.addSelectColumn(col2);
    sq.addSelectColumn(col3);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    sq.addSelectColumn(col6);
    sq.addSelectColumn(cLang);


    //Patch/Language
    Criteria crt=null;
    Criteria crt1 = new Criteria(new Column("DeviceToPatch","STATUS"),status, 0);
    int size = patchList.size();
    for(int i=0;i<size;i++){
      Long patchId = (Long)patchList.get(i);
      Integer languageId = (Integer)languageList.get(i);
      if(i==0){
        Criteria nextCrt1 = new Criteria(new Column("PMPatchLocation","PATCHID"),patchId, 0);
        Criteria nextCrt2 = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),languageId, 0);
        Criteria nextCrt3 = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0), 0);
        Criteria nextCrt = nextCrt1.and(nextCrt2).and(nextCrt3);
        crt=nextCrt;
      }
      else{
        Criteria nextCrt1 = new Criteria(new Column("PMPatchLocation","PATCHID"),patchId, 0);
        Criteria nextCrt2 = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),languageId, 0);
        Criteria nextCrt3 = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0), 0);
        Criteria nextCrt = nextCrt1.and(nextCrt2).and(nextCrt3);
        crt=crt.or(nextCrt);
      }
    }
    if(crt!=null) {
      crt1 = crt1.and(crt);
    }
    Criteria crt2 = null;

    // Unboxes the device IDs into an int array, so each element of deviceList must be an Integer.
    size = deviceList.size();
    int intDeviceIds[] = new int[size];
    for(int i=0;i<size;i++){
      intDeviceIds[i] = ((Integer)deviceList.get(i)).intValue();
    }
    // The criterion compares DEVICEID against the whole array with operator 8, so one criterion
    // covers all the listed devices.
    crt2 = new Criteria(new Column("DeviceToPatch","DEVICEID"),intDeviceIds, 8);

    // crt2 was just assigned, so the device filter is always ANDed in, even when the device list
    // is empty.
    if(crt2!=null) {
      crt1 = crt1.and(crt2);
    }

    sq.setCriteria(crt1);


    SortColumn sortCol1 = new SortColumn(col1, false);
    sq.addSortColumn(sortCol1);
    try {
      CustomViewManager manager = PMUtil.getCVManagerForTable();
      CustomViewRequest cvReq = new CustomViewRequest(sq);
      ViewData vData = manager.getData(cvReq);
      TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
      tableModel.setPageLength(tableModel.getTotalRecordsCount());
      return tableModel;
    }
    catch(Exception ex) {
      logger.log(Level.INFO, "Exception : ",ex);
      return null;
    }
  }
  /*
  Fetches patch groups that are empty (don't contain any patch)
  */
  private String getEmptyPatchGroups(){
    // Returns the IDs of patch groups with no members as a comma string, "" when none match, or
    // null on failure.
    String emptyPatch = "";
    SelectQuery sq = new SelectQueryImpl(  new Table("PatchGroup"));
    Join join1=null;
    join1=new Join("PatchGroup","PatchToGroup",new String[] { "PATCHGROUPID" },new String[] { "PATCHGROUPID" }, 1);
    sq.addJoin(join1);
    Column col1 = new Column("PatchGroup","PATCHGROUPID");
    sq.addSelectColumn(col1);
    // Left join plus a null check on the joined key keeps only the PatchGroup rows that have no
    // PatchToGroup row.
    Criteria crt = new Criteria(new Column("PatchToGroup","PATCHGROUPID"),null,0);
    sq.setCriteria(crt);
    int cntRow=1;
    try{
      Persistence persistenceAPI= PMUtil.getPersistenceAPI();
      DataObject dobj= persistenceAPI.get(sq);
      String patchGroupId;
      Row row;
      Vector vecGroup = new Vector();
      Iterator it = dobj.getRows("PatchGroup");
      int totalRow = dobj.size("PatchGroup");
      while (it.hasNext()) {
        row = (Row)it.next();
        patchGroupId = row.get("PATCHGROUPID").toString();
        // The comma is omitted only on the row whose counter equals the row count, for example IDs
        // 4, 9 and 12 give "4,9,12".
        if(dobj.size("PatchGroup")!=cntRow)
          patchGroupId = patchGroupId+",";
        emptyPatch = emptyPatch+patchGroupId;
        cntRow++;
      }
      return emptyPatch;
    }
    catch(Exception ex){
      logger.log(Level.INFO, "Exception : ",ex);
      return null;
    }
  }
/*
  Fetches System groups that don't contain any systems.
*/
  private String getEmptySystemsGroups(){
    // Returns the IDs of device groups with no members above the same ID cut-off, in the same
    // comma format as the patch-group version.
    String emptyDevice = "";
    SelectQuery sq = new SelectQueryImpl(  new Table("DeviceGroup"));
    Join join1=null;
    join1=new Join("DeviceGroup","DeviceToGroup",new String[] { "GROUPID" },new String[] { "GROUPID" }, 1);
    sq.addJoin(join1);
    Column col1 = new Column("DeviceGroup","GROUPID");
    sq.addSelectColumn(col1);
    // The null check on the left-joined DeviceToGroup key selects groups without devices, and
    // ANDing the ID filter leaves out groups at or below 6.
    Criteria crt = new Criteria(new Column("DeviceToGroup","GROUPID"),null,0);
    Integer groupIdLimit=new Integer(6);
    Criteria filterCriteria=new Criteria(col1,groupIdLimit,5);
    crt=crt.and(filterCriteria);
    sq.setCriteria(crt);
    int cntRow=1;
    try{
      Persistence persistenceAPI= PMUtil.getPersistenceAPI();
      DataObject dobj= persistenceAPI.get(sq);
      String deviceGroupId;
      Row row;
      Vector vecGroup = new Vector();
      Iterator it = dobj.getRows("DeviceGroup");
      int totalRow = dobj.size("DeviceGroup");
      while (it.hasNext()) {
        row = (Row)it.next();
        deviceGroupId = row.get("GROUPID").toString();
        if(dobj.size("DeviceGroup")!=cntRow)
          deviceGroupId = deviceGroupId+",";
        emptyDevice = emptyDevice+deviceGroupId;
        cntRow++;
      }
      return emptyDevice;
    }
    catch(Exception ex){
      logger.log(Level.INFO, "Exception : ",ex);
      return null;
    }
  }

  /**
   * Returns every patch group name with no ID filter and appends each PATCHGROUPID to the caller's
   * vector in the same order.
   */
  private Vector getCustomPatchGroupList(Vector customGroupIDList) {
    SelectQuery sq = new SelectQueryImpl(  new Table("PatchGroup"));
    Column col1 = new Column ("PatchGroup", "PATCHGROUPID");
    Column col2 = new Column ("PatchGroup", "GROUPNAME");
    sq.addSelectColumn(col1);
    sq.addSelectColumn(col2);
    try {
      Persistence persistenceAPI= PMUtil.getPersistenceAPI();
      DataObject dobj= persistenceAPI.get(sq);
      String groupName;
      Row row;
      Vector vecGroup = new Vector();
      Iterator it = dobj.getRows("PatchGroup");
      while (it.hasNext()) {
        row = (Row)it.next();
        groupName = row.get("GROUPNAME").toString();
        logger.info("*****GroupName in <getCustomPatchGroupList>: "+groupName);
        vecGroup.add(groupName);
        customGroupIDList.add(row.get("PATCHGROUPID"));
      }
      return vecGroup;
    }
    catch(Exception ex) {
      logger.log(Level.INFO, "Exception : ",ex);
      return null;
    }
  }
  
    /**
     * Answers whether any of the given devices has a DeviceToPatch row for this patch and
     * language, whatever its status.
     */
    public boolean doesAffectedSystemsExist(Long patchId, Integer languageId, ArrayList deviceList){
    SelectQuery sq = new SelectQueryImpl( new Table("DeviceToPatch"));
    Criteria joinCriteria = null;
    
    Criteria crt1 = null;
    int size = deviceList.size();
    // ORs one equality term per device, so the query matches any listed device.
    for(int i=0;i<size;i++){
      Integer deviceId = (Integer)deviceList.get(i);
      Criteria crt2 = new Criteria(new Column("DeviceToPatch","DEVICEID"), deviceId,0);
      crt1 = (crt1==null) ? crt2 : crt1.or(crt2);
    }
    
    Column col1 = new Column ("DeviceToPatch", "PATCHID");
    Column col2 = new Column ("DeviceToPatch", "LANGUAGEID");
    Column col3 = new Column ("DeviceToPatch", "DEVICEID");
    sq.addSelectColumn(col1);
    sq.addSelectColumn(col2);
    sq.addSelectColumn(col3);
    Criteria crtA = new Criteria( col1, patchId, 0);
    Criteria crtB = new Criteria( col2, languageId, 0);
    Criteria crt = crtA.and(crtB);
    // The device OR is ANDed with the patch and language match, so all three must hold on the same
    // row.
    sq.setCriteria(crt.and(crt1));
      try{
          Persistence perAPI = PMUtil.getPersistenceAPI();
          DataObject dobj = perAPI.get(sq);
          logger.log(Level.INFO, "The DataObject Here : "+dobj);
          // Any returned row counts as an affected system.
          return !dobj.isEmpty();
      }
      catch( Exception ex) {
          logger.log(Level.INFO, "Exception while fetching the patch details that has some affeceted systems in the given group ", ex);
          ex.printStackTrace();
      }
    // A failed query returns false, so the caller lists that pair as not relevant.
    return false;
  }
}
