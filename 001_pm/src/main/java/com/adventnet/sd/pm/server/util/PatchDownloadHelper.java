/*
 * Fetches patch files into a local store directory and records each outcome in the database, one
 * patch and language pair at a time. The externalDownloadOfPatch overloads wrap their arguments
 * into parallel patch and language lists, load the store configuration from PMUtil and hand off to
 * startDownloadOfPatches. For each pair, that loop resolves a source path from PMPatchLocation and
 * asks DownloadHelper whether the file is already stored, downloading it if not. It then writes a
 * PatchStoreAuditInfo row for the task and a PatchStoreLocation row with the web path, store path
 * and status. The remarks buffer is cleared for every pair, so callers only see the text for the
 * last pair.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchDownloadHelper {

	private String storeDir = null;
	private String webUrl = null;
	
	private static Logger logger = Logger.getLogger(PatchDownloadHelper.class.getName());

	/**
	 * Creates the store directory and any missing parents when it does not exist yet.
	 */
	public PatchDownloadHelper(String storeDir, String webUrl) {
		this.storeDir = storeDir;
		File file = new File(storeDir);
		if(!file.exists()) file.mkdirs();
		this.webUrl = webUrl;
	}
	
	/**
	 * Single-patch form that never uses the TYPE 1 location; returns null when patchId is null.
	 */
	public static Properties externalDownloadOfPatch(Long patchId, Integer languageId, Long taskId){
		Properties prop = externalDownloadOfPatch(patchId, languageId, taskId, false);
		return prop;
	}
	
	/**
	 * Returns a Properties holding "status", a Boolean that is true when the patch was already
	 * stored or was downloaded, and "remarks", the audit text for this patch. When useAlternateUrl
	 * is set, the TYPE 1 location is tried before TYPE 0.
	 */
	public static Properties externalDownloadOfPatch(Long patchId, Integer languageId, Long taskId, boolean useAlternateUrl){
		if(patchId==null){
			return null;
		}
		ArrayList patchIdList = new ArrayList();
		patchIdList.add(patchId);
		ArrayList languageIdList = new ArrayList();
		languageIdList.add(languageId);
		Properties storeConfProp = PMUtil.getPatchStoreConfiguration();
		StringBuffer remarks = new StringBuffer();
		boolean status = startDownloadOfPatches(patchIdList, languageIdList, taskId, storeConfProp,remarks, useAlternateUrl);
		Properties prop = new Properties();
		prop.put("status",new Boolean(status));
		prop.put("remarks",remarks.toString());
		return prop;
	}

	/**
	 * Returns false for a null or empty list; otherwise the result reflects only the last patch in
	 * the list, because startDownloadOfPatches overwrites its flags on each pass. The collected
	 * remarks are discarded.
	 */
	public static boolean externalDownloadOfPatch(ArrayList patchIds,Integer languageId, Long taskId) {
		if (patchIds == null || patchIds.size() < 1) {
			return false;
		} else {
			// one language entry per patch, as startDownloadOfPatches reads them by index
			ArrayList languageIds = new ArrayList();
			for(int i=0;i<patchIds.size();i++){
				languageIds.add(languageId);
			}
			Properties storeConfProp = PMUtil.getPatchStoreConfiguration();
			StringBuffer remarks = new StringBuffer();
			return startDownloadOfPatches(patchIds, languageIds, taskId, storeConfProp,remarks, false);
		}
	}
	
	/**
	 * Walks patchIds and languageIds in step, so languageIds must be at least as long as patchIds.
	 * Each pair gets its audit row written with Available, Success or Failed. The returned flag is
	 * computed after the loop from the last pair's flags, so an empty list gives false.
	 */
	private static boolean startDownloadOfPatches(ArrayList patchIds, ArrayList languageIds, Long taskId, Properties storeConfProp, StringBuffer remarks, boolean useAlternateUrl) {
		// STOREDIR must be present in the store configuration; a missing key throws here before
		// any patch is handled.
		String storeDir = storeConfProp.getProperty("STOREDIR").toString();
		String webUrl = "/store";	
		PatchDownloadHelper pdHelper = new PatchDownloadHelper(storeDir, webUrl);
		
		boolean isPatchAvailable = false;
		boolean isDownloaded = false;
        for(int i=0;i<patchIds.size();i++){
            Long patchId = (Long)patchIds.get(i);
            Integer languageId = (Integer)languageIds.get(i);
            String path = null;
            // With the alternate flag, the TYPE 1 path wins, and TYPE 0 is the fallback when TYPE
            // 1 has no non-blank path or its lookup fails.
            if(useAlternateUrl){
            	path = getAlternatePatchFileUrl(patchId, languageId);
            	if(path==null) path = pdHelper.getPatchFileUrl(patchId, languageId);
            }
            else{
            	path = pdHelper.getPatchFileUrl(patchId, languageId);
            }
            isPatchAvailable = DownloadHelper.checkFileAvailable(patchId.toString(),languageId.toString(),storeDir, path);
            isDownloaded = false;
      		// Cleared so that each pair's audit row carries only its own text.
      		remarks.delete(0,remarks.length());
         	if(isPatchAvailable){
         		remarks.append("Patch already available in the server store.");
         		updatePatchStoreAuditInfoRow(taskId, patchId, languageId, "Available", remarks.toString());
         		String fileName = null;
         		if(path.startsWith("Available")){
         			fileName = path.substring(path.lastIndexOf(':')+1);
         			fileName = fileName.trim();
         		}
         		else{
         			fileName = path.substring(path.lastIndexOf('/')+1);
         		}
         		fileName = patchId+"-"+fileName;
                String webPathUrl = webUrl+"?f="+fileName+"$"+languageId ;
                String storeFilePath = DownloadHelper.getStoreDirForLanguage(storeDir, languageId.toString())+File.separator+fileName;
                try{
                	// A failed location write is only printed; the pair still counts as available.
                	storePathToDB(patchId, languageId, webPathUrl, storeFilePath,"AVAILABLE");
                }
                catch(Exception ex){
                	ex.printStackTrace();
                }
         	}
         	else{
         		try{
         			// downloadFile reports its result through the isDownloaded, webPathUrl and
         			// storeFilePath properties that are read below.
         			Properties prop = DownloadHelper.downloadFile(patchId.toString(), languageId.toString(), storeDir, webUrl,path);
                	
                    // the agent patch also needs the pre agent file in the store
                    String testPatchId = patchId.toString();
                    String agentPatchId = PMUtil.getPQAgentPatchID().toString();
                    
                    // The pre-agent result is not checked. However, an exception from that
                    // download jumps to the catch before isDownloaded is read, so the agent patch
                    // is then recorded as failed.
                    if(testPatchId.equals(agentPatchId))  {
                    	Properties preAgentProps = PMUtil.getPreAgentDetails();
                    	String paPatchId = preAgentProps.getProperty("preagentpatchid");
                    	String paPatchName = preAgentProps.getProperty("preagentpatchname");
                    	String paURL = preAgentProps.getProperty("preagenturl");
                    	String agentVersion = preAgentProps.getProperty("agentversion");

                    	logger.log(Level.INFO, " Pre Agent Properties : "+preAgentProps);
                    	                    	
                    	DownloadHelper.downloadFile(paPatchId, languageId.toString(), storeDir, webUrl, paURL);
                    }
                    
                    //Pre agent download code ends here.
                   
                	isDownloaded = Boolean.valueOf(prop.get("isDownloaded").toString()).booleanValue();
                	if(isDownloaded) {					
						String webPathUrl = prop.getProperty("webPathUrl");
						String storeFilePath = prop.getProperty("storeFilePath");
						storePathToDB(patchId, languageId, webPathUrl, storeFilePath,"AVAILABLE");
					
					}
         		}catch(Exception ex){
         			 ex.printStackTrace();
         			// The exception message goes into the audit remarks, and timeouts or
         			// unreachable hosts also get a hint about the proxy setting.
         			remarks.append("The download of the patch failed. "+ex.getMessage());
         			if(ex.getMessage()!=null && (ex.getMessage().startsWith("Connection timed out") || ex.getMessage().startsWith("No route to host"))) remarks.append("  Please ensure that the proxy server setting has been specified properly.");
         			
         		}
     			// Also reached after a caught exception. isDownloaded is already true only when
     			// the exception came from storePathToDB, in which case the success text is
     			// appended after the failure text.
     			if(isDownloaded) {
     				remarks.append("Patch successfully downloaded and saved in the server.");
         			updatePatchStoreAuditInfoRow(taskId, patchId, languageId, "Success", remarks.toString());
         		}
     			else{
     				updatePatchStoreAuditInfoRow(taskId, patchId, languageId, "Failed", remarks.toString());
     				try{
     					// Overwrites any earlier location for this patch and language with NA
     					// paths and the status DLOAD_FAILED.
     					storePathToDB(patchId, languageId, "NA", "NA", "DLOAD_FAILED");
         			}
         			catch(Exception ex){
         				ex.printStackTrace();
         			}
     					
     			}
   			}
		}
		return isPatchAvailable || isDownloaded;
	}
	
	/**
	 * Returns PATH from the first PMPatchLocation row that matches the patch, the language and
	 * TYPE 0. It returns null when no row matches or the query throws; a blank PATH is returned as
	 * it is.
	 */
	private String getPatchFileUrl(Long patchId, Integer languageId) {
		
		String path = null;
		try{

            Persistence perAPI = PMUtil.getPersistenceAPI();

            Criteria crt1 = new Criteria(new Column("PMPatchLocation", "PATCHID"), patchId, 0);
            Criteria crt2 = new Criteria(new Column("PMPatchLocation", "LANGUAGEID"), languageId, 0);
            Criteria crt3 = new Criteria(new Column("PMPatchLocation", "TYPE"), new Integer(0), 0);
            Criteria crt = crt1.and(crt2).and(crt3);
	
            DataObject dobj = perAPI.get("PMPatchLocation",crt);
            if(!dobj.isEmpty()){
            	Row row = dobj.getFirstRow("PMPatchLocation");
            	path = (String)row.get("PATH");
            }
			
			logger.log(Level.INFO, "The Url for the Patch : "+path);
		}

		catch(Exception ex){
			logger.log(Level.INFO, "Error : ",ex);
			return null;
		}
		
		return path;
	}
	
	/**
	 * Same lookup for TYPE 1, except that a missing row, a null or blank PATH and any exception
	 * all yield null, which is what triggers the caller's TYPE 0 fallback.
	 */
	public static String getAlternatePatchFileUrl(Long patchId, Integer languageId) {
		
		String path = null;
		try{

            Persistence perAPI = PMUtil.getPersistenceAPI();

            Criteria crt1 = new Criteria(new Column("PMPatchLocation", "PATCHID"), patchId, 0);
            Criteria crt2 = new Criteria(new Column("PMPatchLocation", "LANGUAGEID"), languageId, 0);
            Criteria crt3 = new Criteria(new Column("PMPatchLocation", "TYPE"), new Integer(1), 0);
            Criteria crt = crt1.and(crt2).and(crt3);
	
            DataObject dobj = perAPI.get("PMPatchLocation",crt);
            if(dobj.isEmpty()){
            	return null;
            }
            else{
            	Row row = dobj.getFirstRow("PMPatchLocation");
            	path = (String)row.get("PATH");
            }
            
            if(path!=null && !(path.trim().equals("")) ){
            	return path;
            }
            else{
            	return null;
            }
			
		}

		catch(Exception ex){
			logger.log(Level.INFO, "Error : ",ex);

		}
		
		return null;
	}

	/**
	 * Keeps one PatchStoreLocation row per patch and language. It inserts the row when none
	 * exists; otherwise it overwrites WEBPATH, STOREPATH and STATUS on the first match. Any
	 * failure is printed and rethrown as a DataAccessException that carries only the message.
	 */
	public static void storePathToDB(Long patchId, Integer languageId, String webPathUrl, String storeFilePath, String status) throws DataAccessException{

    	try{
    		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            SelectQuery selectQuery = new SelectQueryImpl(new Table("PatchStoreLocation"));

            Column col1 = new Column("PatchStoreLocation", "*");
            selectQuery.addSelectColumn(col1);

            Criteria crt1 = new Criteria(new Column("PatchStoreLocation", "PATCHID"), patchId, 0);
            Criteria crt2 = new Criteria(new Column("PatchStoreLocation", "LANGUAGEID"), languageId, 0);
            Criteria crt = crt1.and(crt2);
            selectQuery.setCriteria(crt);

            DataObject dobj = persistenceAPI.get(selectQuery);
            
            if(dobj.isEmpty()){
            	Row newRow = new Row("PatchStoreLocation");
            	newRow.set("PATCHID",patchId);
            	newRow.set("LANGUAGEID",languageId);
            	newRow.set("WEBPATH",webPathUrl);
            	newRow.set("STOREPATH",storeFilePath);
            	newRow.set("STATUS",status);
            	DataObject newDO = persistenceAPI.constructDataObject();
            	newDO.addRow(newRow);
            	persistenceAPI.add(newDO);
            }
            else{
            	Row existRow = dobj.getFirstRow("PatchStoreLocation");
            	existRow.set("WEBPATH",webPathUrl);
            	existRow.set("STOREPATH",storeFilePath);
            	existRow.set("STATUS",status);
            	dobj.updateRow(existRow);
            	persistenceAPI.update(dobj);
            }
        }
    	
    	catch(Exception ex){
    		ex.printStackTrace();
        	throw new com.adventnet.persistence.DataAccessException(ex.getMessage());
        }
	}
	
	/**
	 * Upserts the audit row keyed by task, patch and language, using the key row itself as the
	 * lookup argument. A rerun of the same task overwrites STATUS and REMARKS instead of adding a
	 * row. Errors are logged and not rethrown, so the download loop carries on.
	 */
	public static void updatePatchStoreAuditInfoRow(Long taskId, Long patchId, Integer languageId, String status, String remarks){
		try{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Row row =new Row("PatchStoreAuditInfo");
			row.set("TASKID",taskId);
			row.set("PATCHID",patchId);
			row.set("LANGUAGEID",languageId);
			DataObject updateDO = perAPI.get("PatchStoreAuditInfo",row);
			if(updateDO.isEmpty()){
				row.set("STATUS",status);
				row.set("REMARKS",remarks);
				DataObject newDO = perAPI.constructDataObject();
				newDO.addRow(row);
				perAPI.add(newDO);
			}
			else{
				Row updateRow = updateDO.getFirstRow("PatchStoreAuditInfo");
				updateRow.set("STATUS",status);
				updateRow.set("REMARKS",remarks);
				updateDO.updateRow(updateRow);
				perAPI.update(updateDO);
			}
		}
		catch(Exception ex){
			logger.log(Level.INFO, "Error in updating PatchStoreAuditInfo",ex);
		}
	}
}
