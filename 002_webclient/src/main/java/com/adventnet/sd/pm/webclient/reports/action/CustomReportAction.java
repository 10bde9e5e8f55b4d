/*
 * Struts action that fills the custom report page with lists of device names, last scan times and
 * service packs. When asked, it also fills a table of the devices that have a given service pack.
 * Each list is built by its own query through ClientCommonUtil or the persistence API. Query
 * failures are logged, and an empty list or table is returned in place of an error page. The
 * installed-systems table merges two sources: product service packs recorded per device, and
 * devices whose operating system service pack name matches the pack.
 */
package com.adventnet.sd.pm.webclient.reports.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CustomReportAction extends Action
{
    private static Logger logger;
    
    public CustomReportAction() {
    }
    
    public ActionForward perform(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        // Device names are looked up one id at a time, so deviceNameList keeps the same order as
        // the id list returned by getSystemList.
        final ArrayList deviceIdList = ClientCommonUtil.getSystemList();
        final ArrayList deviceNameList = new ArrayList();
        for (int size = deviceIdList.size(), i = 0; i < size; ++i) {
            final Integer deviceId = (Integer)deviceIdList.get(i);
            final Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
            final String deviceName = deviceInfoProp.getProperty("DEVICENAME");
            deviceNameList.add(deviceName);
        }
        request.setAttribute("deviceNameList", deviceNameList);
        final ArrayList scanTimeList = getScanTimes();
        request.setAttribute("scanTimeList", scanTimeList);
        request.setAttribute("servicpackNameList", getServicePacks("NAME"));
        request.setAttribute("servicpackIdList", getServicePacks("SERVICEPACKID"));
        // The installed-systems table is built only when both action and SPID are present, and
        // SPID must parse as an Integer.
        if (request.getParameter("action") != null && request.getParameter("SPID") != null) {
            final Integer spid = new Integer(request.getParameter("SPID"));
            final DefaultTableNavigatorModel tm = getInstalledSystems(spid);
            request.setAttribute("installedsystems", tm);
        }
        return mapping.findForward("customreport");
    }
    
    /**
     * Reads the given column from every MSServicePack row. The page receives names and ids from
     * two separate calls, and null values are dropped from each list.
     */
    private ArrayList getServicePacks(final String columnName) {
        final ArrayList servicePackList = new ArrayList();
        try {
            final SelectQuery sq = (SelectQuery)new SelectQueryImpl(new Table("MSServicePack"));
            final Column col = new Column("MSServicePack", columnName);
            sq.addSelectColumn(col);
            final TableModel tm = ClientCommonUtil.getTableModel(sq);
            for (int i = 0; i < tm.getRowCount(); ++i) {
                final Object colval = tm.getValueAt(i, 0);
                if (colval != null) {
                    servicePackList.add(colval);
                }
            }
        }
        catch (Exception ex) {
            CustomReportAction.logger.info("Exception while fetching the service pack list " + ex);
        }
        return servicePackList;
    }
    
    /**
     * Groups DeviceInfo joined to DeviceToScanInfo by DEVICEID and takes the maximum SCANTIME per
     * device. The result is the latest scan time per device, with no device id attached in the
     * returned list.
     */
    private ArrayList getScanTimes() {
        final ArrayList scanTimeList = new ArrayList();
        try {
            final SelectQuery sq = (SelectQuery)new SelectQueryImpl(new Table("DeviceInfo"));
            final Join join1 = new Join("DeviceInfo", "DeviceToScanInfo", new String[] { "DEVICEID" }, new String[] { "DEVICEID" }, 1);
            sq.addJoin(join1);
            final Column col1 = new Column("DeviceInfo", "DEVICEID");
            sq.addSelectColumn(col1);
            Column col = new Column("DeviceToScanInfo", "SCANTIME").maximum();
            col.setColumnName("LastScanned");
            col.setColumnAlias("LastScanned");
            sq.addSelectColumn(col);
            col = new Column("DeviceInfo", "DEVICEID");
            sq.addGroupByColumn(col);
            final TableModel tm = ClientCommonUtil.getTableModel(sq);
            for (int i = 0; i < tm.getRowCount(); ++i) {
                // Column 1 is the LastScanned aggregate, and column 0 is the device id. Null
                // maxima are skipped.
                final Long scanTime = (Long)tm.getValueAt(i, 1);
                if (scanTime != null) {
                    scanTimeList.add(scanTime);
                }
            }
        }
        catch (Exception ex) {
            CustomReportAction.logger.info("Exception while fetching the scantime list " + ex);
        }
        return scanTimeList;
    }
    
    /**
     * Builds a one-column DEVICEID table. Product service pack devices come first, then operating
     * system service pack devices. A device found by both queries appears twice.
     */
    private DefaultTableNavigatorModel getInstalledSystems(final Integer spId) {
        Vector rowData = new Vector();
        try {
            // If the product query throws, rowData stays the empty Vector created above and the OS
            // query is never run, so the table is empty.
            rowData = this.getProductSPInstalledSystems(spId);
            final DataObject OSSPInstalledSys = this.getOSServicePackInstalledSystems(spId);
            // A null DataObject from a failed OS query just adds no rows.
            if (OSSPInstalledSys != null && !OSSPInstalledSys.isEmpty()) {
                final Iterator itr = OSSPInstalledSys.getRows("DeviceInfo");
                while (itr.hasNext()) {
                    final Row row = (Row)itr.next();
                    final Integer deviceId = (Integer)row.get("DEVICEID");
                    final Vector rowValues = new Vector();
                    rowValues.add(deviceId);
                    rowData.add(rowValues);
                }
            }
        }
        catch (Exception e) {
            CustomReportAction.logger.info("Exception in getting the ServicePAck installed systems " + e);
        }
        final Vector colNames = new Vector();
        colNames.add("DEVICEID");
        CustomReportAction.logger.info("System in which this servicepack is installed>>>" + rowData);
        final DefaultTableNavigatorModel tableModel = new DefaultTableNavigatorModel(rowData, colNames);
        return tableModel;
    }
    
    /**
     * Selects DeviceToMSSoftware rows whose SERVICEPACKID is filtered by spId. Each device id is
     * wrapped in its own one-element Vector to form a table row.
     */
    private Vector getProductSPInstalledSystems(final Integer spId) throws DataAccessException, RemoteException {
        final Vector rowData = new Vector();
        final SelectQuery sq = (SelectQuery)new SelectQueryImpl(new Table("DeviceToMSSoftware"));
        final Column col1 = new Column("DeviceToMSSoftware", "DEVICEID");
        final Column col2 = new Column("DeviceToMSSoftware", "SERVICEPACKID");
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        final Criteria crt = new Criteria(col2, spId, 0);
        sq.setCriteria(crt);
        PMUtil.getPersistenceAPI();
        CustomReportAction.logger.info("SelectQuery:" + sq);
        final TableModel tm = ClientCommonUtil.getTableModel(sq);
        for (int i = 0; i < tm.getRowCount(); ++i) {
            final Vector dataVector1 = new Vector();
            dataVector1.add(tm.getValueAt(i, 0));
            rowData.add(dataVector1);
        }
        CustomReportAction.logger.info("System in which this product servicepack is installed>>>" + rowData);
        return rowData;
    }
    
    /**
     * Matches DeviceInfo.OSSERVICEPACK against MSServicePack.NAME and filters by SERVICEPACKID, so
     * devices are linked to the pack by name rather than by id. Returns null on any failure.
     */
    private DataObject getOSServicePackInstalledSystems(final Integer spId) {
        try {
            final SelectQuery sq = (SelectQuery)new SelectQueryImpl(new Table("DeviceInfo"));
            final Join join1 = new Join("DeviceInfo", "MSServicePack", new String[] { "OSSERVICEPACK" }, new String[] { "NAME" }, 2);
            sq.addJoin(join1);
            final Column col = new Column("DeviceInfo", "DEVICEID");
            sq.addSelectColumn(col);
            final Criteria crt = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 0);
            sq.setCriteria(crt);
            final Persistence perAPI = PMUtil.getPersistenceAPI();
            final DataObject dobj = perAPI.get(sq);
            return dobj;
        }
        catch (Exception e) {
            CustomReportAction.logger.info("Exception in getting os service pack  installed systems" + e);
            return null;
        }
    }
    
    static {
        CustomReportAction.logger = Logger.getLogger(CustomReportAction.class.getName());
    }
}
