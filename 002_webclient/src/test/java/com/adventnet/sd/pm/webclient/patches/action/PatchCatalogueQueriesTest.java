package com.adventnet.sd.pm.webclient.patches.action;

import static org.junit.Assert.assertEquals;

import com.adventnet.sd.pm.webclient.TestDatabase;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The queries behind the patch catalogue and a patch's history, run on a small catalogue: one Windows patch
 * shipped in English and German, downloaded once.
 */
public class PatchCatalogueQueriesTest
{
    @BeforeClass
    public static void catalogue() throws Exception
    {
        String[] sql = {
            "DELETE FROM PMTaskDetails WHERE TASKID = 9701",
            "DELETE FROM PMPatchLocation WHERE PATCHID IN (9701, 9702)",
            "DELETE FROM Patch WHERE PATCHID IN (9701, 9702)",
            "DELETE FROM MSPatch WHERE PATCHID IN (9701, 9702)",
            "DELETE FROM PMPatchType WHERE PATCHID IN (9701, 9702)",
            "DELETE FROM Bulletin WHERE BULLETINID = 'MS97-001'",
            "INSERT IGNORE INTO OSLanguage VALUES (1031, 'de', 'German')",
            "INSERT INTO Bulletin VALUES ('MS97-001', '2006-01-01', '2006-01-01', 'Test bulletin')",
            "INSERT INTO Patch VALUES (9701, 'MS97-001', 0, '0', '', 1, 'a.exe', '0', 4), (9702, 'MS97-001', 0, '0', '', 2, 'b.exe', '0', 4)",
            "INSERT INTO MSPatch (PATCHID, SQNUMBER) VALUES (9701, 'Q9701'), (9702, 'Q9702')",
            "INSERT INTO PMPatchType VALUES (9701, 0), (9702, 0)",
            "INSERT INTO PMPatchLocation VALUES (9701, 1033, 9701, 'a-ENU.exe', 'http://h/a-ENU.exe', 0),"
                + " (9702, 1031, 9701, 'a-DEU.exe', 'http://h/a-DEU.exe', 0), (9703, 1033, 9702, 'b-ENU.exe', 'http://h/b-ENU.exe', 0)",
            "INSERT INTO PMTaskDetails (TASKID, TYPE, STATUS, CREATIONTIME, COMPLETIONTIME) VALUES (9701, 7, 'COMPLETED', 1, 2)",
            "INSERT INTO PatchStoreAuditInfo VALUES (9701, 9701, 1033, 'Downloaded', 'Success')",
        };
        TestDatabase.sql(sql);
    }

    private static long count(SelectQuery sq)
    {
        TableNavigatorModel tm = ClientCommonUtil.getTableModel(sq);
        return tm == null ? -1 : tm.getTotalRecordsCount();
    }

    @Test
    public void theLanguageChoiceShowsThatLanguagesPatches()
    {
        SelectQuery english = PatchDetailsAction.getPatchDetailsQuery("Windows", new Integer(1033), false, null, null,
                "BULLETINID", "MS97-001", false, false, "Security");
        SelectQuery german = PatchDetailsAction.getPatchDetailsQuery("Windows", new Integer(1031), false, null, null,
                "BULLETINID", "MS97-001", false, false, "Security");
        assertEquals(2, count(english));
        assertEquals(1, count(german));
    }

    @Test
    public void aPatchsHistoryListsTheTaskThatDownloadedIt()
    {
        // Its joins name the Patch table in an ON before Patch itself is joined
        assertEquals(1, count(ClientCommonUtil.getPatchHistoryAction(new Long(9701), new Integer(1033))));
        assertEquals(0, count(ClientCommonUtil.getPatchHistoryAction(new Long(9701), new Integer(1031))));
    }
}
