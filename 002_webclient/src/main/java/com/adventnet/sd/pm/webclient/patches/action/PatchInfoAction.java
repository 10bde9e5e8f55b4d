/*
 * Serves a patch detail page in a Struts web client. It reads a patch id and optional device,
 * language and comment parameters, and may first save an administrator's comment for the patch. It
 * then treats the patch as Windows or Linux depending on whether an MSPatch row exists. For each
 * OS it builds SelectQuery objects against the patch tables, runs them through the custom view
 * manager from PMUtil, and stores the resulting table models on the request under fixed attribute
 * names. The returned forward name tells the Struts mapping which page renders those attributes.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PatchInfoAction extends Action
{
	
	/**
	 * Shared by every query helper below; each logs its failure here at INFO, with the exception,
	 * before returning null.
	 */
	private Logger logger = Logger.getLogger(PatchInfoAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String patchId = request.getParameter("patchid");
		String deviceId = request.getParameter("deviceId");
		String comment = request.getParameter("comment");
		String languageId = request.getParameter("languageid");
		String commentSubmit = request.getParameter("commentsubmit");
		// patchid is required: Long.valueOf throws NumberFormatException for null or non-numeric
		// input, and nothing in execute catches it. Several helpers also take the raw String and
		// parse it again with new Long.
		Long patch_id = Long.valueOf(patchId);
		Integer device_id = null;
		// A null device id selects the patch-level form of each change query; a value switches the
		// helpers to their per-device check-detail joins and columns.
		if(deviceId != null){
			device_id = Integer.valueOf(deviceId);
		}
		// The admin check applies only when a comment parameter is present, so plain viewing needs
		// no admin rights; an empty string still counts as present and is saved.
		if(comment != null){
			if(!WebUtil.isAdminUser(request)){
				request.setAttribute("errormessage", "You are not authorized to modify the patch comment");
				return mapping.findForward("authorizationerror");
			}
			// The save runs before getUserPatchComment below, so the page shows the comment just
			// written; any failure aborts the request with the error forward.
			try {
				updateUserPatchComment(patch_id, comment);
			} catch (Exception e) {
				e.printStackTrace();
				return mapping.findForward("error");
			}
		}
		// null here means the MSPatch lookup itself threw; a patch id unknown to MSPatch still
		// comes back as Linux.
		String type = getOSType(patchId);
		if(type == null){
			return mapping.findForward("error");
		}
		TableNavigatorModel tableModel = null;
		// Stays empty only if the lookup throws; when no comment row exists getUserPatchComment
		// returns null, and setAttribute with null removes the attribute under the servlet API.
		String patchComment = "";
		try {
			patchComment = getUserPatchComment(patch_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.setAttribute("Type", type);
		request.setAttribute("userComment", patchComment);
		if(type.equals("Windows"))
		{
			// languageid must be a parseable integer here, since getWindowsTableModel converts it
			// outside its try block and a NumberFormatException would leave execute.
			tableModel = getWindowsTableModel(patchId, languageId);
			TableModel filechangeinfo = null;
			TableModel regchangeinfo = null;
			TableModel pmfilechangeinfo = null;
			TableModel pmregchangeinfo = null;
			// All four change tables are fetched whether or not a device is given; with device_id
			// null they list the patch's recorded changes, otherwise they also carry that device's
			// check results. A null model from a failed query is still set below, which clears the
			// attribute.
			filechangeinfo = getFileChangesTableModel(patch_id, device_id);
			regchangeinfo = getRegChangesTableModel(patch_id, device_id);
			pmfilechangeinfo = getPMFileChangesTableModel(patch_id, device_id);
			pmregchangeinfo = getPMRegKeyChangesTableModel(patch_id, device_id);
			request.setAttribute("winpatchinfo", tableModel);
			// The service pack list is optional on the page; the attribute is set only when the
			// query did not fail.
			TableNavigatorModel depsp = getDependentServicePackDetails(patchId);
			if(depsp != null)
				request.setAttribute("dependentservicepacks", depsp);
			request.setAttribute("filechangeinfo", filechangeinfo);
			request.setAttribute("regchangeinfo", regchangeinfo);
			request.setAttribute("pmfilechangeinfo", pmfilechangeinfo);
			request.setAttribute("pmregchangeinfo", pmregchangeinfo);
			// commentsubmit equal to yes only changes which page is chosen; the request attributes
			// are identical in both cases.
			if("yes".equals(commentSubmit)){
				return mapping.findForward("commentsubmit");
			}else{
				return mapping.findForward("windows");
			}
		}
		if(type.equals("Linux"))
		{
			tableModel = getLinuxTableModel(patchId);
			TableNavigatorModel deppatch = getDependencyPatchesTableModel(patchId);
			// Check details need a device, so without deviceId they are never queried and
			// checkdetails stays unset.
			if(device_id != null){
				TableNavigatorModel chkdetails = getLinuxCheckDetailsTableModel(patch_id,device_id);
				request.setAttribute("checkdetails", chkdetails);	
			}
			if(deppatch != null)
				request.setAttribute("dependencypatches", deppatch);
			TableNavigatorModel deppack = getDependencyPackagesTableModel(patchId);
			if(deppack != null)
				request.setAttribute("dependencypackages", deppack);
			request.setAttribute("linpatchinfo", tableModel);
			if("yes".equals(commentSubmit)){
				return mapping.findForward("commentsubmit");
			}else{
				return mapping.findForward("linux");
			}
		}
		// getOSType only returns Windows, Linux or null, and null is handled earlier, so this
		// fallback is reached only if that method changes.
		return mapping.findForward("error");
	}

	/**
	 * Builds the MSPMRegChange rows for the patch. With a device, inner joins through
	 * PMRegkeyCheckDetail and DeviceToPatch keep only changes that have a check row for that
	 * device, matched to DeviceToPatch on device, patch and task, and DATA and REMARKS come from
	 * that check. Without a device only MSPMRegChange.PATCHID is filtered. All rows are put on one
	 * page; any exception is logged and null returned.
	 */
	private TableNavigatorModel getPMRegKeyChangesTableModel(Long patchId,
			Integer deviceId) {
		SelectQuery sq = new SelectQueryImpl(new Table("MSPMRegChange"));
		if(deviceId != null){
			Join join1 = new Join("MSPMRegChange","PMRegkeyCheckDetail",new String[] {"PMREGCHANGEID"},new String[] {"PMREGCHANGEID"},Join.INNER_JOIN );
			Join join2 = new Join("PMRegkeyCheckDetail","DeviceToPatch",new String[] {"DEVICEID","PATCHID","TASKID"},new String[] {"DEVICEID","PATCHID","TASKID"},Join.INNER_JOIN );
			sq.addJoin(join1);
			sq.addJoin(join2);
		}
		Column col1 = new Column("MSPMRegChange","PATH");
		Column col2 = new Column("MSPMRegChange","VALUENAME");
		Column col3 = new Column("MSPMRegChange","PMREGCHANGEID");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		if(deviceId != null){
			Column col4 = new Column("PMRegkeyCheckDetail","DATA");
			Column col5 = new Column("PMRegkeyCheckDetail","REMARKS");
			sq.addSelectColumn(col4);
			sq.addSelectColumn(col5);
			Criteria crt = new Criteria(new Column("PMRegkeyCheckDetail","PATCHID"),(Long)patchId,QueryConstants.EQUAL);
			Criteria crt2 = new Criteria(new Column("PMRegkeyCheckDetail","DEVICEID"),(Integer)deviceId,QueryConstants.EQUAL);
			crt = crt.and(crt2);
			sq.setCriteria(crt);
		}else{
			Criteria crt = new Criteria(new Column("MSPMRegChange","PATCHID"),(Long)patchId,QueryConstants.EQUAL);
			sq.setCriteria(crt);
		}
		try{
				CustomViewManager manager = PMUtil.getCVManagerForTable();
				CustomViewRequest cvReq = new CustomViewRequest(sq);
				ViewData vData = manager.getData(cvReq);
				// The cast assumes the view's model is a TableNavigatorModel; a ClassCastException
				// is caught below like any other failure.
				TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
				// Page length equal to the record count shows every row on one page, e.g. 37 rows
				// give one page of 37.
				tableModel.setPageLength(tableModel.getTotalRecordsCount());
				return tableModel;
		}catch(Exception ex){
				logger.log(Level.INFO,"Exception : ",ex);
		}
		return null;
	}

	/**
	 * Same shape as the PM registry query, over MSPMFileChange and PMFileCheckDetail.
	 * PMFILECHANGEID is exposed as FILECHANGEID, the name the MS file-change query selects. The
	 * device filter here is on DeviceToPatch columns, but the inner join equates them with
	 * PMFileCheckDetail's, so the rows match filtering the check detail directly.
	 */
	private TableNavigatorModel getPMFileChangesTableModel(Long patchId,
			Integer deviceId) {
		SelectQuery sq = new SelectQueryImpl(new Table("MSPMFileChange"));
		if(deviceId != null){
			Join join1 = new Join("MSPMFileChange","PMFileCheckDetail",new String[] {"PMFILECHANGEID"},new String[] {"PMFILECHANGEID"},Join.INNER_JOIN );
			Join join2 = new Join("PMFileCheckDetail","DeviceToPatch",new String[] {"DEVICEID","TASKID","PATCHID"},new String[] {"DEVICEID","TASKID","PATCHID"},Join.INNER_JOIN );
			sq.addJoin(join1);
			sq.addJoin(join2);
		}
		
		Column col1 = new Column("MSPMFileChange","PMFILECHANGEID", "FILECHANGEID");
		Column col4 = new Column("MSPMFileChange","FILEPATH");
		Column col5 = new Column("MSPMFileChange","COMMANDID");
		Column col6 = new Column("MSPMFileChange","VERSION");
		Column col7 = new Column("MSPMFileChange","CHECKSUM");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		
		if(deviceId != null){
			// The agent-side VERSION and CHECKSUM are aliased so they do not clash with the
			// MSPMFileChange columns of the same name in one row.
			Column col8 = new Column("PMFileCheckDetail","VERSION", "AGENTFILEVERSION");
			Column col9 = new Column("PMFileCheckDetail","CHECKSUM", "AGENTCHECKSUM");
			Column col10 = new Column("PMFileCheckDetail", "REMARKS");
			sq.addSelectColumn(col8);
			sq.addSelectColumn(col9);
			sq.addSelectColumn(col10);
			Criteria crt1 = new Criteria(new Column("DeviceToPatch","PATCHID"),(Long)patchId,QueryConstants.EQUAL);
			Criteria crt2 = new Criteria(new Column("DeviceToPatch","DEVICEID"),(Integer)deviceId,QueryConstants.EQUAL);
			Criteria crt = crt1.and(crt2);
			sq.setCriteria(crt);
		}else{
			Criteria crt1 = new Criteria(new Column("MSPMFileChange","PATCHID"),(Long)patchId,QueryConstants.EQUAL);
			sq.setCriteria(crt1);
		}
		
		try{
				CustomViewManager manager = PMUtil.getCVManagerForTable();
				CustomViewRequest cvReq = new CustomViewRequest(sq);
				ViewData vData = manager.getData(cvReq);
				TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
				tableModel.setPageLength(tableModel.getTotalRecordsCount());
				return tableModel;
		}catch(Exception ex){
				logger.log(Level.INFO,"Exception : ",ex);
		}
		return null;
	}

	/**
	 * Patch-level registry changes; passing null skips every device join and column.
	 */
	private TableNavigatorModel getRegChangesTableModel(Long patchId) {
		return getRegChangesTableModel(patchId,null);
	}

	/**
	 * Starts from MSRegKey so each row carries the key NAME, joined to MSRegChange through
	 * RK_REGKEYID, to MSRegChg for the patch link and to Location for the PATH. All joins are
	 * inner, so a change whose key, location or MSRegChg row is missing is left out.
	 */
	private TableNavigatorModel getRegChangesTableModel(Long patchId,
			Integer deviceId) {
		SelectQuery sq = new SelectQueryImpl(new Table("MSRegKey"));
		Join join1 = new Join("MSRegKey","MSRegChange",new String[] {"REGKEYID"},new String[] {"RK_REGKEYID"},Join.INNER_JOIN );
		Join join2 = new Join("MSRegChange","MSRegChg",new String[] {"REGCHANGEID"},new String[] {"REGCHANGEID"},Join.INNER_JOIN );
		Join join3 = new Join("MSRegChange","Location",new String[] {"LOCATIONID"},new String[] {"LOCATIONID"},Join.INNER_JOIN );
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		if(deviceId != null){
			// DeviceToPatch is joined by an explicit criteria instead of column pairs: it must
			// share PATCHID with both MSRegChg and RegkeyCheckDetail and TASKID with the check
			// detail. The device is not part of the join; it is applied in the WHERE criteria
			// below.
			Join join4 = new Join("MSRegChg","RegkeyCheckDetail",new String[] {"REGCHANGEID"},new String[] {"REGCHANGEID"},Join.INNER_JOIN );
			Criteria joinCrt1 = new Criteria(new Column("DeviceToPatch","PATCHID"),new Column("MSRegChg","PATCHID"),QueryConstants.EQUAL);
			Criteria joinCrt2 = new Criteria(new Column("DeviceToPatch","PATCHID"),new Column("RegkeyCheckDetail","PATCHID"),QueryConstants.EQUAL);
			Criteria joinCrt3 = new Criteria(new Column("DeviceToPatch","TASKID"),new Column("RegkeyCheckDetail","TASKID"),QueryConstants.EQUAL);
			Criteria joinCrt = joinCrt1.and(joinCrt2).and(joinCrt3);
			Join join5 = new Join("RegkeyCheckDetail","DeviceToPatch",joinCrt,Join.INNER_JOIN );
			sq.addJoin(join4);
			sq.addJoin(join5);
		}
	
		
		Column col1 = new Column("MSRegChg","REGCHANGEID");
		Column col2 = new Column("MSRegChange","LOCATIONID");
		Column col3 = new Column("Location","PATH");
		Column col4 = new Column("MSRegKey","NAME");
		Column col5 = new Column("MSRegChange","COMMANDID");
		Column col6 = new Column("MSRegChange","REGCHANGEVALUE");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		if(deviceId != null){
			Column col7 = new Column("RegkeyCheckDetail","REMARKS");
			sq.addSelectColumn(col7);
		}
		
		// The patch filter is always on MSRegChg.PATCHID; with a device the two are ANDed, e.g.
		// patch 42 and device 7 keep only rows where MSRegChg.PATCHID = 42 and
		// DeviceToPatch.DEVICEID = 7.
		Criteria crt = new Criteria(new Column("MSRegChg","PATCHID"),(Long)patchId,QueryConstants.EQUAL);
		if(deviceId != null){
			Criteria crt2 = new Criteria(new Column("DeviceToPatch","DEVICEID"),(Integer)deviceId,QueryConstants.EQUAL);
			crt = crt.and(crt2);
		}
		sq.setCriteria(crt);
		try{
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
			tableModel.setPageLength(tableModel.getTotalRecordsCount());
			return tableModel;
		}catch(Exception ex){
			logger.log(Level.INFO,"Exception : ",ex);
		}
		return null;
	}

	/**
	 * Patch-level file changes, without any device joins or agent columns.
	 */
	private TableNavigatorModel getFileChangesTableModel(Long patchId)
	{
		return getFileChangesTableModel(patchId,null);
	}
	/**
	 * Mirrors the registry query for files: MSFile supplies NAME and reaches Location through its
	 * own LOCATIONID, MSFileChange supplies command, version and checksum, and MSFileChg ties the
	 * change to the patch. Inner joins drop a file change missing any of these rows.
	 */
	private TableNavigatorModel getFileChangesTableModel(Long patchId,Integer deviceid)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("MSFile"));
		Join join1 = new Join("MSFile","MSFileChange",new String[] {"FILEID"},new String[] {"FILEID"},Join.INNER_JOIN );
		Join join2 = new Join("MSFileChange","MSFileChg",new String[] {"FILECHANGEID"},new String[] {"FILECHANGEID"},Join.INNER_JOIN );
		Join join3 = new Join("MSFile","Location",new String[] {"LOCATIONID"},new String[] {"LOCATIONID"},Join.INNER_JOIN );
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		// As in the registry query, DeviceToPatch is matched on PATCHID and TASKID only, and the
		// device is filtered in the WHERE criteria.
		if(deviceid != null){
			Join join4 = new Join("MSFileChg","FileCheckDetail",new String[] {"FILECHANGEID"},new String[] {"FILECHANGEID"},Join.INNER_JOIN );
			Criteria joinCrt1 = new Criteria(new Column("DeviceToPatch","PATCHID"),new Column("MSFileChg","PATCHID"),QueryConstants.EQUAL);
			Criteria joinCrt2 = new Criteria(new Column("DeviceToPatch","PATCHID"),new Column("FileCheckDetail","PATCHID"),QueryConstants.EQUAL);
			Criteria joinCrt3 = new Criteria(new Column("DeviceToPatch","TASKID"),new Column("FileCheckDetail","TASKID"),QueryConstants.EQUAL);
			Criteria joinCrt = joinCrt1.and(joinCrt2).and(joinCrt3);
			Join join5 = new Join("FileCheckDetail","DeviceToPatch",joinCrt,Join.INNER_JOIN );
			sq.addJoin(join4);
			sq.addJoin(join5);
		}
	
		
		Column col1 = new Column("MSFileChg","FILECHANGEID");
		Column col2 = new Column("MSFile","LOCATIONID");
		Column col3 = new Column("Location","PATH");
		Column col4 = new Column("MSFile","NAME");
		Column col5 = new Column("MSFileChange","COMMANDID");
		Column col6 = new Column("MSFileChange","VERSION");
		Column col7 = new Column("MSFileChange","CHECKSUM");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		if(deviceid != null){
			// Aliased so the agent's VERSION and CHECKSUM can sit beside MSFileChange.VERSION and
			// CHECKSUM in the same row.
			Column col8 = new Column("FileCheckDetail","VERSION","AGENTFILEVERSION");
			Column col9 = new Column("FileCheckDetail","CHECKSUM","AGENTCHECKSUM");
			Column col10 = new Column("FileCheckDetail", "REMARKS");
			sq.addSelectColumn(col8);
			sq.addSelectColumn(col9);
			sq.addSelectColumn(col10);
		}
		
		Criteria crt = new Criteria(new Column("MSFileChg","PATCHID"),(Long)patchId,QueryConstants.EQUAL);
		if(deviceid != null){
			Criteria crt2 = new Criteria(new Column("DeviceToPatch","DEVICEID"),(Integer)deviceid,QueryConstants.EQUAL);
			crt = crt.and(crt2);
		}
		sq.setCriteria(crt);
		try{
				CustomViewManager manager = PMUtil.getCVManagerForTable();
				CustomViewRequest cvReq = new CustomViewRequest(sq);
				ViewData vData = manager.getData(cvReq);
				TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
				tableModel.setPageLength(tableModel.getTotalRecordsCount());
				return tableModel;
		}catch(Exception ex){
				logger.log(Level.INFO,"Exception : ",ex);
		}
		return null;
	}

	/**
	 * Returns one row per matching pair of affected service pack entry and patch location; e.g. a
	 * patch listed under two service packs with one TYPE 0 location in the requested language
	 * yields two rows. Because most joins are inner, the patch yields no rows at all if it lacks
	 * an MSAffectedServicePack, Product, MSServicePack, MSSeverity, MSPatch, matching
	 * PMPatchLocation or OSLanguage row.
	 */
	private TableNavigatorModel getWindowsTableModel(String patchId, String languageId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
		
		//Patch to Product
		Join join3 = new Join("Patch","MSAffectedServicePack",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.INNER_JOIN );
		Join join3a = new Join("MSAffectedServicePack", "Product",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},Join.INNER_JOIN);
		Join join4 = new Join("MSAffectedServicePack","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},Join.INNER_JOIN);
		
		Join join5 = new Join("Patch","MSSeverity",new String[] {"SEVERITYID"},new String[] {"SEVERITYID"},Join.INNER_JOIN);
		
		Join join6 = new Join("Patch","MSPatch",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.INNER_JOIN);
		Join join7 = new Join("MSPatch","PMPatchLocation",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.INNER_JOIN);
		// Left joins keep the patch when it has no PatchStoreLocation row or no superseding
		// bulletin; those columns then come back null.
		Join join8 = new Join("Patch","PatchStoreLocation",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.LEFT_JOIN);
		Join join9 = new Join("Patch","MSSupercededBulletin",new String[] {"SBID"},new String[] {"SBID"},Join.LEFT_JOIN);
		// Language of the patch location, for the language name column
		Join join10 = new Join("PMPatchLocation","OSLanguage",new String[] {"LANGUAGEID"},new String[] {"LANGUAGEID"},Join.INNER_JOIN);
		
		
		sq.addJoin(join3);
		sq.addJoin(join3a);
		sq.addJoin(join4);
		
		sq.addJoin(join5);
		sq.addJoin(join6);
		sq.addJoin(join7);
		sq.addJoin(join8);
		sq.addJoin(join9);
		sq.addJoin(join10);
		
		//Column table information
		Column col1 = new Column("Patch", "PATCHID");
		Column col2 = new Column("PMPatchLocation", "PATCHNAME");
		Column col3 = new Column("MSSeverity", "DESCRIPTION");
		Column col4 = new Column("PatchStoreLocation", "STATUS", "DOWNLOADSTATUS");
		Column col5 = new Column("Product", "NAME","PRODUCTNAME");
		Column col6 = new Column("Product", "VERSION");
		Column col7 = new Column("MSServicePack", "SHORTNAME");
		Column col8 = new Column("Patch", "NOREBOOT");
		Column col9 = new Column("MSPatch", "SQNUMBER");
		Column col10 = new Column("Patch","BULLETINID");
		// Aliased because Patch.BULLETINID is also selected; SUPERCEDED holds the bulletin id of
		// the MSSupercededBulletin row reached through SBID.
		Column col11 = new Column("MSSupercededBulletin","BULLETINID","SUPERCEDED");
		Column col12 = new Column("Patch","PATCHCOMMENT");
		Column col13 = new Column("Patch","PATCHLOCATIONID");
		Column col14 = new Column("PMPatchLocation", "PATH");
		Column col15 = new Column("Patch", "ISCONFIGURATION");
		Column col16 = new Column("MSPatch", "CVEID");
		Column col17 = new Column("MSPatch", "BUGTRAQID");
		// Language name of the patch
		Column col18 = new Column("OSLanguage","DESCRIPTION","LANGUAGENAME");
		
		//Criteria information
		Criteria cri1 = new Criteria(new Column("Patch","PATCHID"),new Long(patchId),QueryConstants.EQUAL);
		// new Integer(languageId) runs before the try block, so a null or non-numeric languageid
		// throws NumberFormatException to execute instead of returning null.
		Criteria crilMul = new Criteria(new Column("PMPatchLocation","LANGUAGEID"),new Integer(languageId),QueryConstants.EQUAL);
		// Only PMPatchLocation rows with TYPE 0 pass, together with the patch id and language
		// filters.
		Criteria crilPatchType = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0),QueryConstants.EQUAL);
		
		Criteria cri = cri1.and(crilMul);
		cri = cri.and(crilPatchType);
		sq.setCriteria(cri);
		
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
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
		sq.addSelectColumn(col14);
		sq.addSelectColumn(col15);
		sq.addSelectColumn(col16);
		sq.addSelectColumn(col17);
		sq.addSelectColumn(col18);
		try
		{
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
			tableModel.setPageLength(tableModel.getTotalRecordsCount());
            return tableModel;
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception : ",ex);
		}		
		return null;
	}
	
	/**
	 * Lists product NAME as PRODUCTNAME, service pack NAME as SPNAME, and SHORTNAME for each
	 * MSPMDependencyServicePack row of the patch; the aliases keep the two NAME columns apart.
	 * Both joins are inner, so an entry whose product or service pack row is missing is dropped.
	 */
	private TableNavigatorModel getDependentServicePackDetails(String patchId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("MSPMDependencyServicePack"));

		Join join1 = new Join("MSPMDependencyServicePack", "Product",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},Join.INNER_JOIN);
		Join join2 = new Join("MSPMDependencyServicePack", "MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},Join.INNER_JOIN);
		
		sq.addJoin(join1);
		sq.addJoin(join2);
		
		Column col1 = new Column("Product", "NAME","PRODUCTNAME");
		Column col2 = new Column("MSServicePack", "NAME","SPNAME");
		Column col3 = new Column("MSServicePack", "SHORTNAME");
		
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		
		Criteria crt = new Criteria(new Column("MSPMDependencyServicePack","PATCHID"),new Long(patchId),QueryConstants.EQUAL);
		sq.setCriteria(crt);
		try
		{
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
			tableModel.setPageLength(tableModel.getTotalRecordsCount());
			return tableModel;
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception : ",ex);
		}		
		return null;
		
	}
	
	/**
	 * Per-device check results for a Linux patch. DeviceToPatch is joined on patch, task and
	 * device, and both filters are applied to DeviceToPatch, which the join makes equal to the
	 * LinuxCheckDetail values. It goes through getTableModel, so unlike the Windows helpers the
	 * page length keeps the model's default.
	 */
	private TableNavigatorModel getLinuxCheckDetailsTableModel(Long patchid,Integer deviceid)
	{

		SelectQuery sq = new SelectQueryImpl(new Table("LinuxCheckDetail"));
		Join join1 = new Join("LinuxCheckDetail","DeviceToPatch",new String[] {"PATCHID","TASKID","DEVICEID"},new String[] {"PATCHID","TASKID","DEVICEID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		
		Column col1 = new Column("LinuxCheckDetail","APPNAME");
		Column col2 = new Column("LinuxCheckDetail","APPVERSION");
		Column col3 = new Column("LinuxCheckDetail","APPRELEASE");
		Column col4 = new Column("LinuxCheckDetail","REMARKS");
		
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		
		Criteria cri1 = new Criteria(new Column("DeviceToPatch","PATCHID"),(Long)patchid,QueryConstants.EQUAL);
		Criteria cri2 = new Criteria(new Column("DeviceToPatch","DEVICEID"),(Integer)deviceid,QueryConstants.EQUAL);
		Criteria crt = cri1.and(cri2);
		sq.setCriteria(crt);
		
		return getTableModel(sq);
		
	}
	
	/**
	 * Packages the patch depends on. The left join keeps a LinuxPackageDependency row even when no
	 * LinuxExtPackage matches its PACKAGEID; every selected column then comes back null for that
	 * row.
	 */
	private TableNavigatorModel getDependencyPackagesTableModel(String patchId)
	{ 
		SelectQuery sq = new SelectQueryImpl(new Table("LinuxPackageDependency"));
		
		Join join1 = new Join("LinuxPackageDependency","LinuxExtPackage",new String[] {"PACKAGEID"},new String[] {"PACKAGEID"},Join.LEFT_JOIN );
		sq.addJoin(join1);
		
		Column col1 = new Column("LinuxExtPackage","PACKAGEID");
		Column col2 = new Column("LinuxExtPackage","PKGNAME");
		Column col3 = new Column("LinuxExtPackage","PKGVERSION");
		Column col4 = new Column("LinuxExtPackage","PKGRELEASE");
		
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		
		Criteria cri1 = new Criteria(new Column("LinuxPackageDependency","PATCHID"),new Long(patchId),QueryConstants.EQUAL);
		
		sq.setCriteria(cri1);
		return getTableModel(sq);
	}
	
	/**
	 * Patches the patch depends on, reached through DEP_PATCHID. With the left join, a dependency
	 * whose DEP_PATCHID has no Patch row still yields a row of nulls.
	 */
	private TableNavigatorModel getDependencyPatchesTableModel(String patchId)
	{ 
		SelectQuery sq = new SelectQueryImpl(new Table("LinuxPatchDependency"));
		Join join1 = new Join("LinuxPatchDependency","Patch",new String[] {"DEP_PATCHID"},new String[] {"PATCHID"},Join.LEFT_JOIN );
		sq.addJoin(join1);
		
		Column col1 = new Column("Patch","PATCHID");
		Column col2 = new Column("Patch","PATCHNAME");
		Column col3 = new Column("Patch","BULLETINID");
		
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		
		Criteria cri1 = new Criteria(new Column("LinuxPatchDependency","PATCHID"),new Long(patchId),QueryConstants.EQUAL);
		
		sq.setCriteria(cri1);
		return getTableModel(sq);
	}

	/**
	 * Runs a query through the table custom view manager and returns its model, or null after
	 * logging if anything throws, including a model that is not a TableNavigatorModel. Unlike the
	 * inline copies in the Windows helpers, it does not widen the page length.
	 */
	private TableNavigatorModel getTableModel(SelectQuery sq)
	{
		try
		{
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
            return tableModel;
		}catch(Exception ex){
			logger.log(Level.INFO,"Exception : ",ex);
		}
		return null;
	}

	private TableNavigatorModel getLinuxTableModel(String patchId)
	{

		// The OS name is resolved first because it enters the LinuxAppGroup join as a literal
		// value, not a column.
		String osName = PMUtil.getLinuxOSName(new Long(patchId));
		SelectQuery sq = new SelectQueryImpl(new Table("Bulletin"));
		
		// All joins from Bulletin down to Location are inner, so the patch appears only if it has
		// a bulletin, an affected product, a LinuxPatch row, a severity and a Location whose
		// LOCATIONID equals PATCHLOCATIONID.
		Join join1 = new Join("Bulletin","Patch",new String[] {"BULLETINID"},new String[] {"BULLETINID"},Join.INNER_JOIN );
		Join join2 = new Join("Patch","AffectedProduct",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.INNER_JOIN );
		Join join3 = new Join("AffectedProduct","Product",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},Join.INNER_JOIN );
		Join join4 = new Join("Patch","LinuxPatch",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.INNER_JOIN );
		Join join5 = new Join("Patch","MSSeverity",new String[] {"SEVERITYID"},new String[] {"SEVERITYID"},Join.INNER_JOIN);
		Join join6 = new Join("Patch","Location",new String[] {"PATCHLOCATIONID"},new String[] {"LOCATIONID"},Join.INNER_JOIN );
		Join join7 = new Join("Patch","PatchStoreLocation",new String[] {"PATCHID"},new String[] {"PATCHID"},Join.LEFT_JOIN );
		
		// App group of the patched application for this patch's OS
		Criteria joinCri1 = new Criteria(new Column("LinuxPatch","APPNAME"),new Column("LinuxAppGroup","APPNAME"),QueryConstants.EQUAL);
		Criteria joinCri2 = new Criteria(new Column("LinuxAppGroup","OSNAME"),osName,QueryConstants.EQUAL);
		Criteria joinCri = joinCri1.and(joinCri2);
		// The left join adds GROUPNAME only when LinuxAppGroup has a row with the patch's APPNAME
		// and that OS name; otherwise GROUPNAME is null and the patch row is kept.
		Join join8 = new Join("LinuxPatch","LinuxAppGroup",joinCri,Join.LEFT_JOIN);
		
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join5);
		sq.addJoin(join6);
		sq.addJoin(join7);
		sq.addJoin(join8);
		
		Column col1 = new Column("Patch","PATCHID");
		Column col2 = new Column("Patch","PATCHNAME");
		Column col3 = new Column("Patch","BULLETINID");
		Column col4 = new Column("PatchStoreLocation","STATUS","DOWNLOADSTATUS");
		Column col5 = new Column("Product","NAME");
		Column col6 = new Column("Product","VERSION");          
		Column col7 = new Column("LinuxPatch","APPNAME");
		Column col8 = new Column("LinuxPatch","APPVERSION");
		Column col9 = new Column("LinuxPatch","APPRELEASE");
		Column col10 = new Column("Patch","NOREBOOT");
		Column col11 = new Column("MSSeverity","DESCRIPTION");
		Column col12 = new Column("Patch","SBID");
		Column col13 = new Column("Patch", "PATCHCOMMENT");
		Column col14 = new Column("Patch", "PATCHLOCATIONID");
		Column col15 = new Column("Location", "PATH");
		Column col16 = new Column("LinuxAppGroup", "GROUPNAME");
		Column col17 = new Column("Patch", "ISCONFIGURATION");
		
		Criteria cri1 = new Criteria(new Column("Patch","PATCHID"),new Long(patchId),QueryConstants.EQUAL);
		
		sq.setCriteria(cri1);
		
		// Select order, not declaration order, fixes the model's column order: Location PATH
		// follows DOWNLOADSTATUS, and GROUPNAME follows APPRELEASE.
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col15);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);
		sq.addSelectColumn(col9);
		sq.addSelectColumn(col16);
		sq.addSelectColumn(col10);
		sq.addSelectColumn(col11);
		sq.addSelectColumn(col12);
		sq.addSelectColumn(col13);
		sq.addSelectColumn(col14);
		sq.addSelectColumn(col17);
		
		try
		{
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
            return tableModel;
		}catch(Exception ex){
			logger.log(Level.INFO,"Exception : ",ex);
		}		
		return null;
	}

	/**
	 * Classifies the patch only by whether an MSPatch row with that PATCHID exists: present gives
	 * Windows, absent gives Linux, so an id matching no patch at all is also reported as Linux.
	 * null is returned only when DataAccess throws.
	 */
	private String getOSType(String patchId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("MSPatch"));
		Column col1 = new Column("MSPatch","PATCHID");
		sq.addSelectColumn(col1);
		
		Criteria cri = new Criteria(col1, new Long(patchId), QueryConstants.EQUAL);
		sq.setCriteria(cri);
		
		try
		{
			if(!DataAccess.get("MSPatch",cri).isEmpty())
			{
				return "Windows";
			}
			else
			{
				return "Linux";
			}
		}
		catch(DataAccessException dae)
		{
			dae.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the first UserPatchComment row for the patch and returns its PATCHCOMMENT as text, or
	 * null when there is no row. A stored null PATCHCOMMENT makes toString throw, which execute
	 * catches and logs, leaving the page comment empty.
	 */
	private String getUserPatchComment(Long patchid)throws Exception{
		SelectQuery sq = new SelectQueryImpl(new Table("UserPatchComment"));
		Column col = new Column("UserPatchComment", "*");
		sq.addSelectColumn(col);
		
		Criteria crt = new Criteria(new Column("UserPatchComment", "PATCHID"),(Long)patchid,QueryConstants.EQUAL);
		sq.setCriteria(crt);
		
		DataObject dObj = DataAccess.get(sq);
		if(dObj!= null && !dObj.isEmpty() ){
			Row row = dObj.getFirstRow("UserPatchComment");
			String patchComment = row.get("PATCHCOMMENT").toString();
			return patchComment;
		}
		return null;
	}
	
	
	/**
	 * Upsert keyed by PATCHID: if a UserPatchComment row exists, the first one gets the new
	 * comment and is saved with update; otherwise a new row is added to the fetched, empty data
	 * object and saved with add. Reads and writes use the same Persistence API, and any failure
	 * propagates to execute, which forwards to error.
	 */
	private void updateUserPatchComment(Long patchid, String comment) throws Exception{
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		DataObject dataObject = DataAccess.constructDataObject();
		DataObject persistenceDO = null;
	
		SelectQuery sq = new SelectQueryImpl(new Table("UserPatchComment"));
		Column col = new Column("UserPatchComment", "*");
		sq.addSelectColumn(col);
		Criteria crt = new Criteria(new Column("UserPatchComment", "PATCHID"),(Long)patchid,QueryConstants.EQUAL);
		sq.setCriteria(crt);
		dataObject = persistenceAPI.get(sq);
	
		if (dataObject != null && !dataObject.isEmpty() ) {
			Row row = dataObject.getFirstRow("UserPatchComment");
			// Only the comment column changes; PATCHID and the row's other columns keep their
			// stored values.
			row.set("PATCHCOMMENT", comment);
			dataObject.updateRow(row);
			persistenceDO = persistenceAPI.update(dataObject);
		} else {
			Row newRow = new Row("UserPatchComment");
			newRow.set("PATCHCOMMENT", comment);
			// PATCHID must be set on the new row, since it is the key getUserPatchComment and this
			// method look rows up by.
			newRow.set("PATCHID",patchid);
			dataObject.addRow(newRow);
			persistenceDO = persistenceAPI.add(dataObject);
		}
	}
}
