/*
 * Handles the scheduled tasks page for one service pack and language. execute reads the sort,
 * search and paging parameters and loads a sorted, filtered table model of scheduled tasks through
 * getSPScheduleTaskTableModel. It then forwards to the schedule view. With an export or
 * emailreport parameter, the same model becomes a JasperReports print that is either forwarded for
 * export or mailed. Request attributes return the service pack, language, search values and the
 * next sort order to the page.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.util.MailManager;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class to show the schedule details for the given service pack
 */

public class SPScheduleDetailsAction extends Action
{
	private Logger logger = Logger.getLogger(SPScheduleDetailsAction.class
			.getName());

	/**
	 * Method to show the schedule details of the given service pack
	 */

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		// colName and sortType drive this request's query; afterwards they are flipped and stored
		// for the next request.
		String columnName = request.getParameter("colName");
		String sortType = request.getParameter("sortType");
		String select = null;
		String searchVal = null;

		if (request.getParameter("operation") != null
				&& request.getParameter("operation").equals("search"))
		{
			select = request.getParameter("select");
			searchVal = request.getParameter("textCriteria");
			if (!select.equals("TASKID") && !select.equals("TYPE"))
			{
				// Text fields get a contains match, e.g. STATUS with "fail" becomes "*fail*";
				// TASKID and TYPE keep exact values.
				searchVal = "*" + searchVal + "*";
			}
			if (select.equals("TYPE"))
			{
				// TYPE is searched by the numeric task type constant for the trimmed, typed name.
				searchVal = String.valueOf(ClientCommonUtil
						.getTaskTypeConstant(searchVal.trim()));
			}
			request.setAttribute("result", "Search Result");
		}

		// Required parameters: a missing or non-numeric spId or languageId throws
		// NumberFormatException.
		Integer spId = new Integer(request.getParameter("spId"));
		Integer languageId = new Integer(request.getParameter("languageId"));
		String spName = PMUtil.getServicePackName(spId);
		request.setAttribute("spId", spId);
		request.setAttribute("languageId", languageId);
		request.setAttribute("spName", spName);
		TableNavigatorModel tableModel;
		tableModel = getSPScheduleTaskTableModel(spId, languageId, columnName,
				sortType, select, searchVal);
		request.setAttribute("select", select);
		request.setAttribute("textCriteria", searchVal);

		// toggle the sort order for the next request
		if (columnName == null && sortType == null)
		{
			// No sort was requested, so the query sorted by CREATIONTIME descending; the sort
			// stored for the next request is also descending.
			columnName = "CREATIONTIME";
			sortType = "descending";
		}
		else if (sortType.equals("descending"))
			sortType = "ascending";
		else if (sortType.equals("ascending"))
			sortType = "descending";
		request.setAttribute("colName", columnName);
		request.setAttribute("sortType", sortType);

