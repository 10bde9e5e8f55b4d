package com.adventnet.sd.pm.server.service;

import static org.junit.Assert.assertEquals;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.TestDatabase;
import com.adventnet.sd.pm.server.util.PMUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service's start seeds the mail and patch-store settings in the database.
 */
public class PatchManagementServiceTest
{
    @BeforeClass
    public static void freshDatabase() throws Exception
    {
        TestDatabase.fresh();
    }

    @Test
    public void createSeedsSettingsOnceAndFollowsTheWebPort() throws Exception
    {
        String port = System.getProperty("port.check");
        try {
            new PatchManagementService().create(null);
            new PatchManagementService().create(null);
            DataObject smtp = PMUtil.getPersistenceAPI().get("SmtpConfiguration", null);
            assertEquals(1, smtp.size("SmtpConfiguration"));
            assertEquals(new Integer(25), smtp.getFirstRow("SmtpConfiguration").get("PORT"));
            Row store = storeRow();
            assertEquals(PMUtil.getDefaultPatchStoreDirectory(), store.get("STOREDIR"));
            assertEquals(new Integer(port), store.get("PORT"));

            // the web port changed: the row is made again with the new port and the same store
            System.setProperty("port.check", "8181");
            new PatchManagementService().create(null);
            store = storeRow();
            assertEquals(PMUtil.getDefaultPatchStoreDirectory(), store.get("STOREDIR"));
            assertEquals(new Integer(8181), store.get("PORT"));
        } finally {
            System.setProperty("port.check", port);
        }
    }

    private static Row storeRow() throws Exception
    {
        DataObject dobj = PMUtil.getPersistenceAPI().get("PatchStoreConfiguration", null);
        assertEquals(1, dobj.size("PatchStoreConfiguration"));
        return dobj.getFirstRow("PatchStoreConfiguration");
    }
}
