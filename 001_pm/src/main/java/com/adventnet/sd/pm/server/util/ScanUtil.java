package com.adventnet.sd.pm.server.util;

import com.adventnet.beans.rangenavigator.NavigationModel;
import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

public class ScanUtil {
	
	private static Logger logger = Logger.getLogger(ScanUtil.class.getName());

	public static DataObject getMSScanCheckDetailDO(Properties deviceInfoProp,Long taskId) {
		String productName = (String)deviceInfoProp.get("OSNAME");
		String spName = (String)deviceInfoProp.get("OSSERVICEPACK");
		Integer agentId = (Integer)deviceInfoProp.get("DEVICEID");
		String desc =  PMUtil.getTaskDescription(taskId);
		String updateType = "All"; //No I18N
		if(desc!=null && !desc.equals("")){ //No I18N
			updateType = PMUtil.getParameterValue(desc, "scantype"); //No I18N
		}
		DataObject msCheckDetailDO = null;
		try{
			Integer osId = PMUtil.getProductId(productName);
			Integer osSpId = PMUtil.getServicePackId(spName);
			
			msCheckDetailDO = DataAccess.constructDataObject();

			//Add Row in DeviceToScanInfo
			Row deviceToScanInfoRow = getScanInfoRow(taskId, agentId);
			msCheckDetailDO.addRow(deviceToScanInfoRow);
			
			//Add Row in OperationType
			Row opertionTypeRow = new Row("OperationType"); //No I18N
			opertionTypeRow.set("ID",String.valueOf(2)); //No I18N
			msCheckDetailDO.addRow(opertionTypeRow);
			
			TableModel tableModel = getFileChangeDetailTableModel(osId, osSpId, updateType);
			updateWithFileCheckDetails(msCheckDetailDO, tableModel);
			
			TableModel tableModel1 = getRegKeyChangeDetailTableModel(osId, osSpId, updateType);
			updateWithRegKeyCheckDetails(msCheckDetailDO, tableModel1);
			
			TableModel tableModel2 = getPMFileChangeDetailTableModel(osId, osSpId, updateType);
			updateWithPMFileCheckDetails(msCheckDetailDO, tableModel2);
			
			TableModel tableModel3 = getPMRegKeyChangeDetailTableModel(osId, osSpId, updateType);
			updateWithPMRegKeyCheckDetails(msCheckDetailDO, tableModel3);
			
			DataObject softwareInstalledDO = getMSSoftwareInstalled(agentId);
			if(!softwareInstalledDO.isEmpty()) {
				Iterator itr = softwareInstalledDO.getRows("DeviceToMSSoftware"); //No I18N
				while(itr.hasNext()) {
					Row row = (Row)itr.next();
					Integer productId = (Integer)row.get("PRODUCTID"); //No I18N
					Integer spId = (Integer)row.get("SERVICEPACKID"); //No I18N
					tableModel = getFileChangeDetailTableModel(productId, spId, updateType);
					updateWithFileCheckDetails(msCheckDetailDO, tableModel);
					
					tableModel1 = getRegKeyChangeDetailTableModel(productId, spId, updateType);
					updateWithRegKeyCheckDetails(msCheckDetailDO, tableModel1);
					
					tableModel2 = getPMFileChangeDetailTableModel(productId, spId, updateType);
					updateWithPMFileCheckDetails(msCheckDetailDO, tableModel2);
					
					tableModel3 = getPMRegKeyChangeDetailTableModel(productId, spId, updateType);
					updateWithPMRegKeyCheckDetails(msCheckDetailDO, tableModel3);
					
				}
			}
			
		}
		catch(DataAccessException daex) {
			logger.log(Level.INFO,"Unable to get MS FileCheckDetail and RegCheckDetail DO ",daex); //No I18N
		}
		
		// Dependent Application is not available for this Patches, so eliminate the Patch 
		ArrayList filterPatchList = getDepAppNotAvailablePatchList(agentId);
		filterDepAppNotAvailablePatchList(msCheckDetailDO, filterPatchList);
		return msCheckDetailDO;
	}

	/**
	 * This method is to fetch and update the Patch details into the DataObject for Linux
	 * @param deviceInfoProp <code> Properties </code> object that holds the DeviceInfo
	 * @param taskId ID of the scan task
	 * @return <code> DataObject </code> that has been updated with the available patches
	 */
	public static DataObject getLinuxScanCheckDetailDO(Properties deviceInfoProp,Long taskId) {
		Integer agentId = (Integer)deviceInfoProp.get("DEVICEID");//No I18N
		DataObject linuxPatchCheckDetailDO = null;
		try {
			linuxPatchCheckDetailDO =DataAccess.constructDataObject();
			//Add Row in DeviceToScanInfo
			Row deviceToScanInfoRow = getScanInfoRow(taskId, agentId);
			linuxPatchCheckDetailDO.addRow(deviceToScanInfoRow);
			
			//Add Row in OperationType
			Row opertionTypeRow = new Row("OperationType");//No I18N
			opertionTypeRow.set("ID",String.valueOf(2));//No I18N
			linuxPatchCheckDetailDO.addRow(opertionTypeRow);
			
			updateWithLinuxPatchCheckDetails(deviceInfoProp, linuxPatchCheckDetailDO);
		}
		catch(DataAccessException daex) {
			logger.log(Level.INFO,"Unable to get LinuxCheck Details DO ",daex);//No I18N
		}
		return linuxPatchCheckDetailDO;
	}
	