		//********* mapping parameter value and entry per page. **********\\
		String viewName = ClientCommonUtil.getMappingParameterValue(mapping
				.getParameter(), "viewName");
		int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName, request
				.getRemoteUser());
		logger.log(Level.INFO, "The view name and entry per page : " + viewName
				+ " : " + entryPerPage);
		request.setAttribute("viewName", viewName);
		request.setAttribute("entryPerPage", String.valueOf(entryPerPage));
		// range of rows and page number to show
		long startIndex = 1;
		// The first page is the default, rows 1 to entryPerPage. FROM_INDEX, when given, must come
		// with a numeric TO_INDEX.
		long endIndex = entryPerPage;
		if (request.getParameter("FROM_INDEX") != null)
		{
			startIndex = new Long(request.getParameter("FROM_INDEX"))
					.longValue();
			endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
		}

		String pageNumber = "1";
		if (request.getParameter("PAGE_NUMBER") != null)
			pageNumber = request.getParameter("PAGE_NUMBER");
		// Restricts the model to the requested row window before it is stored for the page.
		tableModel.showRange(startIndex, endIndex);
		request.setAttribute("Page_Number", pageNumber);
		request.setAttribute("spscheduledata", tableModel);
		try
		{
			if (request.getParameter("export") != null
					|| request.getParameter("emailreport") != null)
			{
				// The report is built from the fetched table model, with its fields converted to
				// string types, rather than from a select query.
				TableModel tm = ReportUtil
						.convertFieldsToStringDataTypes(tableModel);
				// Each row names a field and its header, and may give a $F{...} expression to
				// format the value. The ADMIN_STATUS expression prints Enabled for the string "3"
				// and Disabled for anything else.
				String[][] displayColumns =
				{

				// Table Items
				{ "TASKID", "Task ID", null, null, null },
						{
								"TYPE",
								"Task Type",
								null,
								"com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getTaskTypeConstant(  (new Integer( $F{TYPE}.toString() )).intValue() )",
								null },
						{
								"CREATIONTIME",
								"Creation Time",
								null,
								"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{CREATIONTIME},\"NA\")",
								null },
						{
								"SCHEDULE_TIME",
								"Scheduled Time",
								null,
								"com.adventnet.sd.pm.server.jreport.ReportUtil.formatTimestamp($F{SCHEDULE_TIME},\"Elapsed\")",
								null }, { "STATUS", "Status", null, null, null },
						{
								"REPEAT_FREQUENCY",
								"Task Frequency",
								null,
								null,
								null },
						{
								"ADMIN_STATUS",
								"Admin Status",
								null,
								"(($F{ADMIN_STATUS}.equals(\"3\"))?\"Enabled\":\"Disabled\")",
								null } };
				ReportParams params = new ReportParams();
				// One task type graph for this service pack and language, sized 370 by 195 in both
				// the URL and the width and height entries.
				String[][] graphParams =
				{ {
						"Task Type Count Graph",
						ClientCommonUtil.getPQWebURL(false)
								+ "/graph?name=ServicePackScheduledTaskTypeCount&spId="
								+ spId + "&languageId=" + languageId
								+ "&width=370&height=195", "370", "195" } };
				params.setGraphParams(graphParams);
				params.setFormat(displayColumns);
				params.setTitle("Schedule Task Report >> " + spName);
				params.setReportName("spschedulereport");
				// The report format comes from reportType for email and from the value of the
				// export parameter otherwise.
				if (request.getParameter("emailreport") != null)
					params.setReportType((String) request
							.getParameter("reportType"));
				else
					params
							.setReportType((String) request
									.getParameter("export"));

				JasperPrint jp = ReportUtil.getReport(params, null, tm);
				// export is checked before emailreport, so it wins when both are sent.
				if (request.getParameter("export") != null)
				{
					request.setAttribute("jasperprint", jp);
					request.setAttribute("reportType", request
							.getParameter("export"));
					return mapping.findForward("export");
				}
				else if (request.getParameter("emailreport") != null)
				{
					String reportType = (String) request
							.getParameter("reportType");
					if (reportType == null)
					{
						// The mail defaults to pdf when reportType is absent, although params was
						// still given null.
						reportType = "pdf";
					}
					MailManager mail = MailManager.getInstance();
					String toAddress = request.getParameter("To");
					String emailSubject = (String) request
							.getParameter("emailSubject");
					String emailContent = (String) request
							.getParameter("emailContent");

					logger.info("Email Content ::" + emailContent);

					int res = mail.sendMail(toAddress, emailSubject,
							emailContent, jp, reportType, (String) request
									.getParameter("reportName"), params
									.getImageURLs());
					// A return of 1 means the mail was sent; anything else shows the failure
					// message.
					if (res == 1)
					{
						request.setAttribute("message",
								"Report has been sent in " + reportType
										+ " format");
					}
					else
					{
						request.setAttribute("message",
								"There is a problem in sending report");
					}
					return mapping.findForward("sendemailreport");

				}

			}
		}
		catch (Exception e)
		{
			// Report failures are logged, and the normal schedule page is shown instead.
			logger.log(Level.INFO, "Exception : ", e);
		}
		return mapping.findForward("spschedule");
	}

	/**
	 * Method to fetch the model object for the given service pack
	 */
	private TableNavigatorModel getSPScheduleTaskTableModel(Integer spId,
			Integer languageId, String columnName, String sortType,
			String select, String searchVal)
	{

		// Base scheduled task query for the service pack and language. A search criterion is ANDed
		// on only when select and searchVal are both set and getSearchCriteria returns one.
		SelectQuery sq = ClientCommonUtil.getServicePackScheduledTaskSQ(spId,
				languageId);
		Criteria searchCri = null;
		Criteria crt = sq.getCriteria();

		if (select != null && searchVal != null)
		{
			searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
			if (searchCri != null)
			{
				crt = crt.and(searchCri);
			}
		}
		sq.setCriteria(crt);

		SortColumn sortCol = null;

		// With no requested column the query sorts by CREATIONTIME descending, whatever sortType
		// was passed.
		if (columnName == null)
		{
			sortType = "descending";
			columnName = "CREATIONTIME";
		}
		SortColumn sortColumn = PMUtil
				.getSortColumn(sq, columnName, sortType);

		sq.addSortColumn(sortColumn);
		try
		{
			// The custom view manager runs the query and returns a paged table model. Any failure
			// is logged and null is returned.
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);

			ViewData vData = manager.getData(cvReq);
			TableNavigatorModel tableModel = (TableNavigatorModel) vData
					.getModel();

			return tableModel;
		}

		catch (Exception ex)
		{
			logger.log(Level.INFO, "Exception : ", ex);
			return null;
		}
	}
}
