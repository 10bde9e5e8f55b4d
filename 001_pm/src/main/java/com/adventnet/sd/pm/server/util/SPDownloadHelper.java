/*
 * Fetches service pack files into the local store and records each outcome in the database, using
 * one language for the whole batch. The externalDownloadOfSP overloads load the store
 * configuration from PMUtil and pass the id list to startDownloadOfSP. For each pack, that loop
 * resolves a source path from PMSPLocation, checks the store through DownloadHelper and downloads
 * when needed. It then writes a ServicePackStoreAuditInfo row and a ServicePackStoreLocation row.
 * The remarks buffer is reset for every pack, so the text a caller receives belongs to the last
 * pack handled.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SPDownloadHelper {

	private String storeDir = null;
	private String webUrl = null;
	
	private static Logger logger = Logger.getLogger(SPDownloadHelper.class.getName());

	/**
	 * Creates the store directory and any missing parents when it is absent.
	 */
	public SPDownloadHelper(String storeDir, String webUrl) {
		this.storeDir = storeDir;
		File file = new File(storeDir);
		if(!file.exists()) file.mkdirs();
		this.webUrl = webUrl;
	}
	
	public static Properties externalDownloadOfSP(Integer spId, Integer languageId, Long taskId){
		return externalDownloadOfSP(spId, languageId, taskId, false);
	}
	
	/**
	 * Returns null for a null spId. Otherwise it returns "status", a Boolean that is true when the
	 * pack was already stored or was downloaded, and "remarks" for that pack.
	 */
	public static Properties externalDownloadOfSP(Integer spId, Integer languageId, Long taskId, boolean useAlternateUrl){
		if(spId==null){
			return null;
		}
		ArrayList spIdList = new ArrayList();
		spIdList.add(spId);
		Properties storeConfProp = PMUtil.getPatchStoreConfiguration();
		StringBuffer remarks = new StringBuffer();
		boolean status = startDownloadOfSP(spIdList, languageId, taskId, storeConfProp,remarks, useAlternateUrl);
		Properties prop = new Properties();
		prop.put("status",new Boolean(status));
		prop.put("remarks",remarks.toString());
		return prop;
	}

	/**
	 * The single languageId applies to every pack. The result reflects only the last pack in the
	 * list, and is false for a null or empty list.
	 */
	public static boolean externalDownloadOfSP(ArrayList spIds,Integer languageId, Long taskId) {
		if (spIds == null || spIds.size() < 1) {
			return false;
		} else {
			Properties storeConfProp = PMUtil.getPatchStoreConfiguration();
			StringBuffer remarks = new StringBuffer();
			return startDownloadOfSP(spIds, languageId, taskId, storeConfProp,remarks,false);
		}
	}
	
	/**
	 * The returned flag comes from the last pack's availability and download results, and an empty
	 * list yields false. A missing STOREDIR key throws before the loop starts.
	 */
	private static boolean startDownloadOfSP(ArrayList spIds, Integer languageId, Long taskId, Properties storeConfProp, StringBuffer remarks, boolean useAlternateUrl) {
		String storeDir = storeConfProp.getProperty("STOREDIR").toString();
		String webUrl = "/store";	
		SPDownloadHelper spHelper = new SPDownloadHelper(storeDir, webUrl);
		
		boolean isSPAvailable = false;
		boolean isDownloaded = false;

        for(int i=0;i<spIds.size();i++){
        	Integer spId = (Integer)spIds.get(i);
            String path = null;
            // A non-null TYPE 1 path is used even when it is blank, because getAlternateSPFileUrl
            // does not reject blank paths; TYPE 0 is used only when that lookup returns null.
            if(useAlternateUrl){
            	path = spHelper.getAlternateSPFileUrl(spId, languageId);
            	if(path==null) path = spHelper.getSPFileUrl(spId, languageId);
            }
            else{
            	path = spHelper.getSPFileUrl(spId, languageId);
            }
            isSPAvailable = DownloadHelper.checkFileAvailable(spId.toString(),languageId.toString(),storeDir, path);
            isDownloaded = false;
      		Row row = null;
      		remarks.delete(0,remarks.length());
         	if(isSPAvailable){
         		remarks.append("ServicePack already available in the server store.");
         		updateSPStoreAuditInfoRow(taskId, spId, languageId, "Available", remarks.toString());
         		String fileName = path.substring(path.lastIndexOf('/')+1);
         		fileName = spId+"-"+fileName;
                String webPathUrl = webUrl+"?f="+fileName+"$"+languageId ;
                String storeFilePath = DownloadHelper.getStoreDirForLanguage(storeDir, languageId.toString())+File.separator+fileName;
                try{
                	storePathToDB(spId, languageId, webPathUrl, storeFilePath,"AVAILABLE");
                }
                catch(Exception ex){
                	ex.printStackTrace();
                }
         	}
         	else{
         		try{
         			Properties prop = DownloadHelper.downloadFile(spId.toString(), languageId.toString(), storeDir, webUrl,path);
                	// A missing isDownloaded property throws here and is handled as a failed
                	// download by the catch below.
                	isDownloaded = Boolean.valueOf(prop.get("isDownloaded").toString()).booleanValue();
                	if(isDownloaded) {					
						String webPathUrl = prop.getProperty("webPathUrl");
						String storeFilePath = prop.getProperty("storeFilePath");
						storePathToDB(spId, languageId, webPathUrl, storeFilePath,"AVAILABLE");
					}
         		}catch(Exception ex){
         			ex.printStackTrace();
         			// Timeouts and unreachable hosts also get a hint about the proxy setting in
         			// the audit remarks.
         			remarks.append("The download of the servicepack failed. "+ex.getMessage());
         			if(ex.getMessage()!=null && (ex.getMessage().startsWith("Connection timed out") || ex.getMessage().startsWith("No route to host"))) remarks.append("  Please ensure that the proxy server setting has been specified properly.");
         		}
     			// Also reached after a caught exception. isDownloaded is already true only when
     			// storePathToDB threw, and in that case both the failure and success texts end up
     			// in the remarks.
     			if(isDownloaded){
     				remarks.append("ServicePack successfully downloaded and saved in the server.");
         			updateSPStoreAuditInfoRow(taskId, spId, languageId, "Success", remarks.toString());
         		}
     			else{
     				updateSPStoreAuditInfoRow(taskId, spId, languageId, "Failed", remarks.toString());
     				try{
     					// Overwrites any earlier location for this pack and language with NA paths
     					// and the status DLOAD_FAILED.
     					storePathToDB(spId, languageId, "NA", "NA", "DLOAD_FAILED");
         			}
         			catch(Exception ex){
         				ex.printStackTrace();
         			}
     					
     			}
   			}
		}
		return isSPAvailable || isDownloaded;
	}
	
	/**
	 * Returns PATH from the first PMSPLocation row for the pack, the language and TYPE 0. It
	 * returns null when none matches or the query throws.
	 */
	public static String getSPFileUrl(Integer spId, Integer languageId) {
		
		String path = null;
		try{

            Persistence perAPI = PMUtil.getPersistenceAPI();

            Criteria crt1 = new Criteria(new Column("PMSPLocation", "SERVICEPACKID"), spId, 0);
            Criteria crt2 = new Criteria(new Column("PMSPLocation", "LANGUAGEID"), languageId, 0);
            Criteria crt3 = new Criteria(new Column("PMSPLocation", "TYPE"), new Integer(0), 0);
            Criteria crt = crt1.and(crt2).and(crt3);
	
            DataObject dobj = perAPI.get("PMSPLocation",crt);
            if(!dobj.isEmpty()){
            	Row row = dobj.getFirstRow("PMSPLocation");
            	path = (String)row.get("PATH");
            }
			
			logger.log(Level.INFO, "The Url for the SP : "+path);
		}

		catch(Exception ex){
			logger.log(Level.INFO, "Error : ",ex);
			return null;
		}
		return path;
	}
	
	/**
	 * Same query for TYPE 1. A blank PATH is returned unchanged, and null comes back only when no
	 * row matches or the query throws.
	 */
	public static String getAlternateSPFileUrl(Integer spId, Integer languageId) {
		
		String path = null;
		try{

            Persistence perAPI = PMUtil.getPersistenceAPI();

            Criteria crt1 = new Criteria(new Column("PMSPLocation", "SERVICEPACKID"), spId, 0);
            Criteria crt2 = new Criteria(new Column("PMSPLocation", "LANGUAGEID"), languageId, 0);
            Criteria crt3 = new Criteria(new Column("PMSPLocation", "TYPE"), new Integer(1), 0);
            Criteria crt = crt1.and(crt2).and(crt3);
	
            DataObject dobj = perAPI.get("PMSPLocation",crt);
            if(!dobj.isEmpty()){
            	Row row = dobj.getFirstRow("PMSPLocation");
            	path = (String)row.get("PATH");
            }
			
			logger.log(Level.INFO, "The Alternate Url for the SP : "+path);
		}

		catch(Exception ex){
			logger.log(Level.INFO, "Error : ",ex);
			return null;
		}
		return path;
	}

	/**
	 * Inserts or updates the single ServicePackStoreLocation row for a pack and language without
	 * catching anything, so database errors reach the caller in their original type. In
	 * startDownloadOfSP they land in the download catch or in the dedicated try blocks.
	 */
	public static void storePathToDB(Integer spId, Integer languageId, String webPathUrl, String storeFilePath, String status) throws DataAccessException, RemoteException{

   		Persistence persistenceAPI = PMUtil.getPersistenceAPI();

        Criteria crt1 = new Criteria(new Column("ServicePackStoreLocation", "SERVICEPACKID"), spId, 0);
        Criteria crt2 = new Criteria(new Column("ServicePackStoreLocation", "LANGUAGEID"), languageId, 0);
        Criteria crt = crt1.and(crt2);
        DataObject dobj = persistenceAPI.get("ServicePackStoreLocation",crt);

        if(dobj.isEmpty()){
        	Row newRow = new Row("ServicePackStoreLocation");
        	newRow.set("SERVICEPACKID",spId);
        	newRow.set("LANGUAGEID",languageId);
        	newRow.set("WEBPATH",webPathUrl);
        	newRow.set("STOREPATH",storeFilePath);
        	newRow.set("STATUS",status);
        	DataObject newDO = persistenceAPI.constructDataObject();
        	newDO.addRow(newRow);
        	persistenceAPI.add(newDO);
        }
        else{
        	Row updateRow = dobj.getFirstRow("ServicePackStoreLocation");
        	updateRow.set("WEBPATH",webPathUrl);
        	updateRow.set("STOREPATH",storeFilePath);
        	updateRow.set("STATUS",status);
        	dobj.updateRow(updateRow);
        	persistenceAPI.update(dobj);
        }
    }
	
	/**
	 * Upserts the audit row keyed by task, pack and language, so a rerun of the same task
	 * overwrites STATUS and REMARKS. Errors are logged and not rethrown.
	 */
	public static void updateSPStoreAuditInfoRow(Long taskId, Integer spId, Integer languageId, String status, String remarks){
		try{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Row row =new Row("ServicePackStoreAuditInfo");
			row.set("TASKID",taskId);
			row.set("SERVICEPACKID",spId);
			row.set("LANGUAGEID",languageId);
			DataObject updateDO = perAPI.get("ServicePackStoreAuditInfo",row);
			if(updateDO.isEmpty()){
				row.set("STATUS",status);
				row.set("REMARKS",remarks);
				DataObject newDO = perAPI.constructDataObject();
				newDO.addRow(row);
				perAPI.add(newDO);
			}
			else{
				Row updateRow = updateDO.getFirstRow("ServicePackStoreAuditInfo");
				updateRow.set("STATUS",status);
				updateRow.set("REMARKS",remarks);
				updateDO.updateRow(updateRow);
				perAPI.update(updateDO);
			}
		}
		catch(Exception ex){
			logger.log(Level.INFO, "Error in updating ServicePackStoreAuditInfo ",ex);
		}
	}
}
