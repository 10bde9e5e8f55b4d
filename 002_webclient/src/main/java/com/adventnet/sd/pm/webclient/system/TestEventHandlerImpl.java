/*
 * Forwards diagnosis test events to the servlet's output: each result is turned into display
 * strings through DiagnosisUtil and written with the servlet's setTestResultContent to the writer
 * given at construction.
 */
package com.adventnet.sd.pm.webclient.system;

import com.adventnet.sd.pm.server.device.diagnosis.DiagnosisUtil;
import com.adventnet.sd.pm.server.device.diagnosis.TestEventHandler;
import com.adventnet.sd.pm.server.device.diagnosis.TestResult;

import java.io.PrintWriter;

/**
 *
 *
 * This class is implementation for TestEventHandler which is subscriberd for Diagnose Device Test
 */


class TestEventHandlerImpl implements TestEventHandler{

    DiagnoseDeviceServlet ser = null;
    PrintWriter out = null;
    public TestEventHandlerImpl(DiagnoseDeviceServlet ser,PrintWriter out) {
        this.ser = ser;
        this.out = out;
    }

    public int testEvent (TestResult testResult) {
        // Events whose runningStatus is 1 are skipped, so only events with another status reach
        // the page.
        if ( testResult.runningStatus == 1 ) {
            return 0;
        }

        String testType = DiagnosisUtil.getTestStringValue(testResult.test);
        String comment = testResult.comment;
        String result = DiagnosisUtil.getTestResultStringValue(testResult.result);
        ser.setTestResultContent(out,testType,comment,result);
        return 0;
    }

   public void testingStarted() {

    }

   public void testingCompleted() {

    }

}
