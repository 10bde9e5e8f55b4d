package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.util.Properties;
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
 * The <code>ServicePackDetailsAction</code> is to produce the table for the data collected
 * from the DB on the selected device to Display the all the details of the servicepack on the selected devices.
 */

public class ServicePackDetailsAction extends Action
{
     private Logger logger = Logger.getLogger(ServicePackDetailsAction.class.getName());
    
    /**
     * Method to process incoming Servicepack details page request and to send a response
     * back to the client with the generated list table details.
     * @param mapping The ActionMapping, through which the ActionServlet selected
     * this <code>Action</code> instance.
     * @param form The <code>FormBean</code> specified in the ActionMapping.
     * @param request The <code>HttpServletRequest</code> we are processing.
     * @param response The <code>HttpServletResponse</code> we will create.
     * @return The ActionForward instance describing where and how control should
     * be forwarded, or <code>null</code> if the response has already been completed.
     */
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {

        long start=System.currentTimeMillis();
        // DEVICEID is required and must be numeric.
        Integer deviceId = new Integer(request.getParameter("DEVICEID"));
        Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
        String deviceName = deviceInfoProp.getProperty("DEVICENAME");
        String osType = deviceInfoProp.getProperty("TYPE");



		
		request.getParameter("colName");
		request.getParameter("sortType");

        String select = null;
        String searchVal = null;


        // A search wraps the text in wildcards: "net" becomes "*net*". textCriteria must be
        // present when operation is search.
        if((request.getParameter("operation") != null) && (request.getParameter("operation").equals("search")) )
        {
            select = request.getParameter("select");
            searchVal = request.getParameter("textCriteria");
            searchVal = searchVal.concat("*");
            String temp = "*";
            searchVal = temp.concat(searchVal);
            request.setAttribute("result", "Search Result");
        }

        javax.swing.table.TableModel tableModel = null;
        tableModel = com.adventnet.sd.pm.server.util.ScanUtil.getServicePackDetails(deviceId, select, searchVal);

		request.setAttribute("DEVICENAME",deviceName);
		request.setAttribute("DEVICEID",deviceId);

		// Without a table model the page shows only the device name and id, with no paging or
		// export.
		if (tableModel == null)
		{
			return (mapping.findForward("servicepackdetails"));
		}
		// Rows 1 to 25 are shown by default. When FROM_INDEX is given, TO_INDEX must be given too,
		// and both must be numeric. The model must be a TableNavigatorModel for showRange.
		long startIndex = 1;
		long endIndex = 25;

		if(request.getParameter("FROM_INDEX")!=null)
		{
			startIndex =new Long(request.getParameter("FROM_INDEX")).longValue();
			endIndex =new Long(request.getParameter("TO_INDEX")).longValue();
		}
		String pageNumber="1";
		if(request.getParameter("PAGE_NUMBER")!=null)
		{
			pageNumber =request.getParameter("PAGE_NUMBER");
		}
		( (TableNavigatorModel)tableModel).showRange(startIndex,endIndex);

		// The same model is exposed under two attribute names.
		request.setAttribute("servicepackdetails", tableModel);
		request.setAttribute("Page_Number",pageNumber);

		request.setAttribute("userdata",tableModel);


        request.setAttribute("OSTYPE",osType);

        // Measured before export, so the time excludes report generation.
        long timeTaken =  (System.currentTimeMillis()-start) ;
        request.setAttribute("timeTaken",String.valueOf(timeTaken));

        // Exporting
        try
        {

            // Export converts the fields to strings and lists four columns. Each entry names the
            // field and its header, and the remaining three values are null. If export fails, the
            // normal details page is shown.
            if(request.getParameter("export") != null)
            {
                JasperPrint jp = null;
                TableModel tm = ReportUtil.convertFieldsToStringDataTypes(tableModel);

                String[][] displayColumns = { {"PRODUCTNAME","Product Name",null,null,null}, {"SPSHORTNAME","SP Name",null,null,null},{"RELEASEDATE","Release Date",null,null,null}, {"REMARKS","Remarks",null,null,null}
               	

                                            };
                ReportParams params = new ReportParams();

                params.setFormat(displayColumns);
                params.setTitle("Service Pack Details");
                params.setReportName("schedulereport");
                params.setReportType(request.getParameter("export"));

                jp = ReportUtil.getReport(params, null, tm);

                request.setAttribute("jasperprint", jp);
                request.setAttribute("reportType", request.getParameter("export") );

                return mapping.findForward("export");
            }
        }catch(Exception e)
        {
            logger.info("Exception : "+e);
			e.printStackTrace();
        }

		return mapping.findForward("servicepackdetails");
    }

}
