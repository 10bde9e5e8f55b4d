/*
 * Fetches package files located through the LinuxExtPackage table into a local store directory. It
 * records each package's web path, store path and status in PackageStoreLocation. Both public
 * entry points read the patch store configuration and pass a list of ids to
 * startDownloadOfPackages. For each id, that method looks up the file location, asks
 * DownloadHelper whether the file is already stored, downloads it if not, and writes an AVAILABLE
 * or DLOAD_FAILED row through storePathToDB.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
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

/**
 * Helper to download the package files into the patch store
 */
public class PackageDownloadHelper {
    
    private static Logger logger = Logger.getLogger(PatchDownloadHelper.class.getName());
    //location for storing the patches
    private String storeDir = null;
    private String webUrl = null;
    
    
    /**
     * Creates a new instance of PackageDownloadHelper
     */
    public PackageDownloadHelper(String storeDir,String webUrl) {
        // Creates the store directory, with any missing parents, when it does not exist yet.
        this.storeDir = storeDir;
        File file = new File(storeDir);
        if(!file.exists()) {
            file.mkdirs();
        }
        this.webUrl = webUrl;
    }
    
    /**
     * Call to download the package available in Patch Manager DB
     */
    public static Properties externalDownloadOfPackage(Long packageId, Long taskId) {
        // A null id returns null; otherwise the result holds a Boolean under status and the
        // failure text, possibly empty, under remarks.
        if(packageId == null) return null;
        ArrayList packageIdList = new ArrayList();
        packageIdList.add(packageId);
        Properties storeConfProp = PMUtil.getPatchStoreConfiguration();
        StringBuffer remarks = new StringBuffer();
        boolean status = startDownloadOfPackages(packageIdList, storeConfProp, taskId, remarks);
        Properties prop = new Properties();
        prop.put("status", new Boolean(status));
        prop.put("remarks", remarks.toString());
        return prop;
    }
    

