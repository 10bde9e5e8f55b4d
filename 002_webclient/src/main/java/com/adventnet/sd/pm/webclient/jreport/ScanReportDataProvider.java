/*
 * Turns two patch scans into JasperReports rows. A report name and a status choose one comparison:
 * scan timing, count statistics, or lists of patches and service packs found in one or both scans.
 * JasperReports then walks the result table through next() and getFieldValue(). The static factory
 * stores both scan IDs in shared static fields and packs name, status and OS type into Properties
 * before constructing, so the constructor's queries read those fields. Queries use the persistence
 * SelectQuery, Join and Criteria classes, some run through a custom view manager and one through
 * plain JDBC, and failures are logged and turned into null, zero or empty results.
 */
package com.adventnet.sd.pm.webclient.jreport;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;
import com.adventnet.sd.pm.webclient.system.action.ScanResultByGroupAction;
import com.adventnet.webclient.components.table.di.DefaultTableModel;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Acts as its own JRDataSource: the cursor index and tableModel hold the iteration state that
 * next() and getFieldValue() share.
 */
public class ScanReportDataProvider implements JRDataSource {

    private Object[][] data;
    private static Logger logger = Logger.getLogger(ScanReportDataProvider.class.getName());
    /**
     * Written by the synchronized factory just before each construction and read by the
     * constructor; being static, every instance sees the last values written.
     */
    private static String scanID1 = "";
    private static String scanID2 = "";
    /**
     * Starts true and becomes false only when the constructor's query work throws;
     * isDataAvailable() reports it.
     */
    private boolean data_available = true;
    /**
     * Result rows that next() and getFieldValue() walk; set by the constructor and left null when
     * reportName is null.
     */
    private TableNavigatorModel tableModel = null;
    /**
     * Report name, status and OS type copied from the Properties; the constructor chooses its
     * query from the first two.
     */
    String reportName = null;
    String status = null;
    String osType = null;
    
    /**
     * Kept so getFieldValue() can serve a title and, for the summary reports, the count fields
     * straight from the Properties.
     */
    private java.util.Properties prop;

    /**
     * Reads report name, status and OS type, then picks a query builder and runs it at once.
     * Report-name checks come first, then status checks; each is a plain if, so a later match
     * would replace an earlier model, and status is compared even after a report-name match.
     */
    public ScanReportDataProvider(java.util.Properties prop) {

        this.prop = prop;
        reportName = prop.getProperty("reportName");
        status = prop.getProperty("status");
        osType = prop.getProperty("osType");
 
        // Without a report name nothing is queried; data_available stays true and tableModel stays
        // null.
        if (reportName == null){
            return;
        }
        try {
            if (reportName.equals("DifferenceSummary")) {
                tableModel = (TableNavigatorModel) getScanDiffSummary(scanID1, scanID2);
            }
            if (reportName.equals("DifferenceStatistics")) {
                tableModel = (TableNavigatorModel) getScanDiffStatistics(scanID1, scanID2, osType);
            }
            
            // The trailing argument is the patch type: 1 for every status whose name mentions
            // Non-Security, 0 otherwise. Statuses starting with Scan1 use getNewPatchesInScan1;
            // those starting with Both, and the unprefixed Non-Security ones, use
            // getPatchesFoundInBothScans.
            if(status.equals("Scan1MissingPatches")) {
            	tableModel = (TableNavigatorModel)getNewPatchesInScan1(scanID1, scanID2, "Missing", osType, 0);
            }

            if(status.equals("Scan1AvailablePatches")) {
            	tableModel = (TableNavigatorModel)getNewPatchesInScan1(scanID1, scanID2, "Available", osType, 0);
            }

            if(status.equals("BothMissingPatches")) {
            	tableModel = (TableNavigatorModel)getPatchesFoundInBothScans(scanID1, scanID2, "Missing", osType, 0);
            }
            
            if(status.equals("Scan1MissingNon-SecurityPatches")) {
            	tableModel = (TableNavigatorModel)getNewPatchesInScan1(scanID1, scanID2, "Missing", osType, 1);
            }

            if(status.equals("Scan1AvailableNon-SecurityPatches")) {
            	tableModel = (TableNavigatorModel)getNewPatchesInScan1(scanID1, scanID2, "Available", osType, 1);
            }

            if(status.equals("BothMissingNon-SecurityPatches")) {
            	tableModel = (TableNavigatorModel)getPatchesFoundInBothScans(scanID1, scanID2, "Missing", osType, 1);
            }
            
            if(status.equals("MissingNon-SecurityPatches")) {
            	tableModel = (TableNavigatorModel)getPatchesFoundInBothScans(scanID1, scanID2, "Missing", osType, 1);
            }

            if(status.equals("AvailableNon-SecurityPatches")) {
            	tableModel = (TableNavigatorModel)getPatchesFoundInBothScans(scanID1, scanID2, "Available", osType, 1);
            }

            // Service-pack statuses: InstalledOnBothSP passes status Installed to the both-scans
            // builder, Scan1MissingSP uses the latest-service-pack comparison, and
            // Scan1AvailableSP compares installed service packs between the scans.
            if(status.equals("InstalledOnBothSP")) {
            	tableModel = (TableNavigatorModel)getServicePacksFoundInBothScans(scanID1, scanID2, "Installed");
            }

            if(status.equals("Scan1MissingSP")) {
            	tableModel = (TableNavigatorModel)getLatestSPsFoundNewlyInScan1(scanID1, scanID2);
            }

            if(status.equals("Scan1AvailableSP")) {
            	tableModel = (TableNavigatorModel)getSPsNewlyInstalledInScan1(scanID1, scanID2);
            }

            // Setting the page length to the total record count puts every row on one page, so the
            // row count next() checks covers the whole result. If no branch assigned a model, this
            // line throws and the catch below marks the data unavailable.
            tableModel.setPageLength(tableModel.getTotalRecordsCount());
            logger.log(Level.INFO, "TTTable::::::MMModel " + (tableModel.getTotalRecordsCount()));
        } catch (Exception e) {
            // Any failure, including a missing model, leaves data_available false, which
            // isDataAvailable() then reports.
            data_available = false;
            logger.log(Level.INFO, "Exception : ",e);
        }

    }

