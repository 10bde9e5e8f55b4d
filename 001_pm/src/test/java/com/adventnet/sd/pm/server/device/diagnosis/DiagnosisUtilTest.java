package com.adventnet.sd.pm.server.device.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The diagnosis ping: this machine answers, an unknown name is told apart from a system that does not answer. */
public class DiagnosisUtilTest
{
    @Test
    public void pingTellsAnsweringAndUnknownSystems() throws Exception
    {
        assertEquals("Ping to the system successful.", DiagnosisUtil.getPingComment("localhost", DiagnosisUtil.ping("localhost")));
        assertTrue(DiagnosisUtil.getPingComment("nosuchhost.invalid", DiagnosisUtil.ping("nosuchhost.invalid")).startsWith("Unknown host."));
    }
}