    /**
     * Multiple download at a time.
     */
    public static boolean externalDownloadOfPackage(ArrayList packageIds, Long taskId) {
        // A null or empty list returns false without touching the DB; failure text is collected
        // but not returned.
        if(packageIds == null || packageIds.size() < 1) return false;
        Properties storeConfProp = PMUtil.getPatchStoreConfiguration();
        StringBuffer remarks = new StringBuffer();
        return startDownloadOfPackages(packageIds, storeConfProp, taskId, remarks);
    }
    
    
    /**
     * Downloads the given packages into the store directory unless already available,
     * and records their store location in the DB.
     */
    private static boolean startDownloadOfPackages(ArrayList packageIds, Properties storeConfProp, Long taskId, StringBuffer remarks) {
        // STOREDIR must be present in the configuration, since toString is called on the looked-up
        // value.
        String storeDir = (storeConfProp.getProperty("STOREDIR")).toString();
        String webUrl = "/store";
        PackageDownloadHelper pdHelper = new PackageDownloadHelper(storeDir, webUrl);
        boolean isPackageAvailable = false;
        boolean isDownloaded = false;
        // The same language id 1 is passed for every package.
        Integer languageId = new Integer(1);
        for(int i=0; i<packageIds.size(); i++) {
            Long packageId = (Long) packageIds.get(i);
            String path = pdHelper.getPackageFileUrl(packageId);
            isPackageAvailable = DownloadHelper.checkFileAvailable(packageId.toString(), languageId.toString(),storeDir,path);
            isDownloaded = false;
            // Cleared on each pass, so remarks ends up holding only the last package's failure
            // text, or nothing if that package succeeded.
            remarks.delete(0,remarks.length());
            if(isPackageAvailable) {
                // The stored name is the id, a hyphen and the last path segment: id 42 with
                // location dir/foo-1.0.rpm gives 42-foo-1.0.rpm and web path
                // /store/42-foo-1.0.rpm. A failed DB write is only printed, and the package still
                // counts as available.
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                fileName = packageId + "-" + fileName;
                String webPathUrl = webUrl + "/" + fileName;
                String storeFilePath =  storeDir + File.separator + fileName ;
                try {
                    storePathToDB(packageId, webPathUrl, storeFilePath, "AVAILABLE");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {
                try {                   
                    // DownloadHelper reports through the isDownloaded, webPathUrl and
                    // storeFilePath properties; the paths are recorded only when isDownloaded is
                    // true.
                    Properties prop = DownloadHelper.downloadFile(packageId.toString(), languageId.toString(), storeDir, webUrl, path);
                    isDownloaded = Boolean.valueOf(prop.get("isDownloaded").toString()).booleanValue();
                    if(isDownloaded) {
                        String webPathUrl = prop.getProperty("webPathUrl");
                        String storeFilePath = prop.getProperty("storeFilePath");
                        storePathToDB(packageId, webPathUrl, storeFilePath, "AVAILABLE");
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    remarks.append("The download of the package failed. "+ex.getMessage());
                }
                // A failure, whether thrown or reported, marks the package DLOAD_FAILED with NA
                // paths, replacing any earlier paths stored for that id.
                if(!isDownloaded) {
                    try {
                        storePathToDB(packageId, "NA", "NA", "DLOAD_FAILED");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Reflects only the last id processed, because both flags are reassigned on every pass.
        return (isPackageAvailable||isDownloaded);
    }
    
    /**
     * Returns the package file URL from the DB.
     */
    private String getPackageFileUrl(Long packageId) {
        // Returns LOCATION from the first LinuxExtPackage row for the id; any exception is printed
        // and null is returned.
        Criteria crt = new Criteria(new Column("LinuxExtPackage", "PACKAGEID"), packageId, QueryConstants.EQUAL);
        Persistence perAPI = PMUtil.getPersistenceAPI();
        try {
            DataObject dobj = perAPI.get("LinuxExtPackage", crt);
            Row row = dobj.getFirstRow("LinuxExtPackage");
            String path = row.get("LOCATION").toString();
            logger.log(Level.INFO, "The Url for the Patch : "+path);
            return path;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Stores the package store location to the DB
     */
    public static void storePathToDB(Long packageId, String webPathUrl, String storeFilePath, String status) throws DataAccessException {
        // Keeps one PackageStoreLocation row per package id: it inserts a row when none matches,
        // and otherwise overwrites the paths and status of the first match. Any failure is printed
        // and rethrown as DataAccessException carrying only the message.
        try {
            Persistence persistenceAPI        =  PMUtil.getPersistenceAPI();
            SelectQuery selectQuery = new SelectQueryImpl (new Table("PackageStoreLocation"));
            Column col1 = new Column ("PackageStoreLocation", "*");
            selectQuery.addSelectColumn (col1);	
            Criteria crt = new Criteria(new Column("PackageStoreLocation", "PACKAGEID"), packageId, QueryConstants.EQUAL);
            selectQuery.setCriteria(crt);
            DataObject dobj = persistenceAPI.get(selectQuery);
            if(dobj.isEmpty()) {
                Row newRow = new Row("PackageStoreLocation");
                newRow.set("PACKAGEID", packageId);
                newRow.set("WEBPATH", webPathUrl);
                newRow.set("STOREPATH", storeFilePath);
                newRow.set("STATUS", status);
                DataObject newDO = persistenceAPI.constructDataObject();
                newDO.addRow(newRow);
                persistenceAPI.add(newDO);
            }
            else {
                Row existRow = dobj.getFirstRow("PackageStoreLocation");
                existRow.set("WEBPATH", webPathUrl);
                existRow.set("STOREPATH", storeFilePath);
                existRow.set("STATUS", status);
                dobj.updateRow(existRow);
                persistenceAPI.update(dobj);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new DataAccessException(ex.getMessage());
        }
    }
}