    /**
     * Builds a per-product comparison table for two scans: each row holds a product or Linux group
     * name, a service-pack short name, the count for each scan and their difference, scan 1 minus
     * scan 2 (counts 7 and 3 give 4). Status SP counts installed service packs; any other status
     * counts patches with that status. Exceptions are logged and the rows gathered before the
     * failure are still returned.
     */
    public TableModel getTableModel(String scanID1, String scanID2, String status) {
        logger.log(Level.INFO, "EEEEEEE -  id1 " + scanID1 + " id2 " + scanID2 + " status " + status);

        // Device identity and OS details come from scan 1 only; scan 2 is counted against scan 1's
        // product list.
        Integer deviceId = PMUtil.getDeviceIDForScanID(new Long(scanID1));
        java.util.Properties deviceInfoProp = null;
        deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
        // OSNAME and OSSERVICEPACK feed the OS row, and TYPE picks the Windows or Linux path
        // throughout.
        String osName = deviceInfoProp.getProperty("OSNAME");
        String spName = deviceInfoProp.getProperty("OSSERVICEPACK");
        String osType = deviceInfoProp.getProperty("TYPE");
        Integer Count1 = null;
        Integer Count2 = null;
        Integer diffCount = null;
        Long spCount1 = null;
        Long spCount2 = null;
        Long diffSPCount = null;

        Vector vecValue = new Vector();
        Vector listColName = new Vector();

        String productName = null;
        String spShortName = null;

        Vector vecRowObj;
        Vector spRowObj = new Vector();

        try {
            TableModel productList = null;
            // The product list source depends on OS type; for any other type it stays null, no OS
            // row is added and the table comes out empty.
            if (osType.equals("Windows")) {
                productList = ScanResultByGroupAction.getProductList(deviceId);
            } else if (osType.equals("Linux")) {
                productList = ScanResultByGroupAction.getLinuxAppGroupTableModel(deviceId);
            }

            // Product and service-pack IDs for the OS row are looked up from the OS and
            // service-pack names.
            Integer osProductId = PMUtil.getProductId(osName);
            Integer osServicePackId = PMUtil.getServicePackId(spName);

            // Column names must match the report's field names, since getFieldValue() finds a
            // field by case-insensitive column name.
            listColName.add("NAME");
            listColName.add("SPSHORTNAME");
            listColName.add("SCANID1");
            listColName.add("SCANID2");
            listColName.add("Difference");

            //First Adding OS Details to display
            if (osType.equals("Windows")) {
                // On Windows the operating system itself is the first row, labelled with its
                // service-pack short name plus (OS) and counted with the OS product and
                // service-pack IDs.
                productName = osName;
                spShortName = PMUtil.getSPShortName(osServicePackId) + " (OS)";
                Integer productId = osProductId;
                Integer servicePackId = osServicePackId;
                vecRowObj = null;

                // For SP, getServicePackCount() counts installed service-pack rows for the OS
                // product in each scan.
                if (status.equals("SP")) {
                    spCount1 = this.getServicePackCount(scanID1, productId, servicePackId, null, null);
                    spCount2 = this.getServicePackCount(scanID2, productId, servicePackId, null, null);
                    diffSPCount = new Long(spCount1.longValue() - spCount2.longValue());

                    vecRowObj = new Vector();
                    vecRowObj.add(productName);
                    vecRowObj.add(spShortName);
                    vecRowObj.add(spCount1.toString());
                    vecRowObj.add(spCount2.toString());
                    vecRowObj.add(diffSPCount.toString());
                    vecValue.add(vecRowObj);

                } else {
                    // The null group name here keeps the count on the product and service-pack
                    // path.
                    Count1 = this.getPatchCount(scanID1, status, productId, servicePackId, null);
                    Count2 = this.getPatchCount(scanID2, status, productId, servicePackId, null);
                    diffCount = new Integer(Count1.intValue() - Count2.intValue());

                    vecRowObj = new Vector();
                    vecRowObj.add(productName);
                    vecRowObj.add(spShortName);
                    vecRowObj.add(Count1.toString());
                    vecRowObj.add(Count2.toString());
                    vecRowObj.add(diffCount.toString());
                    vecValue.add(vecRowObj);

                }
            } //To display OSDetails finished

            int prodRowcount = 0;
            if (productList != null) {
                prodRowcount = productList.getRowCount();
            }

            // Each product list row becomes one table row; a null list gives none.
            for (int i = 0; i < prodRowcount; i++) {
                productName = null;
                String linuxGroupName = null;
                spShortName = null;
                Integer productId = null;
                Integer servicePackId = null;

                if (osType.equals("Windows")) {
                    // Windows product list rows carry name, product ID and service-pack ID in
                    // columns 0, 1 and 2.
                    productName = (String) productList.getValueAt(i, 0);
                    productId = (Integer) productList.getValueAt(i, 1);
                    servicePackId = (Integer) productList.getValueAt(i, 2);
                    spShortName = PMUtil.getSPShortName(servicePackId);
                } else if (osType.equals("Linux")) {
                    // Linux rows carry only a group name; a null group is shown as Others, which
                    // getPatchCount() turns back into a null GROUPNAME condition.
                    linuxGroupName = (String) productList.getValueAt(i, 0);
                    if (linuxGroupName == null) {
                        linuxGroupName = "Others";
                    }
                    productName = linuxGroupName;
                }

                // Product and service-pack IDs stay null on Linux, so getPatchCount() takes its
                // Linux group branch instead of the product branch.
                if (!status.equals("SP")) {
                    Count1 = this.getPatchCount(scanID1, status, productId, servicePackId, linuxGroupName);
                    Count2 = this.getPatchCount(scanID2, status, productId, servicePackId, linuxGroupName);
                    diffCount = new Integer(Count1.intValue() - Count2.intValue());

                    Vector rowObj = new Vector();
                    rowObj.add(productName);
                    rowObj.add(spShortName);
                    rowObj.add(Count1.toString());
                    rowObj.add(Count2.toString());
                    rowObj.add(diffCount.toString());
                    vecValue.add(rowObj);

                } else {
                    // On Linux productId is null here; the JDBC count then binds SQL NULL, which
                    // matches no row, giving 0 for both scans.
                    spCount1 = this.getServicePackCount(scanID1, productId, servicePackId, null, null);
                    spCount2 = this.getServicePackCount(scanID2, productId, servicePackId, null, null);
                    diffSPCount = new Long(spCount1.longValue() - spCount2.longValue());

                    spRowObj = new Vector();
                    spRowObj.add(productName);
                    spRowObj.add(spShortName);
                    spRowObj.add(spCount1.toString());
                    spRowObj.add(spCount2.toString());
                    spRowObj.add(diffSPCount.toString());
                    vecValue.add(spRowObj);
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception : ",e);
        }

        // The navigator model wraps the row vectors with the five column names and is returned
        // even when empty.
        DefaultTableNavigatorModel tabModel = new DefaultTableNavigatorModel(vecValue, listColName);
        return tabModel;
    }
    /**
     * Row cursor for the JRDataSource methods; -1 means before the first row, and next() advances
     * it before the bounds check.
     */
    private int index = -1;

    /**
     * Base for the graph image URL in getReportParams(); stays null until setURLBase() is called.
     */
    private String urlbase = null;

    public void setURLBase(String url) {
        this.urlbase = url;
    }

    public boolean isDataAvailable() {
        return this.data_available;
    }

    /**
     * Export formats offered for these reports.
     */
    public String[] getReportFormats() {
        String formats[] = {"pdf", "xls", "html"};
        return formats;
    }

    public String getDesignFileName() {
        return reportName;
    }

    /**
     * Returns a single groupimg parameter pointing at the SystemCount graph path under urlbase
     * with width 223 and height 156. If urlbase was never set the text starts with null, the URL
     * constructor throws for lack of a protocol, and an empty table is returned.
     */
    public Map getReportParams() {
        Hashtable ht = new Hashtable();
        URL url = null;
        try {
            url = new URL(urlbase + "/graph?name=SystemCount&width=223&height=156");
            if (url != null) {
                ht.put("groupimg", url);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception : ",ex);
        }
        return ht;
    }

    /**
     * The provider is its own data source, so the filler uses this instance's cursor and table.
     */
    public JRDataSource getJRDataSource() {
        return this;
    }

    /**
     * Advances first, then checks: with a 3-row model calls return true for index 0, 1 and 2 and
     * false on the fourth call. The index is only ever increased.
     */
    public boolean next() throws JRException {
        index++;
        return (index < tableModel.getRowCount());
    }

    /**
     * Reads the cell for the field in the current row first, then applies overrides: title comes
     * from the Properties when set, LastScanned shows Not Scanned for a null value, and the two
     * summary reports take their count fields from the Properties and return other values, except
     * NAME, as strings. All other reports return the raw cell, or null when no column matches.
     */
    public Object getFieldValue(JRField jRField) throws JRException {
        String fieldname = jRField.getName();
        Object value = this.getFieldValue(tableModel, fieldname, index);
        if (fieldname.equals("title")&&prop.getProperty("title")!=null) return prop.getProperty("title");
        if ("LastScanned".equals(fieldname)) {
            return (value == null ? "Not Scanned" : (value.toString()));
        }

        if (reportName.equals("ProductSummary") || reportName.equals("GroupSummary")) {
            if ("NAME".equals(fieldname)) {
                return value;
            }
            if ("PatchesAvailableCount".equals(fieldname) || "PatchesMissingCount".equals(fieldname)
                    || "ObseletePatchesCount".equals(fieldname) || "InformationalPatchesCount".equals(fieldname)
                    || "AllServicePackCount".equals(fieldname)) {
                return prop.getProperty(fieldname);
            }
            return (value == null ? null : (value.toString()));
        } else {
            return value;
        }
    }

    /**
     * Maps a download status code to its display word; null or any unrecognised code becomes
     * Missing, since each test calls equals on the constant.
     */
    private String getDownloadStatusString(Object downloadStatus) {
        if ("AVAILABLE".equals(downloadStatus)) {
            return "Available";
        } else if ("DLOAD_FAILED".equals(downloadStatus)) {
            return "Failed";
        } else if ("DLOAD_RUNNING".equals(downloadStatus)) {
            return "Running";
        } else {
            return "Missing";
        }
    }

    /**
     * Treats the value as epoch milliseconds and returns the Date.toString() text in the default
     * time zone; a value that is not a Long fails the cast with ClassCastException.
     */
    private String convertTimeFormat(Object value) {
        Long time = (Long) value;
        WebUtil.sdf.format(time);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        java.util.Date date = cal.getTime();
        return date.toString();
    }

    /**
     * Scans columns in order and returns the cell of the first whose name equals the field name
     * ignoring case, so field scanid1 reads column SCANID1; null when none match.
     */
    private Object getFieldValue(TableNavigatorModel tm, String fieldname, int idx) {
        String colname = null;
        for (int i = 0; i < tm.getColumnCount(); i++) {
            colname = tm.getColumnName(i);
            if (colname.equalsIgnoreCase(fieldname)){
                return (tm.getValueAt(idx, i));
            }
        }
        return null;
    }

    /**
     * Overload with no OS type, which the five-argument form turns into Windows.
     */
    public static ScanReportDataProvider getReportDataProvider(String subreportname, String status, String scanId1, String scanId2) {
        return getReportDataProvider(subreportname, status, scanId1, scanId2, null);
    }

    /**
     * Synchronized so that writing the two static scan IDs and constructing the provider that
     * reads them happen as one step per caller. Returns null for a null or empty report name;
     * otherwise packs name, status and OS type into Properties and constructs, which runs the
     * queries immediately.
     */
    public static synchronized ScanReportDataProvider getReportDataProvider(String subreportname, String status, String scanId1, String scanId2, String osType) {
        scanID1 = scanId1;
        scanID2 = scanId2;

        String subreport_key = "";

        if (subreportname == null || subreportname.equals("")) {
            return null;
        }
          
        java.util.Properties prop = new java.util.Properties();
        prop.setProperty("reportName", subreportname);
        prop.setProperty("status", status);
        logger.info("Os Type is: "+osType);
        // A null OS type, or one that is the same object as the empty literal, falls back to
        // Windows.
        if(osType == null || osType == ""){
            prop.setProperty("osType", "Windows");
        }else{
            prop.setProperty("osType", osType);
        }
        
        ScanReportDataProvider vul = new ScanReportDataProvider(prop);
        return vul;
    }

    /**
     * Builds the count statistics table with columns STATUS, SCANID1, SCANID2 and Difference, each
     * difference being scan 1 minus scan 2. Stored per-scan totals from PMScanVulDetails supply
     * most rows; for OS types other than Linux the patch rows are recounted by patch type unless
     * neither scan is a default scan. Returns null when any step throws, for example when a scan
     * has no PMScanVulDetails row and its counts stay null.
     */
    private TableModel getScanDiffStatistics(String scanID1, String scanID2, String osType) {

        try {

            Integer totalCount1 = null;
            Integer totalCount2 = null;

            Integer servicePackCount1 = null;
            Integer servicePackCount2 = null;

            Integer missingPatchCount1 = null;
            Integer missingPatchCount2 = null;

            Integer availablePatchCount1 = null;
            Integer availablePatchCount2 = null;

            Integer informationalCount1 = null;
            Integer informationalCount2 = null;

            Integer obsoleteCount1 = null;
            Integer obsoleteCount2 = null;

            Integer spInstalledCount1 = null;
            Integer spInstalledCount2 = null;

            Integer totalPatchCount1 = null;
            Integer totalPatchCount2 = null;

            /* Fetching the values for scan - 1 */
            Column col = new Column("PMScanVulDetails", "PMSCANID");
            // Comparator code 0 with the scan ID; if several rows match, the loop keeps the values
            // of the last one.
            Criteria crt1 = new Criteria(col, new Long(scanID1), 0);
            DataObject dObj1 = PMUtil.getPersistenceAPI().get("PMScanVulDetails", crt1);
            Iterator itr1 = dObj1.getRows("PMScanVulDetails");
            Row r;
            while (itr1.hasNext()) {
                r = (Row) itr1.next();
                totalCount1 = (Integer) r.get("TOTALCOUNT");
                servicePackCount1 = (Integer) r.get("SERVICEPACKC");
                spInstalledCount1 = (Integer) r.get("INSTALLEDSERVICEPACKC");
                missingPatchCount1 = (Integer) r.get("MISSINGPATCHC");
                availablePatchCount1 = (Integer) r.get("AVAILABLEPATCHC");
                informationalCount1 = (Integer) r.get("INFORMATIONALITEMC");
                obsoleteCount1 = (Integer) r.get("OBSOLETEPATCHC");
            }
            // The patch total is everything gathered minus both service-pack counts, e.g. 50 - (4
            // + 6) = 40.
            totalPatchCount1 = new Integer(totalCount1.intValue() - (servicePackCount1.intValue() + spInstalledCount1.intValue()));

            /* Fetching the values for scan - 2 */
            Criteria crt2 = new Criteria(col, new Long(scanID2), 0);
            DataObject dObj2 = PMUtil.getPersistenceAPI().get("PMScanVulDetails", crt2);
            Iterator itr2 = dObj2.getRows("PMScanVulDetails");
            Row r1;
            while (itr2.hasNext()) {
                r1 = (Row) itr2.next();
                totalCount2 = (Integer) r1.get("TOTALCOUNT");
                servicePackCount2 = (Integer) r1.get("SERVICEPACKC");
                spInstalledCount2 = (Integer) r1.get("INSTALLEDSERVICEPACKC");
                missingPatchCount2 = (Integer) r1.get("MISSINGPATCHC");
                availablePatchCount2 = (Integer) r1.get("AVAILABLEPATCHC");
                informationalCount2 = (Integer) r1.get("INFORMATIONALITEMC");
                obsoleteCount2 = (Integer) r1.get("OBSOLETEPATCHC");
            }
            totalPatchCount2 = new Integer(totalCount2.intValue() - (servicePackCount2.intValue() + spInstalledCount2.intValue()));

            /* Now compute the differences of each entity between Scan1 and Scan2 */
            Integer totalCountDiff = new Integer(totalCount1.intValue() - totalCount2.intValue());
            Integer servicePackDiff = new Integer(servicePackCount1.intValue() - servicePackCount2.intValue());
            Integer spInstalledDiff = new Integer(spInstalledCount1.intValue() - spInstalledCount2.intValue());
            Integer missingPatchDiff = new Integer(missingPatchCount1.intValue() - missingPatchCount2.intValue());
            Integer availablePatchDiff = new Integer(availablePatchCount1.intValue() - availablePatchCount2.intValue());
            Integer informationDiff = new Integer(informationalCount1.intValue() - informationalCount2.intValue());
            Integer obsoleteDiff = new Integer(obsoleteCount1.intValue() - obsoleteCount2.intValue());
            Integer totalPatchDiff = new Integer(totalPatchCount1.intValue() - totalPatchCount2.intValue());

            Vector listValues = new Vector();
            Vector vecRowObj;

            // Any non-null OS type other than Linux gets service-pack rows; a null OS type falls
            // to the Linux layout.
            if (osType != null && !osType.equals("Linux")) {
                Vector row = new Vector();
                row.add("Missing Service Packs");
                row.add(servicePackCount1.toString());
                row.add(servicePackCount2.toString());
                row.add(servicePackDiff.toString());
                listValues.add(row);

                row = new Vector();
                row.add("Installed Service Packs");
                row.add(spInstalledCount1.toString());
                row.add(spInstalledCount2.toString());
                row.add(spInstalledDiff.toString());
                listValues.add(row);

                // isDefaultScan() is true only for a task described as scantype=All. The stored
                // patch counts are shown directly only when neither scan is default; otherwise
                // they are recounted per patch type and split into security and non-security
                // sections.
                boolean scan1Type = this.isDefaultScan(scanID1);
                boolean scan2Type = this.isDefaultScan(scanID2);
                boolean bothSec = !scan1Type && !scan2Type;
                if (bothSec) {
                    row = new Vector();
                    row.add("Available Patches");
                    row.add(availablePatchCount1.toString());
                    row.add(availablePatchCount2.toString());
                    row.add(availablePatchDiff.toString());
                    listValues.add(row);

                    row = new Vector();
                    row.add("Missing Patches");
                    row.add(missingPatchCount1.toString());
                    row.add(missingPatchCount2.toString());
                    row.add(missingPatchDiff.toString());
                    listValues.add(row);
                } else {
                    // Patch type 0 feeds the Security Patches section and type 1 the Non-Security
                    // section; getPatchCount() returns -1 on failure, and that value flows into
                    // the counts and differences.
                    missingPatchCount1 = this.getPatchCount(scanID1, "Missing", 0);
                    availablePatchCount1 = this.getPatchCount(scanID1, "Available", 0);
                    Integer missingNonSecurityPatchCount1 = this.getPatchCount(scanID1, "Missing", 1);
                    Integer availableNonSecurityPatchCount1 = this.getPatchCount(scanID1, "Available", 1);

                    missingPatchCount2 = this.getPatchCount(scanID2, "Missing", 0);
                    availablePatchCount2 = this.getPatchCount(scanID2, "Available", 0);
                    Integer missingNonSecurityPatchCount2 = this.getPatchCount(scanID2, "Missing", 1);
                    Integer availableNonSecurityPatchCount2 = this.getPatchCount(scanID2, "Available", 1);

                    missingPatchDiff = new Integer(missingPatchCount1.intValue() - missingPatchCount2.intValue());
                    availablePatchDiff = new Integer(availablePatchCount1.intValue() - availablePatchCount2.intValue());
                    Integer missingNonSecurityPatchDiff = new Integer(missingNonSecurityPatchCount1.intValue() - missingNonSecurityPatchCount2.intValue());
                    Integer availableNonSecurityPatchDiff = new Integer(availableNonSecurityPatchCount1.intValue() - availableNonSecurityPatchCount2.intValue());

                    // Section heading rows carry empty strings in the count columns; the indented
                    // labels below mark their sub-rows.
                    row = new Vector();
                    row.add("Security Patches");
                    row.add("");
                    row.add("");
                    row.add("");
                    listValues.add(row);
                    
                    row = new Vector();
                    row.add("          Available Patches");
                    row.add(availablePatchCount1.toString());
                    row.add(availablePatchCount2.toString());
                    row.add(availablePatchDiff.toString());
                    listValues.add(row);

                    row = new Vector();
                    row.add("          Missing Patches");
                    row.add(missingPatchCount1.toString());
                    row.add(missingPatchCount2.toString());
                    row.add(missingPatchDiff.toString());
                    listValues.add(row);

                    row = new Vector();
                    row.add("Non-Security Patches");
                    row.add("");
                    row.add("");
                    row.add("");
                    listValues.add(row);

                    row = new Vector();
                    row.add("          Available Patches");
                    row.add(availableNonSecurityPatchCount1.toString());
                    row.add(availableNonSecurityPatchCount2.toString());
                    row.add(availableNonSecurityPatchDiff.toString());
                    listValues.add(row);

                    row = new Vector();
                    row.add("          Missing Patches");
                    row.add(missingNonSecurityPatchCount1.toString());
                    row.add(missingNonSecurityPatchCount2.toString());
                    row.add(missingNonSecurityPatchDiff.toString());
                    listValues.add(row);
                }
            } else {
                vecRowObj = new Vector();
                vecRowObj.add("Available Patches");
                vecRowObj.add(availablePatchCount1.toString());
                vecRowObj.add(availablePatchCount2.toString());
                vecRowObj.add(availablePatchDiff.toString());
                listValues.add(vecRowObj);

                vecRowObj = new Vector();
                vecRowObj.add("Missing Patches");
                vecRowObj.add(missingPatchCount1.toString());
                vecRowObj.add(missingPatchCount2.toString());
                vecRowObj.add(missingPatchDiff.toString());
                listValues.add(vecRowObj);
            }

            // Informational, obsolete and total rows come from the stored counts for every OS
            // type.
            vecRowObj = new Vector();
            vecRowObj.add("Informational Items");
            vecRowObj.add(informationalCount1.toString());
            vecRowObj.add(informationalCount2.toString());
            vecRowObj.add(informationDiff.toString());
            listValues.add(vecRowObj);

            vecRowObj = new Vector();
            vecRowObj.add("Obsolete Patches");
            vecRowObj.add(obsoleteCount1.toString());
            vecRowObj.add(obsoleteCount2.toString());
            vecRowObj.add(obsoleteDiff.toString());
            listValues.add(vecRowObj);

            vecRowObj = new Vector();
            vecRowObj.add("Total Information Gathered");
            vecRowObj.add(totalCount1.toString());
            vecRowObj.add(totalCount2.toString());
            vecRowObj.add(totalCountDiff.toString());
            listValues.add(vecRowObj);


            Vector listColName = new Vector();
            listColName.add("STATUS");
            listColName.add("SCANID1");
            listColName.add("SCANID2");
            listColName.add("Difference");
            TableModel defaultTM = new DefaultTableModel(listValues, listColName);
            return defaultTM;

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception : ",e);
            return null;
        }
    }

    /**
     * Builds a timing summary with rows System Name, Start Time, End Time and Time Taken and
     * columns STATUS, SCANID1, SCANID2. End times are PMScanInfo SCANTIME values, start times come
     * from PMTaskDetails through each scan's TASKID, and the system name comes from scan 1's
     * device and fills both columns. Returns null on any failure, such as a non-numeric scan ID or
     * a missing row.
     */
    private TableModel getScanDiffSummary(String scanID1, String scanID2) {
        StringBuffer sb = new StringBuffer();

        Long taskID1 = null;
        Long taskID2 = null;
        Integer deviceID = null;
        Long startTime1 = null;
        Long completedTime1 = null;
        Long startTime2 = null;
        Long completedTime2 = null;

        try {

            Column col = new Column("PMScanInfo", "PMSCANID");
            // Both scan rows are fetched in one query using comparator code 8 with the ID array,
            // then picked out one by one below.
            Long[] scanids = {Long.parseLong(scanID1), Long.parseLong(scanID2)};
            Criteria crt = null;
            if (scanids != null) {
                crt = new Criteria(col, scanids, 8);
            }
            DataObject dObj = PMUtil.getPersistenceAPI().get("PMScanInfo", crt);
            Row row1 = new Row("PMScanInfo");

            // Fetching the TASKID, DEVICEID and SCANTIME from PMScanInfo
            row1.set("PMSCANID", new Long(scanID1));
            // getRow finds the fetched row whose PMSCANID matches the template row.
            row1 = dObj.getRow("PMScanInfo", row1);
            taskID1 = (Long) row1.get("TASKID");
            deviceID = (Integer) row1.get("DEVICEID");
            completedTime1 = (Long) row1.get("SCANTIME");

            Row row2 = new Row("PMScanInfo");
            row2.set("PMSCANID", new Long(scanID2));
            row2 = dObj.getRow("PMScanInfo", row2);
            taskID2 = (Long) row2.get("TASKID");
            completedTime2 = (Long) row2.get("SCANTIME");

            // Querying PMTaskDetails table to get the starttime from TASKID
            Column taskCol = new Column("PMTaskDetails", "TASKID");
            // Task start times are likewise fetched together and then matched by TASKID.
            long[] taskids = {taskID1.longValue(), taskID2.longValue()};
            Criteria taskCrt = null;
            if (taskids != null) {
                taskCrt = new Criteria(taskCol, taskids, 8);
            }
            DataObject taskObj = PMUtil.getPersistenceAPI().get("PMTaskDetails", taskCrt);

            Row row3 = new Row("PMTaskDetails");
            row3.set("TASKID", taskID1);
            row3 = taskObj.getRow("PMTaskDetails", row3);
            startTime1 = (Long) row3.get("STARTTIME");

            Row row4 = new Row("PMTaskDetails");
            row4.set("TASKID", taskID2);
            row4 = taskObj.getRow("PMTaskDetails", row4);
            startTime2 = (Long) row4.get("STARTTIME");

            // Finding the timeTaken between the startTime and ENDTime
            Date startDate1 = new Date(startTime1.longValue());
            Date endDate1 = new Date(completedTime1.longValue());
            // Time taken runs from the task start to the scan completion.
            String timeTaken1 = this.getTimeTaken(startDate1, endDate1);

            Date startDate2 = new Date(startTime2.longValue());
            Date endDate2 = new Date(completedTime2.longValue());
            String timeTaken2 = this.getTimeTaken(startDate2, endDate2);

            // getting the device details from given deviceID
            java.util.Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceID);
            String deviceName = deviceInfoProp.getProperty("DEVICENAME");

            Vector listValues = new Vector();
            Vector vecRowObj = new Vector();
            vecRowObj.add("System Name");
            vecRowObj.add(deviceName);
            vecRowObj.add(deviceName);
            listValues.add(vecRowObj);

            vecRowObj = new Vector();
            vecRowObj.add("Start Time");
            // The formatter receives the Long milliseconds directly, which java.text.Format
            // accepts as a Number.
            vecRowObj.add(WebUtil.sdf.format(startTime1));
            vecRowObj.add(WebUtil.sdf.format(startTime2));
            listValues.add(vecRowObj);

            vecRowObj = new Vector();
            vecRowObj.add("End Time");
            vecRowObj.add(WebUtil.sdf.format(completedTime1));
            vecRowObj.add(WebUtil.sdf.format(completedTime2));
            listValues.add(vecRowObj);

            vecRowObj = new Vector();
            vecRowObj.add("Time Taken");
            vecRowObj.add(timeTaken1);
            vecRowObj.add(timeTaken2);
            listValues.add(vecRowObj);


            Vector listColName = new Vector();
            listColName.add("STATUS");
            listColName.add("SCANID1");
            listColName.add("SCANID2");
            TableModel defaultTM = new DefaultTableModel(listValues, listColName);
            return defaultTM;

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception : ",e);
            return null;
        }

    }

    /* Will find the time taken between two given dates */
    public static String getTimeTaken(Date startDate, Date endDate) {

        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        // Whole seconds only: the millisecond remainder is dropped, so 125500 ms gives "2 minutes:
        // 5 seconds " with a trailing space. An end before the start yields negative parts, e.g.
        // -5000 ms gives 0 minutes and -5 seconds.
        long diff = (endTime - startTime);

        int minutes = ((int) ((diff / 1000)) / 60);
        int seconds = (int) (diff / 1000) % 60;

        String min;
        String sec;

        // Singular units are used only for exactly 1, so 61000 ms reads "1 minute: 1 second ".
        if (minutes == 1) {
            min = " minute: ";
        } else {
            min = " minutes: ";
        }

        if (seconds == 1) {
            sec = " second ";
        } else {
            sec = " seconds ";
        }

        String timeTaken = minutes + min + seconds + sec;

        return timeTaken;

    }

    /**
     * Counts PMDeviceToSPInfo rows for the scan and product whose STATUS is installed in any
     * letter case, through plain JDBC. Grouping by PRODUCTID with one product bound yields at most
     * one row, so the loop keeps that row's count; no row or any error leaves 0.
     */
    public static Long getServicePackCount(String scanID, Integer pId, Integer sId, String searchColName, String searchVal) {
        long SPInstallCount = 0;

        String sql2 = "select PRODUCTID, count(*) from PMDeviceToSPInfo where PMSCANID = ?" + " and lower(STATUS) = 'installed'" + " and PRODUCTID = ?" + " group by PRODUCTID;";

        Connection conn = null;
        ResultSet resultSet = null;
        PreparedStatement stmt = null;

        try {

            conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(sql2);
            // A non-numeric scan ID throws NumberFormatException, caught by the general catch, so
            // the count stays 0.
            stmt.setLong(1, Long.parseLong(scanID));
            if (pId != null) {
                stmt.setInt(2, pId.intValue());
            } else {
                // A null product binds SQL NULL, and PRODUCTID = NULL is never true in SQL, so the
                // count is 0.
                stmt.setNull(2, Types.INTEGER);
            }
            resultSet = stmt.executeQuery();

            while (resultSet.next()) {
                // The count column is cast to Long and narrowed with intValue() before widening
                // back into the long total.
                SPInstallCount = ((Long) resultSet.getObject(2)).intValue();
            }
        } // try closed
        catch (SQLException ex) {
            
            	logger.log(Level.INFO, "Exception : ",ex);
        } // catch closed
        catch (Exception servlet_exception) {
            
            	logger.log(Level.INFO, "Exception : ",servlet_exception);
        } // catch closed
        finally {
            // Closes result set, statement and connection in reverse order of opening, each only
            // if it was opened, so a failure part-way still releases what exists.
            try {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (SQLException ex) {
			
				 logger.log(Level.INFO, "Exception : ",ex);
			}
        } // finally closed
        return new Long(SPInstallCount);
    }

    /**
     * Counts patches recorded for the scan's device and scan, optionally narrowed by product and
     * service pack on Windows or by app group on Linux, and by status. Obselete in any case skips
     * the status test and applies comparator code 1 on SBID against "0"; any other non-null status
     * adds a status test plus an SBID condition of "0" with code 0. Returns 0 on any query
     * failure.
     */
    public static Integer getPatchCount(String scanId, String status, Integer productId, Integer servicePackId, String linuxGroupName) {

        Long scanID = new Long(scanId);
        Integer agentId = PMUtil.getDeviceIDForScanID(scanID);
        java.util.Properties prop = PMUtil.getDeviceInfo(agentId);
        String type = prop.getProperty("TYPE");

        SelectQuery sq = new SelectQueryImpl(new Table("PMDeviceToPatch"));
        Join join1 = new Join("PMDeviceToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
        sq.addJoin(join1);

        Criteria crt = new Criteria(new Column("PMDeviceToPatch", "DEVICEID"), agentId, 0);
        Criteria crtScan = new Criteria(new Column("PMDeviceToPatch", "PMSCANID"), scanID, 0);
        crt = crt.and(crtScan);
        // The product branch needs both IDs; with either null the count is not narrowed by
        // product. The three joins reach Product and MSServicePack through MSAffectedServicePack.
        if (type.equals("Windows") && productId != null && servicePackId != null) {
            Join joinA = new Join("Patch", "MSAffectedServicePack", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
            Join joinB = new Join("MSAffectedServicePack", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
            Join joinC = new Join("MSAffectedServicePack", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2);
            
            sq.addJoin(joinA);
            sq.addJoin(joinB);
            sq.addJoin(joinC);
            Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
            Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), servicePackId, 0);
            crt = crt.and(crt1).and(crt2);
        } else if (type.equals("Linux") && linuxGroupName != null) {
            Join join5 = new Join("Patch", "LinuxPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
            Integer osId = (Integer) prop.get("OSID");
            String osName = PMUtil.getLinuxOSName(osId);

            Criteria joinCrt1 = new Criteria(new Column("LinuxPatch", "APPNAME"), new Column("LinuxAppGroup", "APPNAME"), 0);
            Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup", "OSNAME"), osName, 0);
            Criteria joinCrt = joinCrt1.and(joinCrt2);
            Join join6 = new Join("LinuxPatch", "LinuxAppGroup", joinCrt, 1);

            sq.addJoin(join5);
            sq.addJoin(join6);

            Criteria grpCrt = null;
            // Others maps to a null GROUPNAME condition, the counterpart of the label
            // getTableModel() gives to null groups.
            if ("others".equalsIgnoreCase(linuxGroupName)) {
                grpCrt = new Criteria(new Column("LinuxAppGroup", "GROUPNAME"), null, 0);
            } else {
                grpCrt = new Criteria(new Column("LinuxAppGroup", "GROUPNAME"), linuxGroupName, 0);
            }
            crt = crt.and(grpCrt);
        }

        if (status != null) {
            if (!status.equalsIgnoreCase("obselete")) {
                Criteria crt1 = new Criteria(new Column("PMDeviceToPatch", "STATUS"), status, 0);
                Criteria crt2 = new Criteria(new Column("Patch", "SBID"), "0", 0);
                crt = crt.and(crt1).and(crt2);
            } else if (status.equalsIgnoreCase("obselete")) {
                Criteria crt1 = new Criteria(new Column("Patch", "SBID"), "0", 1);
                crt = crt.and(crt1);
            }

        }

        Column col = new Column("Patch", "PATCHID");
        sq.addSelectColumn(col);

        sq.setCriteria(crt);
        try {
            DataObject dobj = PMUtil.getPersistenceAPI().get(sq);
            // The count is the number of Patch rows in the result, counted by iterating.
            Iterator itr = dobj.getRows("Patch");
            int counter = 0;
            while (itr.hasNext()) {
                itr.next();
                counter++;
            }
            return new Integer(counter);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception while fetching the counter ",ex);
            return new Integer(0);
        }
    }

    /**
     * Collects CURRENTSERVICEPACKID for MSProduct rows joined to the scan's PMDeviceToSPInfo rows,
     * filtered by two code-1 conditions: one comparing CURRENTSERVICEPACKID with the recorded
     * SERVICEPACKID column and one comparing it with 0. Returns null on failure.
     */
    private static Integer[] getLatestServicePackIdsForScanId(String scanID)
	{
		 try{
			 SelectQuery sq = new SelectQueryImpl(new Table("MSProduct"));
			 Join join1 = new Join("MSProduct", "PMDeviceToSPInfo", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
			 sq.addJoin(join1);
			 Column col1 = new Column("PMDeviceToSPInfo","SERVICEPACKID");
			 Criteria crt1 = new Criteria(new Column("PMDeviceToSPInfo", "PMSCANID"), scanID, 0);
			 Criteria crt2 = new Criteria(new Column("MSProduct", "CURRENTSERVICEPACKID"), col1, 1);
			 Criteria crt3 = new Criteria(new Column("MSProduct", "CURRENTSERVICEPACKID"), new Integer(0), 1);
			 
			 Criteria crt = crt1.and(crt2).and(crt3);
			 
			 sq.setCriteria(crt);
			 col1 = new Column("MSProduct","PRODUCTID");
			 sq.addSelectColumn(col1);
			 col1 = new Column("MSProduct","CURRENTSERVICEPACKID");
			 sq.addSelectColumn(col1);
			 
			 Persistence perAPI = PMUtil.getPersistenceAPI();
			 DataObject dobj = perAPI.get(sq);	
			 
			 Iterator itr = dobj.getRows("MSProduct");
			 // When size() reports -1 the one-slot array stays, holding a single null; otherwise
			 // the array is sized to the row count and filled in iteration order.
			 Integer[] currentSPList= new Integer[1];
			 if(dobj.size("MSProduct")!=-1){
				 currentSPList= new Integer[dobj.size("MSProduct")];
			 }
			 int i=0;
			 
			 while(itr.hasNext()){
				 Row temp = (Row)itr.next();
				 currentSPList[i]=(Integer)temp.get("CURRENTSERVICEPACKID");
				 i++;
			 }	
			 return currentSPList;
		 }catch(Exception e){
			 logger.log(Level.WARNING, e.getMessage());
		 }
		 return null;
	}
	
	/**
	 * Lists Product and MSServicePack details for scan 1's Installed service-pack rows, with the
	 * service-pack ID tested by comparator code 9 against the IDs installed in scan 2. The custom
	 * view manager returns the result as a TableModel; null on failure.
	 */
	public static TableModel getSPsNewlyInstalledInScan1(String scanID1, String scanID2)
	{
		 try{
			// Only scan 2's IDs feed the criteria; scan 1's rows are selected by the query itself.
			DataObject dobj1 = getServicePackIdsForScanId(scanID1, "Installed"); //$NON-NLS-1$
			DataObject dobj2 = getServicePackIdsForScanId(scanID2, "Installed"); //$NON-NLS-1$
			
			Iterator itr = dobj2.getRows("PMDeviceToSPInfo"); //$NON-NLS-1$
			Integer[] spList = new Integer[1];
			// Same -1 handling as above: a one-slot array holding null, otherwise the exact row
			// count.
			if(dobj2.size("PMDeviceToSPInfo")!=-1) //$NON-NLS-1$
				spList = new Integer[dobj2.size("PMDeviceToSPInfo")]; //$NON-NLS-1$
			
			int i=0;
			while(itr.hasNext())
			{
				Row temp = (Row)itr.next();
				spList[i]=(Integer)temp.get("SERVICEPACKID"); //$NON-NLS-1$
				i++;
			}	
			 SelectQuery sq = new SelectQueryImpl(new Table("PMDeviceToSPInfo")); //$NON-NLS-1$
			 Join join1 = new Join("PMDeviceToSPInfo", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			 sq.addJoin(join1);
			 Join join2 = new Join("PMDeviceToSPInfo", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			 sq.addJoin(join2);
			 
			 Criteria crt1 = new Criteria(new Column("PMDeviceToSPInfo", "PMSCANID"), scanID1, 0); //$NON-NLS-1$ //$NON-NLS-2$
			 Criteria crt2 = new Criteria(new Column("PMDeviceToSPInfo", "STATUS"),"Installed" , 0); //$NON-NLS-1$ //$NON-NLS-2$
			 Criteria crt3 = null;
			 if (spList != null) {
			 	crt3 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spList, 9); //$NON-NLS-1$ //$NON-NLS-2$
			 }
			 Criteria crt = crt1.and(crt2).and(crt3);
			 
			 sq.setCriteria(crt);
			 Column col1 = new Column("Product","PRODUCTID"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("Product","NAME"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("MSServicePack","SERVICEPACKID"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("MSServicePack","SHORTNAME"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 
			 CustomViewManager manager = PMUtil.getCVManagerForTable();
			 CustomViewRequest cvReq = new CustomViewRequest(sq);
			 ViewData vData = manager.getData(cvReq);
			 
			 TableModel tableModel = (TableModel) vData.getModel();	 
			 return tableModel;
		 }catch(Exception e){
			 logger.log(Level.WARNING, e.getMessage());
		 }
		
		 return null;
	}

	/**
	 * Lists service packs using the latest-service-pack IDs of both scans: the service-pack ID is
	 * tested with code 8 against scan 1's list, with code 9 against scan 2's list and with code 1
	 * against 0. Product and service-pack names are selected; null on failure.
	 */
	public static TableModel getLatestSPsFoundNewlyInScan1(String scanID1, String scanID2)
	{
		 try{
			 // get the current service packs of scan 1 and scan 2 and compare
			 Integer[] scan1LatestSPs = getLatestServicePackIdsForScanId(scanID1);
			 Integer[] scan2LatestSPs = getLatestServicePackIdsForScanId(scanID2);
			 SelectQuery sq = new SelectQueryImpl(new Table("MSServicePack")); //$NON-NLS-1$
			 Join join1 = new Join("MSServicePack", "PMDeviceToSPInfo", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			 sq.addJoin(join1);
			 Join join2 = new Join("PMDeviceToSPInfo", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			 sq.addJoin(join2);
			 
			 Criteria crt1 = null;
			 Criteria crt2 = null;
			 if(scan1LatestSPs!=null)
			 {
			 	crt1 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), scan1LatestSPs, 8); //$NON-NLS-1$ //$NON-NLS-2$
			 }
			 if(scan2LatestSPs!=null)
			 {
			 	crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), scan2LatestSPs, 9); //$NON-NLS-1$ //$NON-NLS-2$
			 }
			 Criteria crt3 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), new Integer(0), 1); //$NON-NLS-1$ //$NON-NLS-2$
			 
			 // Rows are tied to scan 2's PMDeviceToSPInfo records, while the ID lists bring in
			 // scan 1's current service packs.
			 Criteria crt4 = new Criteria(new Column("PMDeviceToSPInfo", "PMSCANID"), scanID2, 0); //$NON-NLS-1$ //$NON-NLS-2$
			 Criteria crt = crt1.and(crt2).and(crt3).and(crt4);
			 
			 sq.setCriteria(crt);
			 Column col1 = new Column("Product","PRODUCTID"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("Product","NAME"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("MSServicePack","SERVICEPACKID"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("MSServicePack","SHORTNAME"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 
			 CustomViewManager manager = PMUtil.getCVManagerForTable();
			 CustomViewRequest cvReq = new CustomViewRequest(sq);
			 ViewData vData = manager.getData(cvReq);
			 
			 TableModel tableModel = (TableModel) vData.getModel();
			 return tableModel;
		 }catch(Exception ex){
			 logger.log(Level.WARNING, ex.getMessage());
		 }
		 return null;
	}

	
	/**
	 * Lists scan 1's patches with the given status and type, with the patch ID tested by
	 * comparator code 9 against the patch IDs scan 2 has under the same status and type. The
	 * Windows-style query walks through MSAffectedServicePack to scan 1's service-pack records to
	 * add product and service-pack names; the Linux query adds app group columns instead. Null on
	 * failure.
	 */
	public static TableModel getNewPatchesInScan1(String scanID1, String scanID2, String status, String osType, int patchType)
	{
		 try{
			 
			 DataObject dobj2 = getPatchIdsForScanId(scanID2, status, patchType);
			 
			 Iterator itr = dobj2.getRows("PMDeviceToPatch"); //$NON-NLS-1$
			 // Scan 2's patch IDs become the list; size -1 leaves a one-slot array holding null.
			 Long[] patchList= new Long[1];
			 if(dobj2.size("PMDeviceToPatch")!=-1){ //$NON-NLS-1$
				 patchList= new Long[dobj2.size("PMDeviceToPatch")]; //$NON-NLS-1$
			 }
			 int i=0;
			 
			 while(itr.hasNext()){
				 Row temp = (Row)itr.next();
				 patchList[i]=(Long)temp.get("PATCHID"); //$NON-NLS-1$
				 i++;
			 }
			 
			 SelectQuery sq = new SelectQueryImpl(new Table("PMDeviceToPatch")); //$NON-NLS-1$
			 Join join1 = new Join("PMDeviceToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			 sq.addJoin(join1);
			 // Any non-null OS type other than Linux takes the Windows-style branch.
			 if(osType != null && !osType.equals("Linux")) {
				 Join join2 = new Join("Patch", "MSAffectedServicePack", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				 sq.addJoin(join2);
				 // Joining on both product and service-pack ID keeps only affected service packs
				 // present in the service-pack records; crt5 then limits those records to scan 1.
				 Join join3 = new Join("MSAffectedServicePack", "PMDeviceToSPInfo", new String[]{"PRODUCTID", "SERVICEPACKID"}, new String[]{"PRODUCTID", "SERVICEPACKID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				 sq.addJoin(join3);
				 Join join4 = new Join("PMDeviceToSPInfo", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				 sq.addJoin(join4);
				 Join join5 = new Join("PMDeviceToSPInfo", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				 sq.addJoin(join5);	 
				 // NewPatchInfo uses join code 1, unlike the code 2 joins around it, and its
				 // PATCHID is selected under the alias ISNEWPATCH.
				 Join join6 = new Join("Patch", "NewPatchInfo", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				 sq.addJoin(join6);
				 Join join7 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				 sq.addJoin(join7);
				 
				 // Scan 1's patches get the same status, SBID and type conditions that built scan
				 // 2's list.
				 Criteria crt1 = new Criteria(new Column("PMDeviceToPatch", "PMSCANID"), scanID1, 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt2 = new Criteria(new Column("PMDeviceToPatch", "STATUS"),status , 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt3 = new Criteria(new Column("Patch", "SBID"),"0" , 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt4 = null;
				 if (patchList != null) {
				 	crt4 = new Criteria(new Column("PMDeviceToPatch", "PATCHID"), patchList, 9); //$NON-NLS-1$ //$NON-NLS-2$
				 }
				 Criteria crt5 = new Criteria(new Column("PMDeviceToSPInfo", "PMSCANID"), scanID1, 0); //$NON-NLS-1$ //$NON-NLS-2$
				 // Patch type is filtered only in this branch; the Linux branch has no PMPatchType
				 // join.
				 Criteria crt6 = new Criteria(new Column("PMPatchType", "TYPE"), patchType, 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt = crt1.and(crt2).and(crt3).and(crt4).and(crt5).and(crt6);
				 
				 sq.setCriteria(crt);
				 Column col1 = new Column("PMDeviceToPatch","PMDTOPATCHID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("PMDeviceToPatch","PMSCANID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","PATCHID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","BULLETINID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","PATCHNAME");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Product","PRODUCTID"); //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Product","NAME"); //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("MSServicePack","SERVICEPACKID"); //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("MSServicePack","SHORTNAME"); //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("NewPatchInfo","PATCHID","ISNEWPATCH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				 sq.addSelectColumn(col1);
				 
				 
			 } else if(osType != null && osType.equals("Linux")) {
				 Join join2 = new Join("Patch", "LinuxPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				 sq.addJoin(join2);

					// The app group join is keyed on app name and on the Linux OS name looked up
					// from scan 1's ID.
					Criteria joinCrt1 = new Criteria(new Column("LinuxPatch", "APPNAME"), new Column("LinuxAppGroup", "APPNAME"), 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup", "OSNAME"), PMUtil.getLinuxOSName(scanID1), 0); //$NON-NLS-1$ //$NON-NLS-2$
					Criteria joincrt = joinCrt1.and(joinCrt2);
					Join join3 = new Join("LinuxPatch", "LinuxAppGroup", joincrt, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					sq.addJoin(join3);
					 
					 Join join4 = new Join("Patch", "NewPatchInfo", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
					 sq.addJoin(join4);
				 
				 Criteria crt1 = new Criteria(new Column("PMDeviceToPatch", "PMSCANID"), scanID1, 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt2 = new Criteria(new Column("PMDeviceToPatch", "STATUS"),status , 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt3 = new Criteria(new Column("Patch", "SBID"),"0" , 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt4 = null;
				 if (patchList != null) {
				 	crt4 = new Criteria(new Column("PMDeviceToPatch", "PATCHID"), patchList, 9); //$NON-NLS-1$ //$NON-NLS-2$
				 }
				 
				 Criteria crt = crt1.and(crt2).and(crt3).and(crt4);
				 
				 sq.setCriteria(crt);
				 Column col1 = new Column("PMDeviceToPatch","PMDTOPATCHID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("PMDeviceToPatch","PMSCANID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","PATCHID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","BULLETINID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","PATCHNAME");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("LinuxAppGroup","OSNAME");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("LinuxAppGroup","APPNAME");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 // GROUPNAME is selected under the alias NAME.
				 col1 = new Column("LinuxAppGroup","GROUPNAME","NAME");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);					 
				 col1 = new Column("NewPatchInfo","PATCHID","ISNEWPATCH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				 sq.addSelectColumn(col1);
			 }
			 
			 // The custom view manager runs the query and hands back its model as the result
			 // table.
			 CustomViewManager manager = PMUtil.getCVManagerForTable();
			 CustomViewRequest cvReq = new CustomViewRequest(sq);
			 ViewData vData = manager.getData(cvReq);
			 
			 TableModel tableModel = (TableModel) vData.getModel();
			 return tableModel;
		 }catch(Exception e){
			 logger.log(Level.WARNING, e.getMessage());
		 }
		
		 return null;
	}

	/**
	 * Same query shape as getNewPatchesInScan1, differing in the comparator code applied to scan
	 * 2's patch-ID list: 8 here, 9 there. The Windows-style branch tests Patch.PATCHID and selects
	 * no PMDeviceToPatch columns; the Linux branch tests PMDeviceToPatch.PATCHID and selects them.
	 * Null on failure.
	 */
	public static TableModel getPatchesFoundInBothScans(String scanID1, String scanID2, String status, String osType, int patchType)
	{
		 try{
			 
			 DataObject dobj2 = getPatchIdsForScanId(scanID2, status, patchType);
			 
			 Iterator itr = dobj2.getRows("PMDeviceToPatch"); //$NON-NLS-1$
			 Long[] patchList= new Long[1];
			 if(dobj2.size("PMDeviceToPatch")!=-1){ //$NON-NLS-1$
				 patchList= new Long[dobj2.size("PMDeviceToPatch")]; //$NON-NLS-1$
			 }
			 int i=0;
			 
			 while(itr.hasNext()){
				 Row temp = (Row)itr.next();
				 patchList[i]=(Long)temp.get("PATCHID"); //$NON-NLS-1$
				 i++;
			 }
			 
			 SelectQuery sq = new SelectQueryImpl(new Table("PMDeviceToPatch")); //$NON-NLS-1$
			 Join join1 = new Join("PMDeviceToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			 sq.addJoin(join1);
			 if(osType != null && !osType.equals("Linux")) {
				 Join join2 = new Join("Patch", "MSAffectedServicePack", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				 sq.addJoin(join2);
				 Join join3 = new Join("MSAffectedServicePack", "PMDeviceToSPInfo", new String[]{"PRODUCTID", "SERVICEPACKID"}, new String[]{"PRODUCTID", "SERVICEPACKID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				 sq.addJoin(join3);
				 Join join4 = new Join("PMDeviceToSPInfo", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				 sq.addJoin(join4);
				 Join join5 = new Join("PMDeviceToSPInfo", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				 sq.addJoin(join5);	 
				 Join join6 = new Join("Patch", "NewPatchInfo", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				 sq.addJoin(join6);
				 Join join7 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				 sq.addJoin(join7);
				 
				 Criteria crt1 = new Criteria(new Column("PMDeviceToPatch", "PMSCANID"), scanID1, 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt2 = new Criteria(new Column("PMDeviceToPatch", "STATUS"),status , 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt3 = new Criteria(new Column("Patch", "SBID"),"0" , 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt4 = null;
				 if (patchList != null) {
				 	crt4 = new Criteria(new Column("Patch", "PATCHID"), patchList, 8); //$NON-NLS-1$ //$NON-NLS-2$
				 }
				 Criteria crt5 = new Criteria(new Column("PMDeviceToSPInfo", "PMSCANID"), scanID1, 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt6 = new Criteria(new Column("PMPatchType", "TYPE"), patchType, 0); //$NON-NLS-1$ //$NON-NLS-2$
				 
				 
				 Criteria crt = crt1.and(crt2).and(crt3).and(crt4).and(crt5).and(crt6);
				 
				 sq.setCriteria(crt);				 
				 Column col1 = new Column("Patch","PATCHID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","BULLETINID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","PATCHNAME");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Product","PRODUCTID"); //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Product","NAME"); //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("MSServicePack","SERVICEPACKID"); //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("MSServicePack","SHORTNAME"); //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);	 
				 col1 = new Column("NewPatchInfo","PATCHID","ISNEWPATCH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				 sq.addSelectColumn(col1);
				 
			 } else if(osType != null && osType.equals("Linux")) {
				 Join join2 = new Join("Patch", "LinuxPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				 sq.addJoin(join2);

					Criteria joinCrt1 = new Criteria(new Column("LinuxPatch", "APPNAME"), new Column("LinuxAppGroup", "APPNAME"), 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup", "OSNAME"), PMUtil.getLinuxOSName(scanID1), 0); //$NON-NLS-1$ //$NON-NLS-2$
					Criteria joincrt = joinCrt1.and(joinCrt2);
					Join join3 = new Join("LinuxPatch", "LinuxAppGroup", joincrt, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					sq.addJoin(join3);
					 
					 Join join4 = new Join("Patch", "NewPatchInfo", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					 sq.addJoin(join4);
				 
				 Criteria crt1 = new Criteria(new Column("PMDeviceToPatch", "PMSCANID"), scanID1, 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt2 = new Criteria(new Column("PMDeviceToPatch", "STATUS"),status , 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt3 = new Criteria(new Column("Patch", "SBID"),"0" , 0); //$NON-NLS-1$ //$NON-NLS-2$
				 Criteria crt4 = null;
				 if (patchList != null) {
				 	crt4 = new Criteria(new Column("PMDeviceToPatch", "PATCHID"), patchList, 8); //$NON-NLS-1$ //$NON-NLS-2$
				 }
				 
				 Criteria crt = crt1.and(crt2).and(crt3).and(crt4);
				 
				 sq.setCriteria(crt);
				 Column col1 = new Column("PMDeviceToPatch","PMDTOPATCHID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("PMDeviceToPatch","PMSCANID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","PATCHID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","BULLETINID");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("Patch","PATCHNAME");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("LinuxAppGroup","OSNAME");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("LinuxAppGroup","APPNAME");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);
				 col1 = new Column("LinuxAppGroup","GROUPNAME","NAME");  //$NON-NLS-1$ //$NON-NLS-2$
				 sq.addSelectColumn(col1);					 
				 col1 = new Column("NewPatchInfo","PATCHID","ISNEWPATCH"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				 sq.addSelectColumn(col1);
			 }
			 
			 CustomViewManager manager = PMUtil.getCVManagerForTable();
			 CustomViewRequest cvReq = new CustomViewRequest(sq);
			 ViewData vData = manager.getData(cvReq);
			 
			 TableModel tableModel = (TableModel) vData.getModel();	
			 return tableModel;
		 }catch(Exception e){
			 logger.log(Level.WARNING, e.getMessage());
		 }
		
		 return null;
	}


	/**
	 * Fetches PMDeviceToPatch row and patch IDs for one scan with a given status, an SBID
	 * condition of "0" and a patch type; the list builders read PATCHID from these rows. Null on
	 * failure, so the callers' next step throws into their own catch.
	 */
	private static DataObject getPatchIdsForScanId(String scanID1, String status, int patchType){
		 try{
			 SelectQuery sq = new SelectQueryImpl(new Table("PMDeviceToPatch"));
			 Join join1 = new Join("PMDeviceToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); 
			 sq.addJoin(join1);
			 join1 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
			 sq.addJoin(join1);
			 
			 Criteria crt1 = new Criteria(new Column("PMDeviceToPatch", "PMSCANID"), scanID1, 0);
			 Criteria crt2 = new Criteria(new Column("PMDeviceToPatch", "STATUS"),status , 0);
			 Criteria crt3 = new Criteria(new Column("Patch", "SBID"),"0" , 0);
			 // Patch type is compared as an int; the constructor passes 0 or 1.
			 Criteria crt4 = new Criteria(new Column("PMPatchType", "TYPE"), patchType, 0);
			 Criteria crt = crt1.and(crt2).and(crt3).and(crt4);
			 
			 sq.setCriteria(crt);
			 Column col1 = new Column("PMDeviceToPatch","PMDTOPATCHID"); 
			 sq.addSelectColumn(col1);
			 col1 = new Column("PMDeviceToPatch","PATCHID"); 
			 sq.addSelectColumn(col1);
			 
			 Persistence perAPI = PMUtil.getPersistenceAPI();
			 DataObject dobj = perAPI.get(sq);	
			 
			 return dobj;
		 }catch(Exception ex){
			 logger.log(Level.WARNING, ex.getMessage());
		 }
		 return null;
	 }


	/**
	 * Lists scan 1's service-pack rows with the given status whose service-pack ID is tested with
	 * code 8 against the IDs scan 2 has under the same status, adding product and service-pack
	 * names. Null on failure.
	 */
	public static TableModel getServicePacksFoundInBothScans(String scanID1, String scanID2, String status)
	{
		 try{
			DataObject dobj1 = getServicePackIdsForScanId(scanID1, status);
			DataObject dobj2 = getServicePackIdsForScanId(scanID2, status);
			
			// Scan 2's service-pack IDs become the list; size -1 leaves one null slot.
			Iterator itr = dobj2.getRows("PMDeviceToSPInfo"); //$NON-NLS-1$
			Integer[] spList = new Integer[1];
			if(dobj2.size("PMDeviceToSPInfo")!=-1) //$NON-NLS-1$
			{
				spList = new Integer[dobj2.size("PMDeviceToSPInfo")]; //$NON-NLS-1$
			}
			
			int i=0;
			while(itr.hasNext()){
				Row temp = (Row)itr.next();
				spList[i]=(Integer)temp.get("SERVICEPACKID"); //$NON-NLS-1$
				i++;
			}	
			 SelectQuery sq = new SelectQueryImpl(new Table("PMDeviceToSPInfo")); //$NON-NLS-1$
			 Join join1 = new Join("PMDeviceToSPInfo", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			 sq.addJoin(join1);
			 Join join2 = new Join("PMDeviceToSPInfo", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			 sq.addJoin(join2);
			 
			 Criteria crt1 = new Criteria(new Column("PMDeviceToSPInfo", "PMSCANID"), scanID1, 0); //$NON-NLS-1$ //$NON-NLS-2$
			 Criteria crt2 = new Criteria(new Column("PMDeviceToSPInfo", "STATUS"),status , 0); //$NON-NLS-1$ //$NON-NLS-2$
			 Criteria crt3 = null;
			 if (spList != null) {
				crt3 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spList, 8); //$NON-NLS-1$ //$NON-NLS-2$
			 }
			 Criteria crt = crt1.and(crt2).and(crt3);	 
			 sq.setCriteria(crt);			 
			 Column col1 = new Column("Product","PRODUCTID"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("Product","NAME"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("MSServicePack","SERVICEPACKID"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("MSServicePack","SHORTNAME"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 
			 CustomViewManager manager = PMUtil.getCVManagerForTable();
			 CustomViewRequest cvReq = new CustomViewRequest(sq);
			 ViewData vData = manager.getData(cvReq);
			 
			 TableModel tableModel = (TableModel) vData.getModel();	 
			 return tableModel;
		 }catch(Exception e){
			 logger.log(Level.WARNING, e.getMessage());
		 }
		
		 return null;
	}

	/**
	 * Fetches row ID and service-pack ID of PMDeviceToSPInfo records for one scan and status. Null
	 * on failure.
	 */
	private static DataObject getServicePackIdsForScanId(String scanID1, String status){
		 try{
			 SelectQuery sq = new SelectQueryImpl(new Table("PMDeviceToSPInfo")); //$NON-NLS-1$
			 Criteria crt1 = new Criteria(new Column("PMDeviceToSPInfo", "PMSCANID"), scanID1, 0); //$NON-NLS-1$ //$NON-NLS-2$
			 Criteria crt2 = new Criteria(new Column("PMDeviceToSPInfo", "STATUS"),status , 0); //$NON-NLS-1$ //$NON-NLS-2$
			 Criteria crt = crt1.and(crt2);
			 
			 sq.setCriteria(crt);
			 Column col1 = new Column("PMDeviceToSPInfo","PMDTOSPID"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("PMDeviceToSPInfo","SERVICEPACKID"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 
			 Persistence perAPI = PMUtil.getPersistenceAPI();
			 DataObject dobj = perAPI.get(sq);	
			 
			 return dobj;
		 }catch(Exception ex){
			 logger.log(Level.WARNING, ex.getMessage());
		 }
		 return null;
	 }		

	/**
	 * True only when the scan's task DESCRIPTION is exactly scantype=All. Any other description
	 * gives false, and so does any failure, including a missing description, which throws on
	 * equals and lands in the catch.
	 */
	public static boolean isDefaultScan(String scanID){
		 
		 try{
			 SelectQuery sq = new SelectQueryImpl(new Table("PMScanInfo"));//$NON-NLS-1$
			 Join join1 = new Join("PMScanInfo", "PMTaskDetails", new String[]{"TASKID"}, new String[]{"TASKID"}, 2);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			 sq.addJoin(join1);
			 Criteria crt = new Criteria(new Column("PMScanInfo", "PMSCANID"), new Long(scanID), 0); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.setCriteria(crt);
			 
			 Column col1 = new Column("PMScanInfo","PMSCANID"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("PMTaskDetails","TASKID"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);
			 col1 = new Column("PMTaskDetails","DESCRIPTION"); //$NON-NLS-1$ //$NON-NLS-2$
			 sq.addSelectColumn(col1);

			 Persistence perAPI = PMUtil.getPersistenceAPI();
			 DataObject dobj = perAPI.get(sq);	
			 
			 // getFirstValue takes the description from the first joined task row.
			 String description = (String)dobj.getFirstValue("PMTaskDetails", "DESCRIPTION"); //$NON-NLS-1$ //$NON-NLS-2$
			 if ( !description.equals("scantype=All")) { //$NON-NLS-1$
				 // user defined scan
				 return false; 
			 }
			 // default scan
		 	return true;
		 	
		 }catch(Exception e){
			 logger.log(Level.INFO, "Exception in getScanType   $$$$$      : ",e);
		 }
		 
		 
		 return false;
	 }
	 
	 /**
	  * Counts PMDeviceToPatch rows for a scan, status and patch type, with the SBID condition on
	  * Integer 0 rather than the "0" string used elsewhere. A size() of -1 is reported as 0, and a
	  * failure returns -1, which getScanDiffStatistics() passes straight into its rows.
	  */
	 public static int getPatchCount(String scanID, String patchStatus, int patchType) throws Exception {
		try {
			
			SelectQuery sq = new SelectQueryImpl(new Table("PMDeviceToPatch")); //$NON-NLS-1$
			Join join1 = new Join("PMDeviceToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sq.addJoin(join1);			 
			join1 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sq.addJoin(join1);
			
			Criteria crt1 = new Criteria(new Column("PMDeviceToPatch", "PMSCANID"), new Long(scanID), 0); //$NON-NLS-1$ //$NON-NLS-2$
			Criteria crt2 = new Criteria(new Column("PMDeviceToPatch", "STATUS"), patchStatus, 0);  //$NON-NLS-1$ //$NON-NLS-2$
			Criteria crt3 = new Criteria(new Column("Patch", "SBID"), new Integer(0), 0);  //$NON-NLS-1$ //$NON-NLS-2$
			Criteria crt4 = new Criteria(new Column("PMPatchType", "TYPE"), patchType, 0);  //$NON-NLS-1$ //$NON-NLS-2$

			Criteria crt = crt1.and(crt2).and(crt3).and(crt4);
			sq.setCriteria(crt);
			Column col = new Column("PMDeviceToPatch", "PMDTOPATCHID"); //$NON-NLS-1$ //$NON-NLS-2$
			sq.addSelectColumn(col);
			col = new Column("Patch", "PATCHID"); //$NON-NLS-1$ //$NON-NLS-2$
			sq.addSelectColumn(col);
			col = new Column("PMPatchType", "PATCHID", "PID"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sq.addSelectColumn(col);			
			
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get(sq);
			
			if (dobj.size("PMDeviceToPatch") == -1) //$NON-NLS-1$
				return 0;
			return dobj.size("PMDeviceToPatch"); //$NON-NLS-1$
		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception while getting patch count : ", ex); //$NON-NLS-1$
		}
		return -1;
	}

	 
}
