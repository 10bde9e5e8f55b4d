/*
 * Declares an empty Struts action; all behavior is inherited from Action.
 */
package com.adventnet.sd.pm.webclient.reports.action;

import org.apache.struts.action.Action;

public class ScanHistoryReportAction extends Action {
}
