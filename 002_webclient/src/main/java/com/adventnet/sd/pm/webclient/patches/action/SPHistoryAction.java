/*
 * Handles the service pack history page. It reads the sort, search and paging parameters, builds a
 * filtered and sorted history query, and loads it into a paged table model for the history view.
 * With an export or emailreport parameter it turns the same history into a report, which it either
 * exports or emails. execute calls getSPHistoryTableModel, which builds its query through
 * getSPHistorySelectQuery. execute then calls getSPHistorySelectQuery again with the same
 * arguments to get the query handed to the report engine. Request attributes carry the service
 * pack, language, search values and the next sort order back to the page.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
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

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SPHistoryAction extends Action
{

	/**
	 * Static because the static getSPHistoryTableModel logs through it as well as execute.
	 */
	private static Logger logger = Logger.getLogger(SPHistoryAction.class
			.getName());

	/**
	 * Method to fetch the history of service pack
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{

		// colName and sortType are the sort the user asked for: they drive this request's query
		// and are then flipped before being stored for the next request.
		String columnName = request.getParameter("colName");
		String sortType = request.getParameter("sortType");
		String select = null;
		String searchVal = null;

		if (request.getParameter("operation") != null
				&& request.getParameter("operation").equals("search"))
		{
			// Only a search sets select (the field) and textCriteria (the typed text); otherwise
			// both stay null and no search criteria reach the query.
			select = request.getParameter("select");
			searchVal = request.getParameter("textCriteria");
			if (!select.equals("TASKID") && !select.equals("TYPE"))
			{
				// Text fields get wildcards on both sides for a contains match, e.g. DISPLAYNAME
				// with "abc" becomes "*abc*"; TASKID and TYPE keep the exact value.
				searchVal = "*" + searchVal + "*";
			}
			if (select.equals("TYPE"))
			{
				// TYPE is searched by the numeric task type constant, so the typed name is
				// trimmed, mapped to that constant and turned back into a string.
				searchVal = String.valueOf(ClientCommonUtil
						.getTaskTypeConstant(searchVal.trim()));
			}
			request.setAttribute("result", "Search Result");
		}

		// spId and languageId are required: new Integer on a missing or non-numeric parameter
		// throws NumberFormatException.
		Integer spId = new Integer(request.getParameter("spId"));
		String spName = PMUtil.getServicePackName(spId);
		Integer languageId = new Integer(request.getParameter("languageId"));

		request.setAttribute("spId", spId);
		request.setAttribute("languageId", languageId);
		request.setAttribute("spName", spName);
		TableNavigatorModel tableModel = getSPHistoryTableModel(spId,
				languageId, columnName, sortType, select, searchVal);
		// A second query built from the same arguments, used only by the export and email report
		// below.
		SelectQuery sq = getSPHistorySelectQuery(spId, languageId, columnName,
				sortType, select, searchVal);

		request.setAttribute("select", select);
		// textCriteria is stored after the wildcard or constant conversion above, not as the user
		// typed it.
		request.setAttribute("textCriteria", searchVal);

		// toggle the sort order for the next request
		if (columnName == null && sortType == null)
		{
			// No sort was requested, so the query sorted by COMPLETIONTIME descending; the next
			// request is offered ascending.
			columnName = "COMPLETIONTIME";
			sortType = "ascending";
		}
		else if (sortType.equals("descending"))
			sortType = "ascending";

		else if (sortType.equals("ascending"))
			sortType = "descending";

		request.setAttribute("colName", columnName);
		request.setAttribute("sortType", sortType);
		// The history page is shown for every non-search request, even when the model is null. A
		// search forwards to nosearchresult when loading failed (null model) or no rows matched.
		if ( (tableModel != null && tableModel.getTotalRecordsCount() >= 1 )
				|| !"search".equals( request.getParameter( "operation" ) ) )
		{
			//********* mapping parameter value and entry per page. **********\\
			String viewName = ClientCommonUtil.getMappingParameterValue(
					mapping.getParameter(), "viewName");
			int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName,
					request.getRemoteUser());
			logger.log(Level.INFO, "The view name and entry per page : "
					+ viewName + " : " + entryPerPage);
			request.setAttribute("viewName", viewName);
			request.setAttribute("entryPerPage", String.valueOf(entryPerPage));

			// range of rows and page number to show
			long startIndex = 1;
			// The default window is the first page, rows 1 to entryPerPage, e.g. 1 to 25 when the
			// user's setting is 25. A FROM_INDEX parameter replaces it, and TO_INDEX must then
			// also be present and numeric.
			long endIndex = entryPerPage;
			if (request.getParameter("FROM_INDEX") != null)
			{
				startIndex = new Long(request.getParameter("FROM_INDEX"))
						.longValue();
				endIndex = new Long(request.getParameter("TO_INDEX"))
						.longValue();
			}
			String pageNumber = "1";
			if (request.getParameter("PAGE_NUMBER") != null)
				pageNumber = request.getParameter("PAGE_NUMBER");

			if ( tableModel!=null)
			{
				// Limits the model to the requested rows; skipped when loading the model failed.
				tableModel.showRange(startIndex, endIndex);
			}
			logger.info("ServicePackId:" + spId + " tablemodel=" + tableModel);
			request.setAttribute("Page_Number", pageNumber);
			request.setAttribute("sphistorydata", tableModel);
			try
			{
				// Either parameter builds a JasperReports print from sq. Any exception here is
				// logged, and the normal history page is returned instead.
				if (request.getParameter("export") != null
						|| request.getParameter("emailreport") != null)
				{

					// Each row gives a result field and its column header, and may give a
					// JasperReports expression using $F{...} field references to format the value,
					// such as the task type name or a formatted completion time.
					String[][] displayColumns =
					{
							{ "TASKID", "Task ID", null, null, "60" },
							{
									"TYPE",
									"Task Type",
									null,
									"com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getTaskTypeConstant(  (new Integer( $F{TYPE}.toString() )).intValue() )",
									"100" },
							{
									"COMPLETIONTIME",
									"Completion Time",
									null,
									"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{COMPLETIONTIME},\"NA\")",
									null },
							{ "REPEAT_FREQUENCY", "Repeat Frequency", "Instant",
									null, null },
							{ "DISPLAYNAME", "Display Name", "NA", null, null },
							{
									"DOWNLOADSTATUS",
									"Action Status",
									null,
									"com.adventnet.sd.pm.server.jreport.ReportUtil.getNonEmptyData($F{INSTALLSTATUS},$F{DOWNLOADSTATUS},null)",
									"100" },
							{
									"DOWNLOADREMARKS",
									"Remarks",
									null,
									"com.adventnet.sd.pm.server.jreport.ReportUtil.getNonEmptyData($F{INSTALLREMARKS},$F{DOWNLOADREMARKS},null)",
									null } };
					ReportParams params = new ReportParams();
					// Two graphs are attached, each with a title, a graph URL for this service
					// pack and language, and a width and height of 340 by 195 that match the URL's
					// size parameters.
					String[][] graphParams =
					{
							{
									"Task Type Count Graph",
									ClientCommonUtil.getPQWebURL(false)
											+ "/graph?name=ServicePackHistoryTaskTypeCount&spId="
											+ spId + "&languageId="
											+ languageId
											+ "&width=340&height=195", "340",
									"195" },
							{
									"Task Status Count Graph",
									ClientCommonUtil.getPQWebURL(false)
											+ "/graph?name=ServicePackHistoryTaskStatusCount&spId="
											+ spId + "&languageId="
											+ languageId
											+ "&width=340&height=195", "340",
									"195" } };
					params.setGraphParams(graphParams);
					params.setFormat(displayColumns);
					params.setTitle("Service Pack History Report >>" + spName);
					params.setReportName("sphistoryreport");
					// Email reports take their format from reportType, exports from the value of
					// the export parameter.
					if (request.getParameter("emailreport") != null)
						params.setReportType((String) request
								.getParameter("reportType"));
					else
						params.setReportType((String) request
								.getParameter("export"));
					params.setSelectQuery(sq);
					JasperPrint jp = ReportUtil.getReport(params, null);
					// When both export and emailreport are sent, export is checked first and wins.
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
							// Without reportType the mail is sent as pdf, although params above
							// was given null.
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
						// sendMail returning 1 shows the success message; any other value shows
						// the failure message.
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
				logger.log(Level.INFO, "Exception : ", e);
			}
			return (mapping.findForward("sphistory"));
		}
		else
		{
			return (mapping.findForward("nosearchresult"));
		}
	}

	/**
	 * Method to create the select query object to fetch the service pack
	 * history.
	 */
	public static SelectQuery getSPHistorySelectQuery(Integer spId,
			Integer languageId, String columnName, String sortType,
			String select, String searchVal)
	{
		// Starts from the base history query for this service pack and language, then ANDs any
		// search onto its existing criteria.
		SelectQuery sq = ClientCommonUtil.getServicePackHistoryAction(spId,
				languageId);

		Criteria searchCri = null;
		Criteria crt = sq.getCriteria();
		if (select != null && searchVal != null)
		{
			// A STATUS search matches either the download status or the install status column.
			if (select.equals("STATUS"))
			{
				Criteria searchCri1 = PMUtil.getSearchCriteria(sq,
						"DOWNLOADSTATUS", searchVal);
				Criteria searchCri2 = PMUtil.getSearchCriteria(sq,
						"INSTALLSTATUS", searchVal);
				// A "success" search (wrapped as *success* by execute, in any case) is widened.
				// The download side also requires the PMTaskDetails TYPE criterion and accepts
				// "Available". The install side also accepts "Installed" and "UnInstalled".
				if ( searchVal.equalsIgnoreCase( "*success*" ) )
				{
					Criteria taskTypeCrt = new Criteria(new Column(
							"PMTaskDetails", "TYPE"), new Integer(11), 0);
					searchCri1 = taskTypeCrt.and( searchCri1.or( PMUtil.getSearchCriteria( sq,
							"DOWNLOADSTATUS", "Available" ) ) );
					searchCri2 = searchCri2.or( PMUtil.getSearchCriteria( sq,
							"INSTALLSTATUS", "Installed" ) );
					
					searchCri2=searchCri2.or(PMUtil.getSearchCriteria(sq,
							"INSTALLSTATUS", "UnInstalled"));

					// synched installs also count as success
					searchCri2=searchCri2.or(PMUtil.getSearchCriteria(sq,
							"INSTALLSTATUS", "AIP Synched"));
				}
				searchCri = searchCri1.or(searchCri2);
				crt = crt.and(searchCri);
			}
			else
			{
				// Any other field uses a single criterion, added only when getSearchCriteria
				// returns one.
				searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
				if (searchCri != null)
				{
					crt = crt.and(searchCri);
				}
			}
		}
		sq.setCriteria(crt);

		SortColumn sortCol = null;

		// With no requested column the query sorts by COMPLETIONTIME descending, overriding any
		// sortType passed in.
		if (columnName == null)
		{
			sortType = "descending";
			columnName = "COMPLETIONTIME";
		}
		SortColumn sortColumn = PMUtil
				.getSortColumn(sq, columnName, sortType);

		sq.addSortColumn(sortColumn);
		return sq;
	}

	/**
	 * Runs the history query through the custom view manager and returns its data as a paged table
	 * model. Any failure is logged and null is returned, which execute treats as no rows for a
	 * search.
	 */
	public static TableNavigatorModel getSPHistoryTableModel(Integer spId,
			Integer languageId, String columnName, String sortType,
			String select, String searchVal)
	{

		SelectQuery sq = getSPHistorySelectQuery(spId, languageId, columnName,
				sortType, select, searchVal);
		try
		{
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
