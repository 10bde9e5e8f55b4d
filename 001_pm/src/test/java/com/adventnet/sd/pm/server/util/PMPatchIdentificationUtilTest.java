package com.adventnet.sd.pm.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules a scan uses to decide whether a patch's file on a system is up to date.
 */
public class PMPatchIdentificationUtilTest
{
    @Test
    public void changedFileIsJudgedByChecksumThenVersion()
    {
        assertEquals(PMPatchIdentificationUtil.CHECKSUM_MATCH,
                PMPatchIdentificationUtil.isFileUptodate("5.1.2600.1", 0, 77, "5,1,2600,1", 0, 77, "c"));
        assertEquals(PMPatchIdentificationUtil.FILE_VERSION_MATCH_CHECKSUM_MISMATCH,
                PMPatchIdentificationUtil.isFileUptodate("5.1.2600.1", 0, 77, "5,1,2600,1", 0, 78, "c"));
        assertEquals(PMPatchIdentificationUtil.FILE_VERSION_MATCH,
                PMPatchIdentificationUtil.isFileUptodate("5.1.2600.1", 0, 77, "5,1,2600,9", 0, 78, "c"));
        assertEquals(PMPatchIdentificationUtil.FILE_VERSION_NOT_MATCHED,
                PMPatchIdentificationUtil.isFileUptodate("5.1.2600.10", 0, 77, "5,1,2600,9", 0, 78, "c"));
        assertEquals(PMPatchIdentificationUtil.FILE_NOT_AVAILABLE,
                PMPatchIdentificationUtil.isFileUptodate("5.1.2600.1", 0, 77, "", -1, -1, "c"));
    }

    @Test
    public void addedDeletedAndExcludedFiles()
    {
        assertEquals(PMPatchIdentificationUtil.FILE_ADDED,
                PMPatchIdentificationUtil.isFileUptodate("1.0", 0, 1, "1,0", 5, 1, "a"));
        assertEquals(PMPatchIdentificationUtil.FILE_NOT_ADDED,
                PMPatchIdentificationUtil.isFileUptodate("1.0", 0, 1, "", -1, -1, "a"));
        assertEquals(PMPatchIdentificationUtil.FILE_DELETED,
                PMPatchIdentificationUtil.isFileUptodate("1.0", 0, 1, "", -1, -1, "d"));
        assertEquals(PMPatchIdentificationUtil.FILE_NOT_DELETED,
                PMPatchIdentificationUtil.isFileUptodate("1.0", 0, 1, "1,0", 5, 1, "d"));
        assertEquals(PMPatchIdentificationUtil.FILE_IGNORE,
                PMPatchIdentificationUtil.isFileUptodate("1.0", 0, 1, "", -1, -1, "e"));
    }

    @Test
    public void packageVersionsCompareNumbersAndLettersApart()
    {
        // a Linux package's version: the installed one must be at least the patch's
        assertTrue(PMPatchIdentificationUtil.checkAppVersion("2.4.21", "2.4.21"));
        assertTrue(PMPatchIdentificationUtil.checkAppVersion("2.4.21", "2.4.22"));
        assertFalse(PMPatchIdentificationUtil.checkAppVersion("2.4.21", "2.4.9"));
        assertFalse(PMPatchIdentificationUtil.checkAppVersion("1.10", "1.9"));
        assertTrue(PMPatchIdentificationUtil.checkAppVersion("1.9", "1.10"));
        assertTrue(PMPatchIdentificationUtil.checkAppVersion("1.2.3p4", "1.2.3p10"));
        assertFalse(PMPatchIdentificationUtil.checkAppVersion("1.2.3p10", "1.2.3p4"));
        assertFalse(PMPatchIdentificationUtil.checkAppVersion("1.2", ""));
    }
}
