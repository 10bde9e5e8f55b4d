package com.adventnet.sd.pm.webclient.jreport;

import static org.junit.Assert.assertEquals;

import com.adventnet.sd.pm.webclient.TestDatabase;


import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The differential scan report's "newly missing" list, on two scans of one Windows system written as a scan
 * leaves them: patch 9801 installed in the earlier scan (9801), missing in the later one (9802).
 */
public class ScanReportDataProviderTest
{
    @BeforeClass
    public static void twoScans() throws Exception
    {
        String[] sql = {
            "DELETE FROM PMScanInfo WHERE PMSCANID IN (9801, 9802)",
            "DELETE FROM Patch WHERE PATCHID = 9801",
            "DELETE FROM PMPatchType WHERE PATCHID = 9801",
            "DELETE FROM MSAffectedServicePack WHERE PATCHID = 9801",
            "DELETE FROM Product WHERE PRODUCTID = 9801",
            "DELETE FROM MSServicePack WHERE SERVICEPACKID = 9801",
            "INSERT INTO Patch (PATCHID, BULLETINID, PATCHNAME, SEVERITYID, NOREBOOT, SBID) VALUES (9801, 'MS98-001', 'c.exe', 4, '0', '0')",
            "INSERT INTO PMPatchType VALUES (9801, 0)",
            "INSERT INTO Product VALUES (9801, 'Test OS', '1')",
            "INSERT INTO MSServicePack (SERVICEPACKID, NAME, SHORTNAME) VALUES (9801, 'Test OS Service Pack 1', 'SP1')",
            "INSERT INTO MSAffectedServicePack VALUES (9801, 9801, 9801)",
            "INSERT INTO PMScanInfo (PMSCANID, DEVICEID, SCANSTATUS, SCANTIME) VALUES (9801, 9801, 'Completed', 1), (9802, 9801, 'Completed', 2)",
            "INSERT INTO PMDeviceToSPInfo (DEVICEID, PMSCANID, PRODUCTID, SERVICEPACKID, STATUS) VALUES (9801, 9801, 9801, 9801, 'Installed'),"
                + " (9801, 9802, 9801, 9801, 'Installed')",
            "INSERT INTO PMDeviceToPatch (DEVICEID, LANGUAGEID, PATCHID, PMSCANID, STATUS) VALUES (9801, 1033, 9801, 9801, 'Available'),"
                + " (9801, 1033, 9801, 9802, 'Missing')",
        };
        TestDatabase.sql(sql);
    }

    @Test
    public void aPatchMissingOnlyInTheLaterScanIsNewlyMissing()
    {
        // the earlier scan has no missing patch to leave out
        TableModel tm = ScanReportDataProvider.getNewPatchesInScan1("9802", "9801", "Missing", "Windows", 0);
        assertEquals(1, tm.getRowCount());
        assertEquals("9801", String.valueOf(tm.getValueAt(0, 2)));
    }
}