	private static ArrayList getDepAppNotAvailablePatchList(Integer deviceId){
		ArrayList patchList = new ArrayList();
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			
			SelectQuery sq = new SelectQueryImpl(new Table("MSPMDependencyServicePack")); //No I18N
			Criteria crt1 = new Criteria(new Column("MSPMDependencyServicePack","PRODUCTID"),new Column("DeviceToMSSoftware","PRODUCTID"),0); //No I18N
			Criteria crt2 = new Criteria(new Column("MSPMDependencyServicePack","SERVICEPACKID"),new Column("DeviceToMSSoftware","SERVICEPACKID"),0); //No I18N
			Criteria crt3 = new Criteria(new Column("DeviceToMSSoftware","DEVICEID"), deviceId, 0); //No I18N
			Criteria crt = crt1.and(crt2).and(crt3);
			Join join1 = new Join("MSPMDependencyServicePack","DeviceToMSSoftware",crt,1);//No I18N			
			sq.addJoin(join1);
			
			Column col1 = new Column("MSPMDependencyServicePack","*"); //No I18N
			Column col2 = new Column("DeviceToMSSoftware","*"); //No I18N
			sq.addSelectColumn(col1);
			sq.addSelectColumn(col2);
			
			SortColumn sortCol1 = new SortColumn("DeviceToMSSoftware","STATUS",true); //No I18N
			sq.addSortColumn(sortCol1);
			
			DataObject dobj = perAPI.get(sq);
			logger.log(Level.FINE, "DataObject for DepAppNotAvailablePatchList : "+dobj); //No I18N
			if(!dobj.isEmpty()){
				Properties deviceProp = PMUtil.getDeviceInfo(deviceId);
				Integer osId = (Integer)deviceProp.get("OSID"); //No I18N
				String osSPName = deviceProp.getProperty("OSSERVICEPACK"); //No I18N
				Integer osSPId = PMUtil.getServicePackId(osSPName);
				Iterator itr = dobj.getRows("MSPMDependencyServicePack"); //No I18N
				while(itr.hasNext()) {
					Row row = (Row)itr.next();
					Long patchId = (Long)row.get("PATCHID"); //No I18N
					if(!patchList.contains(patchId)){
						logger.log(Level.FINE, "Adding PatchId : "+patchId); //No I18N
						patchList.add(patchId);
					}
					
				}
				itr = dobj.getRows("MSPMDependencyServicePack"); //No I18N
				while(itr.hasNext()) {
					Row row = (Row)itr.next();
					Long patchId = (Long)row.get("PATCHID"); //No I18N
					Integer productId = (Integer)row.get("PRODUCTID"); //No I18N
					Integer spId = (Integer)row.get("SERVICEPACKID"); //No I18N
					
					Criteria crtTemp1 = new Criteria(new Column("DeviceToMSSoftware", "PRODUCTID"), productId, 0); //No I18N
					Criteria crtTemp2 = new Criteria(new Column("DeviceToMSSoftware", "SERVICEPACKID"), spId, 0); //No I18N
					Criteria crtTemp = crtTemp1.and(crtTemp2);
					Iterator itrTemp = dobj.getRows("DeviceToMSSoftware", crtTemp);		 //No I18N
					
					if(itrTemp.hasNext()) {
						if(patchList.contains(patchId)){
							logger.log(Level.FINE, "App available. Removing PatchId : "+patchId); //No I18N
							patchList.remove(patchId);
						}
					}
					else if(osId.equals(productId) && osSPId.equals(spId)){
						// OS
						if(patchList.contains(patchId)){
							logger.log(Level.FINE, "OS available. Removing PatchId : "+patchId); //No I18N
							patchList.remove(patchId);
						}
					}
				}
			}
			

		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception : ", ex); //No I18N
		}
		logger.log(Level.FINE, "Returning PatchId List : "+patchList); //No I18N
		return patchList;
	}
	
	private static void filterDepAppNotAvailablePatchList(DataObject msCheckDetailDO,ArrayList patchList){
		try {
			int size = patchList.size();
			for(int i=0; i<size; i++) {
				Long patchId = (Long)patchList.get(i);
				Criteria deleteCrt = null;
				deleteCrt = new Criteria(new Column("FileCheckDetail","PATCHID"),
						patchId,
						0);
				msCheckDetailDO.deleteRows("FileCheckDetail",deleteCrt); //No I18N

				deleteCrt = new Criteria(new Column("RegkeyCheckDetail","PATCHID"),
						patchId,
						0);
				msCheckDetailDO.deleteRows("RegkeyCheckDetail",deleteCrt); //No I18N

				deleteCrt = new Criteria(new Column("PMFileCheckDetail","PATCHID"),
						patchId,
						0);
				msCheckDetailDO.deleteRows("PMFileCheckDetail",deleteCrt); //No I18N

				deleteCrt = new Criteria(new Column("PMRegkeyCheckDetail","PATCHID"),
						patchId,
						0);
				msCheckDetailDO.deleteRows("PMRegkeyCheckDetail",deleteCrt); //No I18N

			}
		} catch (DataAccessException dae) {
			logger.log(Level.INFO,"Exception : ",dae);	 //No I18N
		}
	}
			
	public static TableModel getPatchDetails(Integer agentId,String columnName,String sortType,
			String select,String searchVal,String updateType) {
		return getPatchDetails(agentId,
				null,
				null,
				null,
				null,
				columnName,
				sortType,
				select,
				searchVal,
				updateType);
	}

	public static TableModel getPatchDetails(Integer agentId,Integer productId, Integer servicePackId, String columnName,
			String sortType, String select, String searchVal,String updateType) {
		return getPatchDetails(agentId,
				productId,
				servicePackId,
				null,
				null,
				columnName,
				sortType,
				select,
				searchVal,
				updateType);
	}
	
	public static TableModel getPatchDetails(Integer agentId,Integer productId, Integer servicePackId, String columnName,
			String sortType, String select, String searchVal) {
		return getPatchDetails(agentId,
				productId,
				servicePackId,
				null,
				null,
				columnName,
				sortType,
				select,
				searchVal,
				null);
	}	
	
	/**
	 *  Method is to get Patch Details for the Status selected 
	 *
	 *	@param agentId - Agent ID
	 *	@param status - Status selected		
	 *	@param columnName -  Column Name
	 *	@param sortType - Type of sorting
	 *	@param select - Select Attribute
	 *	@param searchVal - Value entered for searching
	 *	@return <code> TableModel </code> the updated Tablemodel
	 */
	public static TableModel getPatchDetails(Integer agentId,String status,String columnName,String sortType, 
			String select,String searchVal,String updateType) {
		return getPatchDetails(agentId,
				null,
				null,
				status,
				null,
				columnName,
				sortType,
				select,
				searchVal,
				updateType);
	}
	/**
	 *  Method is to get Patch Details for the Group selected
	 *
	 *	@param agentId - Agent ID
	 *	@param linuxGroupName - Group Name
	 *	@param columnName -  Column Name
	 *	@param sortType - Type of sorting
	 *	@param select - Select Attribute
	 *	@param searchVal - Value entered for searching
	 *	@return <code> TableModel </code> the updated Tablemodel
	 */	
	public static TableModel getPatchDetails(Integer agentId,String linuxGroupName,String columnName,String sortType, 
			String select,String searchVal,boolean isGroupBy) {
		return getPatchDetails(agentId,
				null,
				null,
				null,
				linuxGroupName,
				columnName,
				sortType,
				select,
				searchVal,
				null);
	}
	public static TableModel getPatchDetails(Integer agentId,Integer productId, Integer servicePackId,String status) {
		return getPatchDetails(agentId,
				productId,
				servicePackId,
				status,
				null,
				null,
				null,
				null,
				null,
				null);
	}
	
	public static TableModel getPatchDetails(Integer agentId,String status,String linuxGroupName) {
		return getPatchDetails(agentId,
				null,
				null,
				status,
				linuxGroupName,
				null,
				null,
				null,
				null,
				null);
	}
	
	private static TableModel getPatchDetails(Integer agentId,Integer productId, Integer servicePackId,
			String status,String linuxGroupName,
			String columnName,String sortType,String select,String searchVal, String updateType) {
		SelectQuery sq = getPatchDetailsSQ(agentId,
				productId,
				servicePackId,
				status,
				linuxGroupName,
				columnName,
				sortType,
				select,
				searchVal,
				updateType);
		try {
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableModel tableModel = (TableModel)vData.getModel();
			long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount();
			((NavigationModel)tableModel).setPageLength(rowCount);
			return tableModel;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public static SelectQuery getPatchDetailsSQ(Integer agentId,Integer productId, Integer servicePackId,
			String status,String linuxGroupName,
			String columnName,String sortType,String select,String searchVal,String updateType) {
		Properties prop = PMUtil.getDeviceInfo(agentId);
		String type =prop.getProperty("TYPE"); //No I18N
		Integer languageId = (Integer)prop.get("LANGUAGEID");

		SelectQuery sq = new SelectQueryImpl(new Table("DeviceToPatch")); //No I18N
				
		Join join1 =  new Join("DeviceToPatch","PMPatchLocation",new String[] {"PATCHID","LANGUAGEID"},new String[] {"PATCHID","LANGUAGEID"},2); //No I18N
		sq.addJoin(join1);
		Join join1a =  new Join("PMPatchLocation","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		sq.addJoin(join1a);
		Join join1b =  new Join("PMPatchLocation","OSLanguage",new String[] {"LANGUAGEID"},new String[] {"LANGUAGEID"},2); //No I18N
		sq.addJoin(join1b);

		Join join1c =  new Join("Patch","PMPatchType",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		sq.addJoin(join1c);
		
		Join join2 = new Join("Patch","Bulletin",new String[] {"BULLETINID"},new String[] {"BULLETINID"},2); //No I18N
		Join join3 = new Join("DeviceToPatch","DeviceToPatchStatus",new String[] {"PATCHID","DEVICEID"},new String[] {"PATCHID","DEVICEID"},1); //No I18N
		Join join4 = new Join("PMPatchLocation","PatchStoreLocation",new String[] {"PATCHID","LANGUAGEID"},new String[] {"PATCHID","LANGUAGEID"},1); //No I18N
		Join join4a = new Join("Patch","NewPatchInfo",new String[] {"PATCHID"},new String[] {"PATCHID"},1); //No I18N
		Join join4b = new Join("Patch","UserPatchComment",new String[] {"PATCHID"},new String[] {"PATCHID"},1); //No I18N

		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join4a);
		sq.addJoin(join4b);

	
		Column col1 = new Column("Patch","PATCHID");//NO I18N
		Column col1a = new Column("DeviceToPatch","STATUS");//NO I18N
		Column col2 = new Column("Patch","BULLETINID");//NO I18N
		Column col4 = new Column("PMPatchLocation","PATCHNAME");//NO I18N
		Column col5 = new Column("Bulletin","TITLE");//NO I18N

		Column col6 = new Column("DeviceToPatchStatus","STATUS","PATCHSTATUS");//NO I18N
		Column col6a = new Column("DeviceToPatchStatus","TASKID","DTPS_TASKID");//NO I18N
		Column col9 = new Column("PatchStoreLocation","STATUS","DOWNLOADSTATUS");//NO I18N
		
		Column col9a = new Column("Patch","SEVERITYID");//No I18N
		
		Column col9b =  new Column("NewPatchInfo","PATCHID","ISNEWPATCH");//NO I18N
		Column col9c =  new Column("Patch","ISCONFIGURATION");//NO I18N
		Column col9d =  new Column("UserPatchComment","PATCHCOMMENT");//NO I18N
		Column col9e =  new Column("Patch","NOREBOOT");//NO I18N
		Column col9f = new Column("OSLanguage","LANGUAGEID");//NO I18N
		Column col9g = new Column("OSLanguage","DESCRIPTION","LANGUAGENAME");//NO I18N

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col1a);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col6a);
		sq.addSelectColumn(col9);
		
		sq.addSelectColumn(col9a);
		sq.addSelectColumn(col9b);
		sq.addSelectColumn(col9c);
		sq.addSelectColumn(col9d);
		sq.addSelectColumn(col9e);
		sq.addSelectColumn(col9f);
		sq.addSelectColumn(col9g);
		
		Criteria crt = new Criteria(new Column("DeviceToPatch", "DEVICEID"), agentId, 0); //NO I18N
		Criteria crtPatchType = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0),0);
		crt = crt.and(crtPatchType);
		
		if(type.equals("Windows")) { //NO I18N
			Join join5 = new Join("Patch","MSSupercededBulletin",new String[] {"SBID"},new String[] {"SBID"},1); //No I18N
			sq.addJoin(join5);
			
			Join join5a =  new Join("Patch","MSPatch",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //NO I18N
			sq.addJoin(join5a);

			Column col10a =  new Column("MSPatch","CVEID");//NO I18N
			sq.addSelectColumn(col10a);

			Column col10 = new Column("MSSupercededBulletin","BULLETINID","SUPERCEDED");//NO I18N
			sq.addSelectColumn(col10);
		}
		else {
            if(linuxGroupName!=null)
            {			
            	Join join5 = new Join("Patch","LinuxPatch",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //NO I18N
            	Integer osId = (Integer)prop.get("OSID"); //NO I18N
            	String osName = PMUtil.getLinuxOSName(osId);
            	Criteria joinCrt1 = new Criteria(new Column("LinuxPatch","APPNAME"),new Column("LinuxAppGroup","APPNAME"),0); //NO I18N
            	Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup","OSNAME"),osName,0); //NO I18N
            	Criteria joinCrt = joinCrt1.and(joinCrt2);
            	Join join6 = new Join("LinuxPatch","LinuxAppGroup",joinCrt,1); //NO I18N			
            	sq.addJoin(join5);
            	sq.addJoin(join6);
            	Criteria grpCrt = null;
            	if("others".equalsIgnoreCase(linuxGroupName)) //No I18N
            	{
            		grpCrt =  new Criteria(new Column("LinuxAppGroup","GROUPNAME"), null, 0); //No I18N
            	}
            	else
            	{
            		grpCrt =  new Criteria(new Column("LinuxAppGroup","GROUPNAME"), linuxGroupName, 0); //No I18N
            	}
            	crt = crt.and(grpCrt);
            }

			Column col10 =  new Column("Patch","SBID","SUPERCEDED");//NO I18N
			sq.addSelectColumn(col10);
			
		}
		
		logger.log(Level.INFO,"*******************************************************"); //No I18N
		logger.log(Level.INFO,"agentId"+agentId); //NO I18N
		logger.log(Level.INFO,"columnName"+columnName); //NO I18N
		logger.log(Level.INFO,"sortType"+sortType); //NO I18N
		logger.log(Level.INFO,"select"+select); //NO I18N
		logger.log(Level.INFO,"searchVal"+searchVal); //NO I18N
		logger.log(Level.INFO,"*******************************************************"); //No I18N
		
		if( type.equals("Windows") && 
				( productId!=null && servicePackId!=null)) {
			Join joinA = new Join("Patch","MSAffectedServicePack",new String[] {"PATCHID"},new String[] {"PATCHID"},2);//NO I18N
			Join joinB = new Join("MSAffectedServicePack","Product",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);//NO I18N
			Join joinC = new Join("MSAffectedServicePack","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);//NO I18N
			
			sq.addJoin(joinA);
			sq.addJoin(joinB);
			sq.addJoin(joinC);
			
			Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0); //NO I18N
			Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), servicePackId, 0); //NO I18N			
			
			crt = crt.and(crt1).and(crt2);
			
		}
		
		if(status!=null) {
				if(!status.equalsIgnoreCase("obselete")) {
					Criteria crt1 = new Criteria(new Column("DeviceToPatch", "STATUS"), status, 0);
					Criteria crt2 = new Criteria(new Column("Patch","SBID"), "0", 0);
					crt = crt.and(crt1).and(crt2);
				}
				else if(status.equalsIgnoreCase("obselete")) {
					Criteria crt1 = new Criteria(new Column("Patch","SBID"), "0", 1);
					crt = crt.and(crt1);
				}
		}
		
		Criteria searchCri = null;
		if((select!=null) && (searchVal!=null)) {
			logger.log(Level.INFO, "The Status here :::: "+status); //NO I18N
			if("status".equalsIgnoreCase(select)) { //NO I18N
				if(searchVal.toLowerCase().indexOf("obselete") < 0) {
					searchCri =  PMUtil.getSearchCriteria( sq ,select,searchVal);
					Criteria crt2 = new Criteria(new Column("Patch","SBID"), "0", 0);
					crt = crt.and(searchCri).and(crt2);					
				}
				else if (searchVal.toLowerCase().indexOf("obselete") > 0) { //No i18N
					searchCri = new Criteria(new Column("Patch","SBID"), "0", 1);
					crt = crt.and(searchCri);
				}
			}
			else if("downloadstatus".equalsIgnoreCase(select) && searchVal!=null && 
					searchVal.equals("NOT_AVAILABLE")) {
				searchCri = PMUtil.getSearchCriteria(sq, select, null);
				crt = crt.and(searchCri);				
			}
			else {
				searchCri =  PMUtil.getSearchCriteria(sq,select,searchVal);	
				crt = crt.and(searchCri);
			}
		}
		if("Windows".equals(type) && updateType!=null && !updateType.equals("")) { //No I18N
			Criteria crtUpdates = null;
			if(updateType.equals("NonSecurity")) //No I18N
				crtUpdates = new Criteria(new Column("PMPatchType","TYPE"), new Integer(1),0);
			else if(updateType.equals("Security")) //No I18N
				crtUpdates = new Criteria(new Column("PMPatchType","TYPE"), new Integer(0),0);
			crt = crt.and(crtUpdates);
		}		
		Criteria agentPatchCRT =  new Criteria(new Column("DeviceToPatch","PATCHID"), PMUtil.getPQAgentPatchID(), 1);
		crt = crt.and(agentPatchCRT);
		sq.setCriteria(crt);
		SortColumn sortCol = null;
		if(columnName==null) {
			sortCol = new SortColumn(col5,true);
			sq.addSortColumn(sortCol);
		}
		else {
			sortCol = PMUtil.getSortColumn( sq ,columnName,sortType);
			sq.addSortColumn(sortCol);
		}
		return sq;
	}
	
	private static TableModel getFileChangeDetailTableModel(Integer productId,Integer spId, String updateType) {
		SelectQuery sq = new SelectQueryImpl(new Table("Product"));
		Join join1 =  new Join("Product","MSProduct",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);			
		Join join4 = new Join("MSProduct","MSAffectedServicePack",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);
		Join join5 = new Join("MSAffectedServicePack","MSPatch", new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		Join join5a = new Join("MSPatch","PMPatchType",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		Join join6 = new Join("MSAffectedServicePack","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);
	
		Join join7 = new Join("MSPatch","MSFileChg",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		Join join8 = new Join("MSFileChg","MSFileChange",new String[] {"FILECHANGEID"},new String[] {"FILECHANGEID"},2);
		Join join9 = new Join("MSFileChange","MSFile",new String[] {"FILEID"},new String[] {"FILEID"},2);
		
		Join join10 = new Join("MSFile","Location",new String[] {"LOCATIONID"},new String[] {"LOCATIONID"},2);

		sq.addJoin(join1);		
		sq.addJoin(join4);
		sq.addJoin(join5);	
		sq.addJoin(join5a);
		sq.addJoin(join6);

		sq.addJoin(join7);
		sq.addJoin(join8);
		sq.addJoin(join9);
		sq.addJoin(join10);

		Column col3 = new Column("MSProduct","PRODUCTID");
		Column col4 = new Column("MSServicePack","SERVICEPACKID");
		Column col5 = new Column("MSAffectedServicePack","PATCHID");
		Column col6 = new Column("MSAffectedServicePack","SERVICEPACKID");
		Column col7 = new Column("MSPatch","PATCHID");
		Column col8 = new Column("MSFileChg","PATCHID");
		Column col9 = new Column("MSFileChg","FILECHANGEID");
		Column col10 = new Column("MSFileChange","FILECHANGEID");
		Column col11 = new Column("MSFileChange","FILEID");
		Column col12 = new Column("MSFile","FILEID");
		Column col13 = new Column("MSFile","LOCATIONID");//NO I18N
		Column col14 = new Column("Location","LOCATIONID");//NO I18N
		Column col15 = new Column("MSFile","NAME");//NO I18N
		Column col16 = new Column("MSFileChange","VERSION");//NO I18N
		Column col17 = new Column("MSFileChange","FILEDATE");//NO I18N
		Column col18 = new Column("MSFileChange","CHECKSUM");//NO I18N
		Column col19 = new Column("MSFileChange","COMMANDID");//NO I18N
		Column col20 = new Column("Location","PATH");//NO I18N
		Column col21 = new Column("MSAffectedServicePack", "PRODUCTID");//NO I18N
		Column col22 = new Column("Product", "PRODUCTID");//NO I18N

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
		sq.addSelectColumn(col19);
		sq.addSelectColumn(col20);
		sq.addSelectColumn(col21);
		sq.addSelectColumn(col22);
		Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0); //NO I18N
		Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 0); //NO I18N
		Criteria crt = crt1.and(crt2);
		
		Criteria mfcCrt1 = new Criteria(new Column("MSFileChange","COMMANDID"), "u", 1);//NO I18N		 
		Criteria mfcCrt2 =  new Criteria(new Column("MSFileChange","COMMANDID"), "", 1);//NO I18N		 
		Criteria mfcCrt = mfcCrt1.and(mfcCrt2);
		crt = crt.and(mfcCrt);
		
		if("Security".equals(updateType)) { //NO I18N
			Criteria crtScanType = null;
			crtScanType = new Criteria(new Column("PMPatchType", "TYPE"), new Integer(0), 0); //NO I18N
			crt = crt.and(crtScanType);
		}

		sq.setCriteria(crt);		
		try {
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableModel tableModel = (TableModel)vData.getModel();
            return tableModel;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	
	private static void updateWithFileCheckDetails(DataObject msCheckDetailDO,TableModel tableModel)
	{
		try{
			long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount();
			((NavigationModel)tableModel).setPageLength(rowCount);
			int colCount = tableModel.getColumnCount();
			Row deviceToScanInfoRow = msCheckDetailDO.getFirstRow("DeviceToScanInfo"); //No I18N
			for(int row = 0; row < rowCount; row++) {
				Row fileCheckDetailRow = new Row("FileCheckDetail"); //No I18N
				fileCheckDetailRow.set("TASKID",deviceToScanInfoRow.get("TASKID")); //No I18N
				fileCheckDetailRow.set("DEVICEID",deviceToScanInfoRow.get("DEVICEID")); //No I18N
				for(int col = 0; col < colCount; col++) {
					String colName = tableModel.getColumnName(col);
					if(colName.equals("FILECHANGEID") || //No I18N
					   colName.equals("NAME") || //No I18N
					   colName.equals("PATH") || //No I18N
					   colName.equals("FILEDATE") || //No I18N
					   colName.equals("VERSION") || //No I18N
					   colName.equals("CHECKSUM") || //No I18N
					   colName.equals("PATCHID")) { //No I18N
						fileCheckDetailRow.set(colName,tableModel.getValueAt(row,col));
					}
				}
				msCheckDetailDO.addRow(fileCheckDetailRow);
			}
		}catch(DataAccessException dae){
			dae.printStackTrace();
		}
	}
	
	private static TableModel getRegKeyChangeDetailTableModel(Integer productId,Integer spId, String updateType) {
		SelectQuery sq = new SelectQueryImpl(new Table("Product"));
		Join join1 =  new Join("Product","MSProduct",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);			
		Join join4 = new Join("MSProduct","MSAffectedServicePack",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);
		Join join5 = new Join("MSAffectedServicePack","MSPatch", new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		Join join5a = new Join("MSPatch","PMPatchType",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		Join join6 = new Join("MSAffectedServicePack","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);
	
		Join join7 = new Join("MSPatch","MSRegChg",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		Join join8 = new Join("MSRegChg","MSRegChange",new String[] {"REGCHANGEID"},new String[] {"REGCHANGEID"},2);
		Join join9 = new Join("MSRegChange","MSRegKey",new String[] {"RK_REGKEYID"},new String[] {"REGKEYID"},2);
		
		Join join10 = new Join("MSRegChange","Location",new String[] {"LOCATIONID"},new String[] {"LOCATIONID"},2);

		sq.addJoin(join1);		
		sq.addJoin(join4);
		sq.addJoin(join5);	
		sq.addJoin(join5a);
		sq.addJoin(join6);

		sq.addJoin(join7);
		sq.addJoin(join8);
		sq.addJoin(join9);
		sq.addJoin(join10);

		Column col3 = new Column("MSProduct","PRODUCTID");
		Column col4 = new Column("MSServicePack","SERVICEPACKID");
		Column col5 = new Column("MSAffectedServicePack","PATCHID");
		Column col6 = new Column("MSAffectedServicePack","SERVICEPACKID");
		Column col7 = new Column("MSPatch","PATCHID");
		Column col8 = new Column("MSRegChg","PATCHID");
		Column col9 = new Column("MSRegChg","REGCHANGEID");
		Column col10 = new Column("MSRegChange","REGCHANGEID");
		Column col11 = new Column("MSRegChange","RK_REGKEYID");
		Column col12 = new Column("MSRegKey","REGKEYID");
		Column col13 = new Column("MSRegChange","LOCATIONID");//NO I18N
		Column col14 = new Column("Location","LOCATIONID");//NO I18N
		Column col15 = new Column("MSAffectedServicePack", "PRODUCTID");//NO I18N
		Column col16 = new Column("MSRegKey", "NAME");//NO I18N
		Column col17 = new Column("MSRegChange", "REGCHANGEVALUE");//NO I18N
		Column col18 = new Column("MSRegChange", "COMMANDID");//NO I18N
		Column col19 = new Column("Location", "PATH");//NO I18N
		Column col20 = new Column("Product", "PRODUCTID");//NO I18N

		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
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
		sq.addSelectColumn(col19);
		sq.addSelectColumn(col20);
		
		Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
		Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 0);
		Criteria crt = crt1.and(crt2);
		
		Criteria mrcCrt1 = new Criteria(new Column("MSRegChange","COMMANDID"), "u", 1);	 //NO I18N	
		Criteria mrcCrt2 =  new Criteria(new Column("MSRegChange","COMMANDID"), "", 1);	 //NO I18N		
		Criteria mrcCrt = mrcCrt1.and(mrcCrt2);
		crt = crt.and(mrcCrt);
		
		if("Security".equals(updateType)) { //NO I18N
			Criteria crtScanType = null;
			crtScanType = new Criteria(new Column("PMPatchType", "TYPE"), new Integer(0), 0); //NO I18N
			crt = crt.and(crtScanType);
		}

		sq.setCriteria(crt);		
		try {
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableModel tableModel = (TableModel)vData.getModel();
            return tableModel;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
		
	}	
	private static void updateWithRegKeyCheckDetails(DataObject msCheckDetailDO,TableModel tableModel)
	{
		try{
			long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount();
			((NavigationModel)tableModel).setPageLength(rowCount);
			int colCount = tableModel.getColumnCount();
			Row deviceToScanInfoRow = msCheckDetailDO.getFirstRow("DeviceToScanInfo"); //No I18N
			for(int row = 0; row < rowCount; row++) {
				Row regkeyCheckDetailRow = new Row("RegkeyCheckDetail"); //No I18N
				regkeyCheckDetailRow.set("TASKID",deviceToScanInfoRow.get("TASKID")); //No I18N
				regkeyCheckDetailRow.set("DEVICEID",deviceToScanInfoRow.get("DEVICEID")); //No I18N
				for(int col = 0; col < colCount; col++) {
					String colName = tableModel.getColumnName(col);
					if(colName.equals("REGCHANGEID") || //No I18N
							colName.equals("PATH") || //No I18N
							colName.equals("PATCHID")) { //No I18N
						regkeyCheckDetailRow.set(colName,tableModel.getValueAt(row,col));
					}
					if(colName.equals("NAME")) { //No I18N
						regkeyCheckDetailRow.set("VALUENAME",tableModel.getValueAt(row,col)); //No I18N
					}
					if(colName.equals("REGCHANGEVALUE")) { //No I18N
						regkeyCheckDetailRow.set("DATA",tableModel.getValueAt(row,col)); //No I18N
					}
				}
				msCheckDetailDO.addRow(regkeyCheckDetailRow);				
			}
		}catch(DataAccessException dae){
			dae.printStackTrace();
		}		
	}
	
	private static TableModel getPMFileChangeDetailTableModel(Integer productId,Integer spId, String updateType) {
		SelectQuery sq = new SelectQueryImpl(new Table("Product"));
		Join join1 =  new Join("Product","MSProduct",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);			
		Join join2 = new Join("MSProduct","MSAffectedServicePack",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);
		Join join3 = new Join("MSAffectedServicePack","MSPatch", new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		Join join4 = new Join("MSAffectedServicePack","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);	
		Join join5 = new Join("MSPatch","MSPMFileChange",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		Join join6 = new Join("MSPatch","PMPatchType", new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		sq.addJoin(join1);		
		sq.addJoin(join2);
		sq.addJoin(join3);	
		sq.addJoin(join4);
		sq.addJoin(join5);

		sq.addJoin(join6);
		
		
		Column col1 = new Column("Product","PRODUCTID"); //No I18N
		Column col2 = new Column("MSProduct","PRODUCTID"); //No I18N
		Column col3 = new Column("MSAffectedServicePack","PRODUCTID"); //No I18N
		Column col4 = new Column("MSAffectedServicePack","SERVICEPACKID"); //No I18N
		Column col5 = new Column("MSAffectedServicePack","PATCHID"); //No I18N
		Column col6 = new Column("MSServicePack","SERVICEPACKID"); //No I18N
		Column col7 = new Column("MSPatch","PATCHID"); //No I18N
		Column col8 = new Column("MSPMFileChange","PMFILECHANGEID"); //No I18N
		Column col9 = new Column("MSPMFileChange","PATCHID"); //No I18N
		Column col10 = new Column("MSPMFileChange","FILEPATH"); //No I18N
		Column col11 = new Column("MSPMFileChange","VERSION"); //No I18N
		Column col12 = new Column("MSPMFileChange","FILEDATE"); //No I18N
		Column col13 = new Column("MSPMFileChange","CHECKSUM"); //No I18N
		Column col14 = new Column("MSPMFileChange","COMMANDID"); //No I18N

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
		
		Criteria crt1 = new Criteria(new Column("Product","PRODUCTID"), productId, 0); //No I18N
		Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 0);
		Criteria crt = crt1.and(crt2);
		
		Criteria mfcCrt1 = new Criteria(new Column("MSPMFileChange","COMMANDID"), "u", 1);	 //No I18N	
		Criteria mfcCrt2 =  new Criteria(new Column("MSPMFileChange","COMMANDID"), "", 1);	 //No I18N	
		Criteria mfcCrt = mfcCrt1.and(mfcCrt2);
		crt = crt.and(mfcCrt);
		
		if("Security".equals(updateType)) { //NO I18N
			Criteria crtScanType = null;
			crtScanType = new Criteria(new Column("PMPatchType", "TYPE"), new Integer(0), 0); //NO I18N
			crt = crt.and(crtScanType);
		}

		sq.setCriteria(crt);		
		try {
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableModel tableModel = (TableModel)vData.getModel();
            return tableModel;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
		
	}	
	private static void updateWithPMFileCheckDetails(DataObject msCheckDetailDO,TableModel tableModel) {
		try{
			long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount();
			((NavigationModel)tableModel).setPageLength(rowCount);
			int colCount = tableModel.getColumnCount();
			Row deviceToScanInfoRow = msCheckDetailDO.getFirstRow("DeviceToScanInfo"); //No I18N
			for(int row = 0; row < rowCount; row++) {
				Row pmFileCheckDetailRow = new Row("PMFileCheckDetail"); //No I18N
				pmFileCheckDetailRow.set("TASKID",deviceToScanInfoRow.get("TASKID")); //No I18N
				pmFileCheckDetailRow.set("DEVICEID",deviceToScanInfoRow.get("DEVICEID")); //No I18N
				for(int col = 0; col < colCount; col++) {
					String colName = tableModel.getColumnName(col);
					if(colName.equals("PMFILECHANGEID") || //No I18N
							colName.equals("FILEDATE") || //No I18N
							colName.equals("VERSION") || //No I18N
							colName.equals("CHECKSUM") || //No I18N
							colName.equals("PATCHID")) { //No I18N
						pmFileCheckDetailRow.set(colName,tableModel.getValueAt(row,col));
					}
					if(colName.equals("FILEPATH")) { //No I18N
						String filePath = (String)tableModel.getValueAt(row,col);
						int lastIndex = filePath.lastIndexOf("\\");//No I18N
						String path = "";//No I18N
						String name = "";//No I18N
						if(lastIndex < 0) {
							path = "";//No I18N
							name = filePath;
						}
						else {
							path = filePath.substring(0,lastIndex);
							name = filePath.substring(lastIndex + 1);
						}
						pmFileCheckDetailRow.set("PATH",path); //No I18N
						pmFileCheckDetailRow.set("NAME",name); //No I18N
					}
				}
				msCheckDetailDO.addRow(pmFileCheckDetailRow);
			}
		}catch(DataAccessException dae){
			dae.printStackTrace();
		}		
	}
	
	private static TableModel getPMRegKeyChangeDetailTableModel(Integer productId,Integer spId, String updateType) {
		SelectQuery sq = new SelectQueryImpl(new Table("Product")); //No I18N
		Join join1 =  new Join("Product","MSProduct",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);	//No I18N		
		Join join2 = new Join("MSProduct","MSAffectedServicePack",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2); //No I18N
		Join join3 = new Join("MSAffectedServicePack","MSPatch", new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		Join join4 = new Join("MSAffectedServicePack","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);	 //No I18N
		Join join5 = new Join("MSPatch","MSPMRegChange",new String[] {"PATCHID"},new String[] {"PATCHID"},2);//No I18N
		Join join6 = new Join("MSPatch","PMPatchType", new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		sq.addJoin(join1);		
		sq.addJoin(join2);
		sq.addJoin(join3);	
		sq.addJoin(join4);
		sq.addJoin(join5);

		sq.addJoin(join6);
				
		Column col1 = new Column("Product","PRODUCTID"); //No I18N
		Column col2 = new Column("MSProduct","PRODUCTID"); //No I18N
		Column col3 = new Column("MSServicePack","SERVICEPACKID"); //No I18N
		Column col4 = new Column("MSPatch","PATCHID"); //No I18N
		Column col5 = new Column("MSAffectedServicePack","PATCHID"); //No I18N
		Column col6 = new Column("MSAffectedServicePack","PRODUCTID"); //No I18N
		Column col7 = new Column("MSAffectedServicePack","SERVICEPACKID"); //No I18N
		Column col8 = new Column("MSPMRegChange","PATCHID"); //No I18N
		Column col9 = new Column("MSPMRegChange","PMREGCHANGEID"); //No I18N
		Column col10 = new Column("MSPMRegChange","PATH"); //No I18N
		Column col11 = new Column("MSPMRegChange","REGCHANGEVALUE"); //No I18N
		Column col12 = new Column("MSPMRegChange","COMMANDID"); //No I18N
		Column col13 = new Column("MSPMRegChange","VALUENAME"); //No I18N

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
		
		Criteria crt1 = new Criteria(new Column("Product","PRODUCTID"), productId, 0); //No I18N
		Criteria crt2 = new Criteria(new Column("MSServicePack","SERVICEPACKID"), spId, 0); //No I18N
		Criteria crt = crt1.and(crt2);
		
		if("Security".equals(updateType)) { //NO I18N
			Criteria crtScanType = null;
			crtScanType = new Criteria(new Column("PMPatchType", "TYPE"), new Integer(0), 0); //NO I18N
			crt = crt.and(crtScanType);
		}

		sq.setCriteria(crt);		
		try {
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableModel tableModel = (TableModel)vData.getModel();
            return tableModel;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
		
	}	
	private static void updateWithPMRegKeyCheckDetails(DataObject msCheckDetailDO,TableModel tableModel) {
		try{
			long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount();
			((NavigationModel)tableModel).setPageLength(rowCount);
			int colCount = tableModel.getColumnCount();
			Row deviceToScanInfoRow = msCheckDetailDO.getFirstRow("DeviceToScanInfo"); //No I18N
			for(int row = 0; row < rowCount; row++) {
				Row regkeyCheckDetailRow = new Row("PMRegkeyCheckDetail"); //No I18N
				regkeyCheckDetailRow.set("TASKID",deviceToScanInfoRow.get("TASKID")); //No I18N
				regkeyCheckDetailRow.set("DEVICEID",deviceToScanInfoRow.get("DEVICEID")); //No I18N
				for(int col = 0; col < colCount; col++) {
					String colName = tableModel.getColumnName(col);
					if(colName.equals("PMREGCHANGEID") || //No I18N
							colName.equals("PATH") || //No I18N
							colName.equals("PATCHID") || //No I18N
							colName.equals("VALUENAME")) { //No I18N
						regkeyCheckDetailRow.set(colName,tableModel.getValueAt(row,col));
					}
					if(colName.equals("REGCHANGEVALUE")) { //No I18N
						regkeyCheckDetailRow.set("DATA",tableModel.getValueAt(row,col)); //No I18N
					}
				}
				msCheckDetailDO.addRow(regkeyCheckDetailRow);
			}
		}catch(DataAccessException dae){
			dae.printStackTrace();
		}		
	}
	
	/**
	 * This method is responsible for updating the passed <code> DataObject </code> with Patch details associated
	 * with the Linux OS being scanned
	 * @param deviceInfoProp the <code> Properties </code> object holding the DeviceInfo. The following properties are required
	 * DEVICEID, ARCHITECTURE
	 * @param linuxPatchCheckDetailDO the <code> DataObject </code> that is to be updated with the patch details.
	 */
	private static void updateWithLinuxPatchCheckDetails(Properties deviceInfoProp,DataObject linuxPatchCheckDetailDO){
		String architecture = (String)deviceInfoProp.get("ARCHITECTURE"); //No I18N
		Integer agentId = (Integer)deviceInfoProp.get("DEVICEID"); //No I18N
		SelectQuery sq = null;
		Connection con = null;
		DataSet dataSet= null;
		RelationalAPI relAPI = RelationalAPI.getInstance();
		try{
			con = relAPI.getConnection();
			if(architecture.equals("i686")) { //No I18N
				sq = getLinuxPatchChangeDetailSQ(agentId,architecture,true);
				Integer osId = (Integer)PMUtil.getDeviceInfo(agentId).get("OSID"); //No I18N
				boolean isArcHasPatches = isArchitectureHasPatches(architecture, osId);
				logger.log(Level.FINE,"isArcHasPatches : "+isArcHasPatches); //No I18N
				if(isArcHasPatches) {
					SelectQuery sq1 = getLinuxPatchChangeDetailSQFori386Only(agentId,architecture);
					dataSet = relAPI.executeQuery(new UnionQueryImpl(sq,sq1, false),con);
				}
				else {
					SelectQuery sq1 = getLinuxPatchChangeDetailSQ(agentId,"i386",false); //No I18N
					dataSet = relAPI.executeQuery(new UnionQueryImpl(sq,sq1, false),con);
				}
			}
			else {
				sq = getLinuxPatchChangeDetailSQ(agentId,architecture,true);
				dataSet = relAPI.executeQuery(sq,con);
			}
			
			Row deviceScanInfoRow = linuxPatchCheckDetailDO.getFirstRow("DeviceToScanInfo"); //No I18N
			int colCount = dataSet.getColumnCount();
			colCount= colCount+1;
			
			while(dataSet.next()) {
				Row linuxPatchCheckDetailRow = new Row("LinuxCheckDetail"); //No I18N
				linuxPatchCheckDetailRow.set("TASKID",deviceScanInfoRow.get("TASKID")); //No I18N
				linuxPatchCheckDetailRow.set("DEVICEID",deviceScanInfoRow.get("DEVICEID"));//No I18N
				for(int col = 1; col < colCount; col++) {
					String colName = dataSet.getColumnName(col);
					if(colName.equals("APPNAME") || //No I18N
							colName.equals("APPVERSION") || //No I18N
							colName.equals("APPRELEASE") || //No I18N
							colName.equals("PATCHID")) { //No I18N
						linuxPatchCheckDetailRow.set(colName,dataSet.getValue(col));
					}
				}
				linuxPatchCheckDetailDO.addRow(linuxPatchCheckDetailRow);
			}
		}
		catch(DataAccessException dae){
			dae.printStackTrace();
		}
		catch(SQLException se){
			se.printStackTrace();
		}
		catch(QueryConstructionException qce){
			qce.printStackTrace();
		}
		finally {
			try{
				//Closing the Connection and DataSet
				if(con!=null){					
					con.close();
				}
				if(dataSet != null){
					dataSet.close();
				}
			}catch(SQLException se){
				se.printStackTrace();
			}
		}
	
	}	
	
	private static boolean  isArchitectureHasPatches(String architecture, Integer osId) {
		boolean isArcHasPatches = false;
		
		SelectQuery sq = new SelectQueryImpl(new Table("LinuxPatch"));
		Column col = new Column("LinuxPatch","PATCHID");//No I18N
		sq.addSelectColumn(col.count());
		Criteria crt = new Criteria(new Column("LinuxPatch","ARCHITECTURE"),architecture,0); //No I18N
		if(osId >= 10000 && osId < 20000) { //No I18N
			Criteria crt1 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(100000), 4); //No I18N
			Criteria crt2 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(200000), 7); //No I18N
			crt = crt.and(crt1).and(crt2);
		}
		else if(osId >= 20000 && osId < 30000) { //No I18N
			Criteria crt1 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(200000), 4); //No I18N
			Criteria crt2 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(300000), 7); //No I18N
			crt = crt.and(crt1).and(crt2);
		}
		else if(osId >= 30000) { //No I18N
			Criteria crt1 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(300000), 4); //No I18N
			crt = crt.and(crt1);
		}
		
		sq.setCriteria(crt);
		
		Connection con = null;
		DataSet ds = null;
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			con = relAPI.getConnection();			
			ds = relAPI.executeQuery(sq, con);
			ds.next();
			int counter = ds.getInt(1);
			logger.log(Level.FINE,"The Counter Value : "+counter); //No I18N
			if(counter > 0) {
				isArcHasPatches = true;
			}
		} catch (Exception ex) {
			logger.log(Level.INFO,"Error : ",ex);
		}
		finally {
			try {
				//Closing the Connection and DataSet
				if(con!=null){					
					con.close();
				}
				if(ds != null) {
					ds.close();
				}
	         } catch (Exception e) {
	            logger.log(Level.INFO,"Exception while Closing the Connection and DataSet ",e); //No I18N
	         }	
		}
		return isArcHasPatches;
	}
	
	/**
	 * This method is to get select query for Linux Patch Change Detail
	 * @param agentId ID of the Agent
	 * @param architecture Architecture of the OS
	 * @param isNeutralPatchesAlso Boolean denoting whether patches belonging to 'architecture' equals noarch/all have to be included
	 * @return SelectQuery for Linux patches
	 */
	private static SelectQuery getLinuxPatchChangeDetailSQ(Integer agentId,String architecture,boolean isNeutralPatchesAlso) {
		SelectQuery sq = new SelectQueryImpl(new Table("LinuxPatch")); //No I18N
		
		Join join2 = new Join("LinuxPatch","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		Join join3 = new Join("Patch","AffectedProduct",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		Join join4 = new Join("AffectedProduct","DeviceInfo",new String[] {"PRODUCTID"},new String[] {"OSID"},2); //No I18N

		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		Column col2 = new Column("DeviceInfo","OSID"); //No I18N
		Column col3 = new Column("AffectedProduct","PRODUCTID"); //No I18N
		Column col4 = new Column("AffectedProduct","PATCHID"); //No I18N
		Column col5 = new Column("Patch","PATCHID"); //No I18N
		Column col6 = new Column("LinuxPatch","PATCHID"); //No I18N
		Column col7 = new Column("LinuxPatch","ARCHITECTURE"); //No I18N
		Column col8 = new Column("DeviceInfo","ARCHITECTURE"); //No I18N
		Column col9 = new Column("DeviceInfo","DEVICEID"); //No I18N
		Column col10 = new Column("LinuxPatch","APPNAME"); //NO I18N
		Column col11 = new Column("LinuxPatch","APPVERSION"); //NO I18N
		Column col12 = new Column("LinuxPatch","APPRELEASE"); //NO I18N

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
		Criteria crt1 = new Criteria(new Column("DeviceInfo", "DEVICEID"), agentId, 0); //NO I18N
		Criteria crt2 = new Criteria(new Column("LinuxPatch","ARCHITECTURE"), architecture, 0); //NO I18N
		if(isNeutralPatchesAlso) {
			Integer osId = (Integer)PMUtil.getDeviceInfo(agentId).get("OSID"); //NO I18N
			String osName = PMUtil.getLinuxOSName(osId);
			if(osName.equals("Debian")) { //NO I18N
				Criteria crt3 = new Criteria(new Column("LinuxPatch","ARCHITECTURE"), "all", 0); //NO I18N
				crt2 = crt2.or(crt3);
			}
			else if(osName.equals("RedHat")) { //NO I18N
				Criteria crt3 = new Criteria(new Column("LinuxPatch","ARCHITECTURE"), "noarch", 0); //NO I18N
				crt2 = crt2.or(crt3);
			}
		}
		crt1 = crt1.and(crt2);
		sq.setCriteria(crt1);
		return sq;
	}
	
	/**
	 * This method is to get select query for i386 patches of the device's OS, matched by bulletin
	 * against the patches of the given architecture.
	 * <br>
	 * Used in a union with 'LinuxPatchChangeDetailSQ' when the given architecture has patches of its own.
	 * @param agentId ID of the Agent
	 * @param excludeArchitecture Architecture whose patches are compared by bulletin
	 * @return select query for i386 Linux patch Change Detail
	 */
	private static SelectQuery getLinuxPatchChangeDetailSQFori386Only(Integer agentId,String excludeArchitecture) {
		SelectQuery sq = new SelectQueryImpl(new Table("DeviceInfo")); //No I18N
		
		Join join1 = new Join("DeviceInfo","AffectedProduct",new String[] {"OSID"},new String[] {"PRODUCTID"},2); //No I18N
		Join join2 = new Join("AffectedProduct","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		Join join3 = new Join("Patch","LinuxPatch",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		
		Join join4 = new Join("DeviceInfo","AffectedProduct",new String[] {"OSID"},new String[] {"PRODUCTID"},"DeviceInfo","apd1",2); //No I18N
		Join join5 = new Join("AffectedProduct","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},"apd1","p1",2); //No I18N
		Join join6 = new Join("Patch","LinuxPatch",new String[] {"PATCHID"},new String[] {"PATCHID"},"p1","lp1",2); //No I18N
		
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		SelectQuery sq2 = new SelectQueryImpl(new Table("DeviceInfo")); //No I18N
		sq2.addJoin(join4);
		sq2.addJoin(join5);
		sq2.addJoin(join6);
		sq2.addSelectColumn(new Column("p1","BULLETINID")); //No I18N
		Column col2 = new Column("DeviceInfo","OSID"); //No I18N
		Column col3 = new Column("AffectedProduct","PRODUCTID"); //No I18N
		Column col4 = new Column("AffectedProduct","PATCHID"); //No I18N
		Column col5 = new Column("Patch","PATCHID"); //No I18N
		Column col6 = new Column("LinuxPatch","PATCHID"); //No I18N
		Column col7 = new Column("LinuxPatch","ARCHITECTURE"); //No I18N
		Column col8 = new Column("DeviceInfo","ARCHITECTURE"); //No I18N
		Column col9 = new Column("DeviceInfo","DEVICEID"); //No I18N
		Column col10 = new Column("LinuxPatch","APPNAME"); //NO I18N
		Column col11 = new Column("LinuxPatch","APPVERSION"); //NO I18N
		Column col12 = new Column("LinuxPatch","APPRELEASE"); //NO I18N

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
		Criteria crt1 = new Criteria(new Column("LinuxPatch","ARCHITECTURE"),"i386",0); //No I18N
		Criteria crt2 = new Criteria(new Column("lp1","ARCHITECTURE"),excludeArchitecture,0); //No I18N
		Criteria crt3 = new Criteria(new Column("Patch","BULLETINID"),sq2,1); //No I18N
		Criteria crt4 = new Criteria(new Column("DeviceInfo","DEVICEID"), agentId, 0); //NO I18N
		sq2.setCriteria(crt2.and(crt4));
		Criteria crt = crt1.and(crt3).and(crt4);
		sq.setCriteria(crt);
		return sq;
	}
	
	/**
	 * Method is to get Table Model for Linux Patch Change Detail
	 */	
	private static TableModel getLinuxPatchChangeDetailTableModel_Old(Integer agentId) {
		SelectQuery sq = new SelectQueryImpl(new Table("LinuxPatch")); //No I18N
		Join join1 = new Join("LinuxPatch","DeviceInfo",new String[] { "ARCHITECTURE"}, new String[] {"ARCHITECTURE"},2); //No I18N
		Join join2 = new Join("LinuxPatch","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		Join join3 = new Join("Patch","AffectedProduct",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		Join join4 = new Join("AffectedProduct","DeviceInfo",new String[] {"PRODUCTID"},new String[] {"OSID"},"AffectedProduct","ai",2); //No I18N

		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		Column col2 = new Column("DeviceInfo","OSID"); //No I18N
		Column col3 = new Column("AffectedProduct","PRODUCTID"); //No I18N
		Column col4 = new Column("AffectedProduct","PATCHID"); //No I18N
		Column col5 = new Column("Patch","PATCHID"); //No I18N
		Column col6 = new Column("LinuxPatch","PATCHID"); //No I18N
		Column col7 = new Column("LinuxPatch","ARCHITECTURE"); //No I18N
		Column col8 = new Column("DeviceInfo","ARCHITECTURE"); //No I18N
		Column col9 = new Column("DeviceInfo","DEVICEID"); //No I18N
		Column col10 = new Column("LinuxPatch","APPNAME"); //NO I18N
		Column col11 = new Column("LinuxPatch","APPVERSION"); //NO I18N
		Column col12 = new Column("LinuxPatch","APPRELEASE"); //NO I18N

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
		Criteria crt1 = new Criteria(new Column("DeviceInfo", "DEVICEID"), agentId, 0); //NO I18N
		Criteria crt2 = new Criteria(new Column("DeviceInfo","DEVICEID", "ai"), agentId, 0); //NO I18N
		crt1 = crt1.and(crt2);
		sq.setCriteria(crt1);
		try {
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableModel tableModel = (TableModel)vData.getModel();
            return tableModel;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Method is to get the scan info Row
	 *
	 *@param taskId - TasKID 
	 *@param deviceId - DeviceId of the concerned agent	 
	 *@return <code> Row </code> a <code> Row </code> with the details of
	 * the <code> DeviceToScanInfo </code> Table
	 */	
	public static Row getScanInfoRow(Long taskId,Integer deviceId) throws DataAccessException{
		Row newRow = new Row("DeviceToScanInfo");     //No I18N
		Row pmscanInfoRow = new Row("PMScanInfo");  //No I18N
		newRow.set("TASKID",taskId);  //No I18N
		newRow.set("DEVICEID",deviceId); //NO I18N
		newRow.set("SCANSTATUS","Running"); //No I18N
		
		pmscanInfoRow.set("TASKID",taskId);  //No I18N
		pmscanInfoRow.set("DEVICEID",deviceId); //NO I18N
		pmscanInfoRow.set("SCANSTATUS","Running"); //No I18N
		
		Persistence perAPI = PMUtil.getPersistenceAPI();
		DataObject dobj = perAPI.get("DeviceToScanInfo",newRow); //No I18N
		if(dobj.isEmpty()) {
			dobj = perAPI.constructDataObject();
			dobj.addRow(newRow);
			dobj.addRow(pmscanInfoRow);
			perAPI.add(dobj);
		}	
		return newRow;		
	}	
	
	/**
	 * Method is to get MS Software installed for the agent
	 *
	 *@param deviceId - DeviceId of the concerned agent
	 *@return <code> DataObject </code> an <code> DataObject </code> with the details of
	 * the <code> DeviceToMSSoftware </code> Table
	 */	
	public static DataObject getMSSoftwareInstalled(Integer deviceId) throws DataAccessException {
		Criteria  crt =  new Criteria(new Column("DeviceToMSSoftware","DEVICEID"), deviceId, 0);		
		Persistence perAPI = PMUtil.getPersistenceAPI();		
		DataObject dobj = perAPI.get("DeviceToMSSoftware",crt);
		return dobj;
	}	
	private static TableModel getModelWithMSSupercededChange(TableModel tableModel, String patchStatus,
			String sortcolumnname, boolean isascending) {
		int rowCount = tableModel.getRowCount();
		int colCount = tableModel.getColumnCount();
		int statusColIndex = 0;
		int bulletinIdColIndex = 1;
		int supercededColIndex = tableModel.getColumnCount()-1;
		int sortColIndex = 0;
		ArrayList arrlist = new ArrayList();
		Vector colNames = new Vector();
		Vector rowData = new Vector();
		for(int i = 0; i<colCount;i++) {
			colNames.add(tableModel.getColumnName(i));
			if(sortcolumnname.equals(tableModel.getColumnName(i))) {
				sortColIndex = i;
			}
		}
		for(int rowIndex=0; rowIndex < rowCount;rowIndex++)	{
			Vector dataVector = new Vector(); 
			for (int i=0;i<colCount;i++) {
				dataVector.add(tableModel.getValueAt(rowIndex,i));
			}
			String supercededBulletinId = (String)tableModel.getValueAt(rowIndex,supercededColIndex);
			logger.log(Level.INFO, "The superceded bulletin id ::::: "+supercededBulletinId);
			if(supercededBulletinId!=null && !supercededBulletinId.equals("")) { //NO I18N
				boolean isAvailable = false;
				int jRowIndex = 0;
				while(jRowIndex < rowCount) {
					String bulletinId = tableModel.getValueAt(jRowIndex,bulletinIdColIndex).toString();
					// If the superceding bulletin is also listed, the row is kept only when it is not Missing
					if(supercededBulletinId.equals(bulletinId)) {
						isAvailable = true;
						String status = (String)tableModel.getValueAt(rowIndex,statusColIndex);
						logger.log(Level.INFO, "The superceded bulletin id ::::: "+supercededBulletinId+" ::: bulletin id : "+bulletinId);
						if(!status.equals("Missing")) { //NO I18N
							logger.log(Level.INFO, "The Data Vector ::::: "+dataVector);
							rowData.add(dataVector);
						}
						break;
					}
					jRowIndex++;
				}
				if(!isAvailable) {
					dataVector.setElementAt("",dataVector.size()-1);//NO I18N
					rowData.add(dataVector);					
				}
			}
			else {
				rowData.add(dataVector);
			}
		}
		
		logger.log(Level.INFO,"Column Names : "+colNames);	 //No I18N
		logger.log(Level.INFO,"Row Data : "+rowData); //No I18N
		
		
		if(patchStatus != null) {
			Vector tempRowData = new Vector();
			int size = rowData.size();
			for(int i=0; i<size; i++) {
				Vector dataVec = (Vector)rowData.get(i);
				String status = (String)dataVec.get(statusColIndex);
				if(status.equals(patchStatus)) {
					tempRowData.add(dataVec);
				}
			}
			rowData = tempRowData;			
		}		
		DefaultTableNavigatorModel navModel = new DefaultTableNavigatorModel(rowData, colNames);
		com.adventnet.beans.xtable.SortColumn scol = new com.adventnet.beans.xtable.SortColumn(sortColIndex, isascending);
		com.adventnet.beans.xtable.SortColumn scolArr[] = new com.adventnet.beans.xtable.SortColumn[]{scol};
		try {
			navModel.sortView(scolArr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
		return navModel;
	}	
	
	/**
	 * This method is to get ServicePack details for the OS selected 
	 *
	 * @param deviceId - Device ID
	 * @param searchColName - Search Column Name
	 * @param searchVal - Search Value for selected column
	 * @return <code> TableModel </code> the updated Tablemodel
	 */
	
	public static TableModel getServicePackDetails(Integer deviceId,String searchColName,String searchVal) {
		Vector rowData = new Vector();
		
		try {
			Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
			String productName = (String)deviceInfoProp.get("OSNAME");//No I18N
			String spName = (String)deviceInfoProp.get("OSSERVICEPACK");//No I18N
			Integer agentId = (Integer)deviceInfoProp.get("DEVICEID"); //NO I18N
			Integer osId = PMUtil.getProductId(productName);
			Integer osSpId = PMUtil.getServicePackId(spName);
			Integer languageId = (Integer)deviceInfoProp.get("LANGUAGEID"); //No I18N

			rowData = getServicePackDetailsRowData(osId,osSpId,languageId,searchColName,searchVal);
			DataObject softwareInstalledDO = getMSSoftwareInstalled(deviceId);
			if(!softwareInstalledDO.isEmpty()) {
				Iterator itr = softwareInstalledDO.getRows("DeviceToMSSoftware"); //No I18N
				while(itr.hasNext()) {
					Row row = (Row)itr.next();
					Integer productId = (Integer)row.get("PRODUCTID"); //No I18N
					Integer spId = (Integer)row.get("SERVICEPACKID"); //No I18N
					Vector appRowData = getServicePackDetailsRowData(productId, spId, languageId, searchColName,searchVal);
					rowData.addAll(appRowData);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.INFO, "Error while fetching table model for ServicePack ", ex);
		}
		
		int size = rowData.size();
		for(int i=0; i<size; i++) {
			Vector dataVec = (Vector)rowData.get(i);
			Integer spId = new Integer(dataVec.get(0).toString());
			String installStatus = getServicePackInstallStatus(deviceId,spId);
			dataVec.add(installStatus);
		}

		logger.log(Level.INFO,"The row data : "+rowData);
		Vector colNames = getServicePackTableColumns();		
		DefaultTableNavigatorModel tableModel = new DefaultTableNavigatorModel(rowData,colNames);
		return tableModel;
	}
	public static TableModel getServicePackDetails(Integer deviceId,Integer pId,Integer sId,String searchColName,String searchVal) {
		Vector rowData = new Vector();
		
		try {
			Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
			String productName = (String)deviceInfoProp.get("OSNAME");//No I18N
			String spName = (String)deviceInfoProp.get("OSSERVICEPACK");//No I18N
			Integer agentId = (Integer)deviceInfoProp.get("DEVICEID"); //NO I18N
			Integer languageId = (Integer)deviceInfoProp.get("LANGUAGEID"); //No I18N
			Integer osId = PMUtil.getProductId(productName);
			Integer osSpId = PMUtil.getServicePackId(spName);
			
			if(osId.equals(pId) && osSpId.equals(sId)){
				rowData = getServicePackDetailsRowData(osId,osSpId,languageId,searchColName,searchVal);
			}
			else{
				DataObject softwareInstalledDO = getMSSoftwareInstalled(deviceId);
				if(!softwareInstalledDO.isEmpty()) {
					Iterator itr = softwareInstalledDO.getRows("DeviceToMSSoftware"); //No I18N
					while(itr.hasNext()) {
						Row row = (Row)itr.next();
						Integer productId = (Integer)row.get("PRODUCTID"); //No I18N
						Integer spId = (Integer)row.get("SERVICEPACKID"); //No I18N
						if(productId.equals(pId) && spId.equals(sId)){
							Vector appRowData = getServicePackDetailsRowData(productId, spId, languageId, searchColName,searchVal);
							rowData.addAll(appRowData);
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.INFO, "Error while fetching table model for ServicePack ", ex);
		}
		
		int size = rowData.size();
		for(int i=0; i<size; i++) {
			Vector dataVec = (Vector)rowData.get(i);
			Integer spId = new Integer(dataVec.get(0).toString());
			String installStatus = getServicePackInstallStatus(deviceId,spId);
			dataVec.add(installStatus);
		}

		Vector colNames = getServicePackTableColumns();		
		DefaultTableNavigatorModel tableModel = new DefaultTableNavigatorModel(rowData,colNames);
		return tableModel;
	}
	
	private static String getServicePackInstallStatus(Integer deviceId,Integer spId) {
		if(deviceId==null) {
			return "NA";
		}
		try {
			Criteria crt1 = new Criteria(new Column("DeviceToServicePack", "DEVICEID"), deviceId, 0);
			Criteria crt2 = new Criteria(new Column("DeviceToServicePack", "SERVICEPACKID"), spId, 0);
			Criteria crt =  crt1.and(crt2);
			
			Persistence perAPI = PMUtil.getPersistenceAPI(); 
			DataObject dobj = perAPI.get("DeviceToServicePack", crt);
			if(dobj.isEmpty()) {
				return "NA";
			}
			Row row = dobj.getFirstRow("DeviceToServicePack");
			String status =  (String)row.get("STATUS");
			return status;
		} catch(Exception ex) {
			logger.log(Level.INFO, "Exception occured : "+ex);
			return "NA";
		}
	}
	
	
	private static Vector getServicePackTableColumns() {
		// Column order matches the data vectors built in getServicePackDetailsRowData plus the install status
		Vector vecColNames = new Vector();
		vecColNames.add("SERVICEPACKID");
		vecColNames.add("PRODUCTID");
		vecColNames.add("PRODUCTNAME");
		vecColNames.add("SPNAME");
		vecColNames.add("SPSHORTNAME");
		vecColNames.add("PATH");
		vecColNames.add("RELEASEDATE");
		vecColNames.add("REMARKS");
		vecColNames.add("INSTALLENABLED");
		vecColNames.add("SPREMARKS");
		vecColNames.add("DOWNLOADSTATUS");
		vecColNames.add("LANGUAGEID");
		vecColNames.add("INSTALLSTATUS");
		
		return vecColNames;
	}
	
	/**
	 * This is to get the Servicepack Details for the single Product.
	 *
	 * @param productId - ProductID
	 * @param spId - ServicePack ID
	 * @param languageId - Language Id of the Agent
	 * @param searchColName - Search Column Name   
	 * @param searchVal - Search Value
	 *
	 * @return Vector - List of Datavector
	 */	
	private static Vector  getServicePackDetailsRowData(Integer productId,Integer spId,Integer languageId,
			String searchColName,String searchVal) throws DataAccessException {
		Vector rowData = new Vector();
		String currentSPId = "";
		Properties productProp = getMSProductProp(productId,searchColName,searchVal);
		Properties spProp = getServicePackProp(spId,languageId,searchColName,searchVal);
		if(productProp!=null && spProp!=null) {
			Vector dataVector = new Vector();
			dataVector.add(spProp.getProperty("SERVICEPACKID"));//No I18N
			dataVector.add(productProp.getProperty("PRODUCTID"));//No I18N
			dataVector.add(productProp.getProperty("NAME"));//No I18N
			dataVector.add(spProp.getProperty("NAME"));//No I18N
			dataVector.add(spProp.getProperty("SPSHORTNAME"));//No I18N
			dataVector.add(spProp.getProperty("PATH"));//No I18N
			dataVector.add(spProp.getProperty("RELEASEDATE"));//No I18N
			dataVector.add("Available in the system");
			dataVector.add(spProp.getProperty("INSTALLENABLED"));//No I18N
			dataVector.add(spProp.getProperty("SPREMARKS"));//No I18N
			dataVector.add(spProp.getProperty("DOWNLOADSTATUS"));//No I18N
			dataVector.add(spProp.getProperty("LANGUAGEID"));//No I18N
			rowData.add(dataVector);
		}
		
		if(productProp!=null) {
			currentSPId = productProp.getProperty("CURRENTSERVICEPACKID").trim(); //No I18N
		}
				
		SelectQuery sq = new SelectQueryImpl(new Table("MSAvailableSP")); //No I18N
		Join join1 = new Join("MSAvailableSP","Product",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2); //No I18N
		Join join2 = new Join("Product","MSProduct",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2); //No I18N
		Join join3 = new Join("MSAvailableSP","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);//No I18N
		Join join4 = new Join("MSServicePack","PMMSServicePackInfo",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);


		Criteria crtML1A = new Criteria(new Column("MSServicePack","SERVICEPACKID"),new Column("PMSPLocation","SERVICEPACKID"),0);		//No I18N
		Criteria crtML2A = new Criteria(new Column("PMSPLocation","LANGUAGEID"),languageId,0); //No I18N
		Criteria crtML3A = new Criteria(new Column("PMSPLocation", "TYPE"), new Integer(0), 0); //No I18N
		Criteria crtMLA = crtML1A.and(crtML2A).and(crtML3A);
		Join join5 = new Join("MSServicePack","PMSPLocation",crtMLA,2); 

		Criteria crtML1 = new Criteria(new Column("MSServicePack","SERVICEPACKID"),new Column("ServicePackStoreLocation","SERVICEPACKID"),0);		//No I18N
		Criteria crtML2 = new Criteria(new Column("ServicePackStoreLocation","LANGUAGEID"),languageId,0); //No I18N
		Criteria crtML = crtML1.and(crtML2);		
		Join join6 = new Join("MSServicePack","ServicePackStoreLocation", crtML,1);
		
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join5);
		sq.addJoin(join6);
		
		sq.addSelectColumn(new Column("Product","PRODUCTID")); //No I18N
		sq.addSelectColumn(new Column("Product","NAME","PRODUCTNAME")); //No I18N
		sq.addSelectColumn(new Column("MSProduct", "PRODUCTID")); //No I18N
		sq.addSelectColumn(new Column("MSProduct", "CURRENTSERVICEPACKID")); //No I18N
		sq.addSelectColumn(new Column("MSServicePack", "SERVICEPACKID")); //No I18N
		sq.addSelectColumn(new Column("MSServicePack", "NAME","SPNAME")); //No I18N
		sq.addSelectColumn(new Column("MSServicePack", "SHORTNAME")); //No I18N
		sq.addSelectColumn(new Column("MSServicePack", "RELEASEDATE")); //No I18N

		sq.addSelectColumn(new Column("MSAvailableSP","PRODUCTID")); //No I18N
		sq.addSelectColumn(new Column("MSAvailableSP","SERVICEPACKID")); //No I18N

		sq.addSelectColumn(new Column("PMMSServicePackInfo", "SERVICEPACKID")); //No I18N		
		sq.addSelectColumn(new Column("PMMSServicePackInfo", "INSTALLENABLED")); //No I18N
		sq.addSelectColumn(new Column("PMMSServicePackInfo", "REMARKS")); //No I18N
		
		sq.addSelectColumn(new Column("PMSPLocation", "PATH")); //No I18N
		sq.addSelectColumn(new Column("PMSPLocation", "LANGUAGEID")); //No I18N
		sq.addSelectColumn(new Column("PMSPLocation", "SPLOCATIONID")); //No I18N
		sq.addSelectColumn(new Column("PMSPLocation", "SERVICEPACKID")); //No I18N
		
		sq.addSelectColumn(new Column("ServicePackStoreLocation","SERVICEPACKID")); //No I18N
		sq.addSelectColumn(new Column("ServicePackStoreLocation","LANGUAGEID")); //No I18N
		sq.addSelectColumn(new Column("ServicePackStoreLocation","STATUS")); //No I18N
		
		Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0); //No I18N
		Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 5); //No I18N
		Criteria crt = null;
		if(spId.toString().equals("125") || spId.toString().equals("126")) { //No I18N
			// Service packs 125 and 126 also list 122, 123 and 124
			Criteria crt3 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), new Integer(122), 0); //No I18N
			Criteria crt4 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), new Integer(123), 0); //No I18N
			Criteria crt5 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), new Integer(124), 0); //No I18N
			crt = crt1.and(crt2.or(crt3).or(crt4).or(crt5));
		}
		else if(spId.toString().equals("122") || spId.toString().equals("123") || spId.toString().equals("124")) { //No I18N
			Criteria crt3 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), new Integer(125), 1); //No I18N
			Criteria crt4 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), new Integer(126), 1); //No I18N
			crt = crt1.and(crt2).and(crt3).and(crt4);
		}
		else {
			crt =  crt1.and(crt2);
		}
		
		if((searchColName!=null) && (searchVal!=null)) {
			Criteria searchCri =  PMUtil.getSearchCriteria( sq ,searchColName,searchVal);	
			if( searchCri!=null) {
				crt = crt.and(searchCri);		
			}
		}
		sq.setCriteria(crt);
		Persistence perAPI = PMUtil.getPersistenceAPI();
		DataObject dobj = perAPI.get(sq);
		
		if(!dobj.isEmpty()) {
			ArrayList tableList = new ArrayList();
			tableList.add("Product"); //No I18N
			tableList.add("MSProduct"); //No I18N
			tableList.add("MSServicePack"); //No I18N
			tableList.add("MSAvailableSP"); //No I18N
			tableList.add("PMMSServicePackInfo"); //No I18N
			tableList.add("ServicePackStoreLocation"); //No I18N
			
			Iterator itr = dobj.getRows("MSAvailableSP"); //No I18N
			while(itr.hasNext()) {
				Row row = (Row)itr.next();
				DataObject dataObject = dobj.getDataObject(tableList,row);
				Vector dataVector1 = new Vector();
				Row spRow = dataObject.getFirstRow("MSServicePack");//No I18N
				String servicePackId = (spRow.get("SERVICEPACKID")).toString().trim();
				dataVector1.add(servicePackId);//No I18N
				Row prodRow = dataObject.getFirstRow("Product");//No I18N
				dataVector1.add((prodRow.get("PRODUCTID")).toString());//No I18N
				dataVector1.add(prodRow.get("NAME"));//No I18N
				dataVector1.add(spRow.get("NAME"));//No I18N
				dataVector1.add(spRow.get("SHORTNAME"));//No I18N

				Criteria spLocationCrt = new Criteria(new Column("PMSPLocation", "SERVICEPACKID"), spRow.get("SERVICEPACKID"), 0);//No I18N
				Row spLocationRow = dobj.getRow("PMSPLocation", spLocationCrt); //No I18N

				dataVector1.add(spLocationRow.get("PATH"));//No I18N
				dataVector1.add(spRow.get("RELEASEDATE"));//No I18N
				String remarks = "--";
				if(servicePackId.equals(currentSPId)) {
					remarks = "Latest released servicepack "; //No I18N
				}
				dataVector1.add(remarks);//No I18N
				Row spInfoRow = dataObject.getFirstRow("PMMSServicePackInfo");//No I18N
				dataVector1.add((spInfoRow.get("INSTALLENABLED")).toString());//No I18N
				dataVector1.add(spInfoRow.get("REMARKS"));//No I18N

				Criteria spStoreCrt = new Criteria(new Column("ServicePackStoreLocation", "SERVICEPACKID"), spRow.get("SERVICEPACKID"), 0);//No I18N
				Row spStoreRow = dobj.getRow("ServicePackStoreLocation", spStoreCrt); //No I18N
				if(spStoreRow!=null) {
					dataVector1.add(spStoreRow.get("STATUS")); //No I18N
				}
				else {
					dataVector1.add("NA");
				}				
				dataVector1.add((spLocationRow.get("LANGUAGEID")).toString());//No I18N
				rowData.add(dataVector1);
			}			
		}
		return rowData;
	}
	/**
	 * This method is to get the products and their current servicepack.
	 *
	 * @param productId	- Product ID
	 * @param searchColName - Search Column Name
	 * @param searchVal - Search Value	 
	 *
	 * @return Properties - Properties of MSproduct values Object.
	 */
	private static Properties getMSProductProp(Integer productId,String searchColName,String searchVal) throws DataAccessException {
		logger.info("productId  : "+productId);
		SelectQuery sq = new SelectQueryImpl(new Table("Product")); //No I18N
		
		Join join1 = new Join("Product","MSProduct",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2); //No I18N
		sq.addJoin(join1);
		
		sq.addSelectColumn(new Column("Product","PRODUCTID")); //No I18N
		sq.addSelectColumn(new Column("Product","NAME","PRODUCTNAME")); //No I18N
		sq.addSelectColumn(new Column("MSProduct", "CURRENTSERVICEPACKID")); //No I18N
		sq.addSelectColumn(new Column("MSProduct", "PRODUCTID")); //No I18N
				
		Criteria crt =  new Criteria(new Column("Product", "PRODUCTID"), productId, 0); //No I18N
		if((searchColName!=null) && (searchVal!=null)) {
			Criteria searchCri =  PMUtil.getSearchCriteria( sq ,searchColName,searchVal);	
			if( searchCri!=null) {
				crt = crt.and(searchCri);		
			}
		}
		
		sq.setCriteria(crt);
		Persistence perAPI = PMUtil.getPersistenceAPI();
		DataObject dobj = perAPI.get(sq);
		if(!dobj.isEmpty()) {
			Properties prop = new Properties();
			Row row = dobj.getFirstRow("Product");//No I18N
			prop.put("PRODUCTID",(row.get("PRODUCTID")).toString()); //No I18N
			prop.put("NAME",row.get("NAME")); //No I18N
			row = dobj.getFirstRow("MSProduct");//No I18N
			prop.put("CURRENTSERVICEPACKID",(row.get("CURRENTSERVICEPACKID")).toString()); //No I18N
			return prop;
		}
		return null;		
	}
	/**
	 * This method is to get the servicepack details.
	 *
	 * @param spId	- ServicePack ID
	 * @param languageId - Language Id of the ServicePack
	 * @param searchColName - Search Column Name
	 * @param searchVal - Search Value	 
	 *
	 * @return Properties - Servicepack properties.
	 */
	private static Properties getServicePackProp(Integer spId,Integer languageId,String searchColName,String searchVal)  throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(new Table("MSServicePack")); //No I18N
		Join join1 = new Join("MSServicePack","PMMSServicePackInfo",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);

		Criteria crtML1A = new Criteria(new Column("MSServicePack","SERVICEPACKID"),new Column("PMSPLocation","SERVICEPACKID"),0);		//No I18N
		Criteria crtML2A = new Criteria(new Column("PMSPLocation","LANGUAGEID"),languageId,0); //No I18N
		Criteria crtML3A = new Criteria(new Column("PMSPLocation", "TYPE"), new Integer(0), 0); //No I18N
		Criteria crtMLA = crtML1A.and(crtML2A).and(crtML3A);

		Join join2 = new Join("MSServicePack","PMSPLocation",crtMLA,2);
	
		Criteria crtML1 = new Criteria(new Column("MSServicePack","SERVICEPACKID"),new Column("ServicePackStoreLocation","SERVICEPACKID"),0);		//No I18N
		Criteria crtML2 = new Criteria(new Column("ServicePackStoreLocation","LANGUAGEID"),languageId,0); //No I18N
		Criteria crtML = crtML1.and(crtML2);
		
		Join join3 = new Join("MSServicePack","ServicePackStoreLocation", crtML,1);
		
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addSelectColumn(new Column("MSServicePack", "SERVICEPACKID")); //No I18N
		sq.addSelectColumn(new Column("MSServicePack", "NAME","SPNAME")); //No I18N
		sq.addSelectColumn(new Column("MSServicePack", "SHORTNAME")); //No I18N
		sq.addSelectColumn(new Column("PMSPLocation", "PATH")); //No I18N
		sq.addSelectColumn(new Column("PMSPLocation", "LANGUAGEID")); //No I18N
		sq.addSelectColumn(new Column("PMSPLocation", "SPLOCATIONID")); //No I18N
		sq.addSelectColumn(new Column("PMSPLocation", "SERVICEPACKID")); //No I18N

		sq.addSelectColumn(new Column("MSServicePack", "RELEASEDATE")); //No I18N

		sq.addSelectColumn(new Column("PMMSServicePackInfo", "SERVICEPACKID")); //No I18N
		sq.addSelectColumn(new Column("PMMSServicePackInfo", "INSTALLENABLED")); //No I18N
		sq.addSelectColumn(new Column("PMMSServicePackInfo", "REMARKS")); //No I18N
					
		sq.addSelectColumn(new Column("ServicePackStoreLocation","SERVICEPACKID")); //No I18N
		sq.addSelectColumn(new Column("ServicePackStoreLocation","LANGUAGEID")); //No I18N
		sq.addSelectColumn(new Column("ServicePackStoreLocation","STATUS")); //No I18N
		
		Criteria crt =  new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 0); //No I18N
		
		if((searchColName!=null) && (searchVal!=null)) {
			Criteria searchCri =  PMUtil.getSearchCriteria( sq ,searchColName,searchVal);	
			if( searchCri!=null) {
				crt = crt.and(searchCri);		
			}
		}
		
		sq.setCriteria(crt);
		
		Persistence perAPI = PMUtil.getPersistenceAPI();
		DataObject dobj = perAPI.get(sq);
		if(!dobj.isEmpty()) {
			Properties prop = new Properties();
			Row row = dobj.getFirstRow("MSServicePack");//No I18N
			prop.put("SERVICEPACKID",(row.get("SERVICEPACKID")).toString()); //No I18N
			prop.put("NAME",row.get("NAME")); //No I18N
			prop.put("SPSHORTNAME",row.get("SHORTNAME")); //No I18N
			prop.put("RELEASEDATE",row.get("RELEASEDATE")); //No I18N

			Row spInfoRow = dobj.getFirstRow("PMMSServicePackInfo");//No I18N
			prop.put("INSTALLENABLED",(spInfoRow.get("INSTALLENABLED")).toString()); //No I18N
			prop.put("SPREMARKS",spInfoRow.get("REMARKS")); //No I18N

			Row spLocationRow = dobj.getFirstRow("PMSPLocation");//No I18N
			prop.put("PATH",spLocationRow.get("PATH")); //No I18N
			prop.put("LANGUAGEID",(spLocationRow.get("LANGUAGEID")).toString()); //No I18N
			
			if(dobj.containsTable("ServicePackStoreLocation")) {
				Row storeInfoRow = dobj.getFirstRow("ServicePackStoreLocation");//No I18N
				prop.put("DOWNLOADSTATUS",storeInfoRow.get("STATUS")); //No I18N				
			}
			else {
				prop.put("DOWNLOADSTATUS","NA"); //No I18N
			}
			return prop;
		}
		return null;		
	}
	
	
	/**
	 * This method is to get the count of Patch present in a table
	 *
	 *	@param agentId - Agent ID
	 *	@param status - Status of the Patch
	 *	@param productId - OS Id
	 *	@param servicePackId - OS Service Pack Id	
	 *	@param linuxGroupName - Linux Group Name	 
	 *	@return <code> Integer </code> Count of Patches for conditions passed
	 */
	public static Integer getPatchCount(Integer agentId,String status,Integer productId, Integer servicePackId,String linuxGroupName) {
		return getPatchCount(agentId, status, productId, servicePackId, linuxGroupName, null);
	}
	
	public static Integer getPatchCount(Integer agentId,String status,Integer productId, Integer servicePackId,
			String linuxGroupName, String updateType) {
		Properties prop = PMUtil.getDeviceInfo(agentId);
		String type =prop.getProperty("TYPE"); //No I18N

		SelectQuery sq = new SelectQueryImpl(new Table("DeviceToPatch")); //No I18N
		Join join1 =  new Join("DeviceToPatch","PMPatchLocation",new String[] {"PATCHID","LANGUAGEID"},new String[] {"PATCHID","LANGUAGEID"},2); //No I18N
		sq.addJoin(join1);
		Join join1a =  new Join("PMPatchLocation","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		sq.addJoin(join1a);
		
		Join join1b =  new Join("Patch","PMPatchType",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //No I18N
		sq.addJoin(join1b);

		Criteria crt = new Criteria(new Column("DeviceToPatch", "DEVICEID"), agentId, 0); //NO I18N
		Criteria crtPatchType = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0),0);
		crt = crt.and(crtPatchType);
		
		if( type.equals("Windows") && 
				( productId!=null && servicePackId!=null)) {
			Join joinA = new Join("Patch","MSAffectedServicePack",new String[] {"PATCHID"},new String[] {"PATCHID"},2);//NO I18N
			Join joinB = new Join("MSAffectedServicePack","Product",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);//NO I18N
			Join joinC = new Join("MSAffectedServicePack","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);//NO I18N
			
			sq.addJoin(joinA);
			sq.addJoin(joinB);
			sq.addJoin(joinC);
			
			Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0); //NO I18N
			Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), servicePackId, 0); //NO I18N			
			
			crt = crt.and(crt1).and(crt2);
			
		}
		else if(type.equals("Linux") && linuxGroupName!=null) {
			Join join5 = new Join("Patch","LinuxPatch",new String[] {"PATCHID"},new String[] {"PATCHID"},2); //NO I18N
        	Integer osId = (Integer)prop.get("OSID"); //NO I18N
        	String osName = PMUtil.getLinuxOSName(osId);
        	Criteria joinCrt1 = new Criteria(new Column("LinuxPatch","APPNAME"),new Column("LinuxAppGroup","APPNAME"),0); //NO I18N
        	Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup","OSNAME"),osName,0); //NO I18N
        	Criteria joinCrt = joinCrt1.and(joinCrt2); 
        	Join join6 = new Join("LinuxPatch","LinuxAppGroup",joinCrt,1); //NO I18N			
        	sq.addJoin(join5);
        	sq.addJoin(join6);
        	Criteria grpCrt = null;
        	if("others".equalsIgnoreCase(linuxGroupName)) { //No I18N
        		grpCrt =  new Criteria(new Column("LinuxAppGroup","GROUPNAME"), null, 0); //No I18N
        	}
        	else {
        		grpCrt =  new Criteria(new Column("LinuxAppGroup","GROUPNAME"), linuxGroupName, 0); //No I18N
        	}
        	crt = crt.and(grpCrt);
		}
		if(status!=null) {
				if(!status.equalsIgnoreCase("obselete")) { //No I18N
					Criteria crt1 = new Criteria(new Column("DeviceToPatch", "STATUS"), status, 0);
					Criteria crt2 = new Criteria(new Column("Patch","SBID"), "0", 0);
					crt = crt.and(crt1).and(crt2);
				}
				else if(status.equalsIgnoreCase("obselete")) { //No I18N
					Criteria crt1 = new Criteria(new Column("Patch","SBID"), "0", 1);
					crt = crt.and(crt1);
				}
		}
		Column col = new Column("Patch","PATCHID"); //No I18N
		sq.addSelectColumn(col);
		if("Windows".equals(type) && updateType!=null && !updateType.equals("")) {
			Criteria crtUpdates = null;
			if(updateType.equals("NonSecurity")) //No I18N
				crtUpdates = new Criteria(new Column("PMPatchType","TYPE"), new Integer(1), 0);
			else if(updateType.equals("Security")) //No I18N
				crtUpdates = new Criteria(new Column("PMPatchType","TYPE"), new Integer(0), 0);
			crt = crt.and(crtUpdates);
		}

		Criteria agentPatchCRT =  new Criteria(new Column("DeviceToPatch","PATCHID"), PMUtil.getPQAgentPatchID(), 1);
		crt = crt.and(agentPatchCRT);
		sq.setCriteria(crt);
		int counter;
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI(); 
			DataObject dobj = perAPI.get(sq);
			Iterator itr = dobj.getRows("Patch"); //No I18N
			counter = 0;
			while(itr.hasNext()) {
				itr.next();
				counter++;
			}
			return new Integer(counter);
		} catch(Exception ex) {
			logger.log(Level.INFO, "Exception while fetching the counter ", ex);
		}
		return new Integer(0);
	}
}
