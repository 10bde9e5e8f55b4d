/*
 * Displays Windows service pack information per product and can also export it or e-mail it as a
 * report. execute first checks that vulnerability data for Windows is loaded, then resolves the
 * language and optional product. It builds the service pack query with getServicePackDetailsQuery
 * and the product list with getProductDetailsSelectQuery, and stores both table models plus
 * scheduled and history ID lists on the request. When an export or emailreport parameter is
 * present, the same service pack model is converted into a Jasper report and forwarded or mailed.
 * Otherwise the language map is added and the normal view is shown.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.util.MailManager;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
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
 * <code>ServicePackDetailsAction</code> to display the details of Service Pack.
 */
public class ServicePackDetailsAction extends Action{

	private static Logger logger = Logger.getLogger(ServicePackDetailsAction.class.getName());
	/** 
	 * Method to list the Service Pack products and their Service Packs, with
	 * export and e-mail report options.
	 */
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
    	TableNavigatorModel tableModel = null;
    	TableNavigatorModel productDetails = null;
    	// Checking if vulnerability update is completed.
    	if(!ClientCommonUtil.isVulnerabilityUpdateOver("Windows")) {
    		request.setAttribute("type","windows");
    		request.setAttribute("title","No Service Pack Information available");
    		request.setAttribute("info","Service Pack information is not available in the server.");
    		return mapping.findForward("nopatches");
    	} 
    	
    	String strSelectedLanguageId = request.getParameter("selectedLanguageId");
    	logger.log(Level.INFO,"The selected Language : "+strSelectedLanguageId);
    	Integer selectedLanguageId = null;
    	// Without a selectedLanguageId parameter, the language configured in PMUtil is used. A
    	// supplied value must parse as an integer or NumberFormatException is thrown.
    	if(strSelectedLanguageId==null){
    		selectedLanguageId = PMUtil.getMSSelectedLanguageId();
    	}else{
    		selectedLanguageId = new Integer(strSelectedLanguageId);
    	}
    	
		String productId = request.getParameter("productId");
		Integer productIdObj = null;
		if(productId!=null){
			productIdObj = new Integer(productId);
		}
	
    	SelectQuery sq = getServicePackDetailsQuery(productIdObj, selectedLanguageId);
    	SelectQuery sq1 = getProductDetailsSelectQuery();
    	tableModel = ClientCommonUtil.getTableModel(sq);
    	productDetails = ClientCommonUtil.getTableModel(sq1);
    	request.setAttribute("servicepackdetails",tableModel);
    	request.setAttribute("productdetails",productDetails);
    	logger.log(Level.INFO,"Table Model "+tableModel);
    	// Both lists are derived from the service pack model just loaded, so they reflect the same
    	// product and language filter as the displayed rows.
    	ArrayList scheduledSPIdList = ClientCommonUtil.getServicePackListOfScheduled(tableModel);
    	request.setAttribute("scheduledSPIdList",scheduledSPIdList);
    	ArrayList historySPIdList = ClientCommonUtil.getServicePackListOfHistory(tableModel);
    	request.setAttribute("historySPIdList",historySPIdList);
    	
    	//Export Options
		String productName = null;
    	
    	// Everything from here to the catch runs inside the try: the product name lookup, report
    	// generation and mail sending. Any exception is logged; for an e-mail request it becomes
    	// an error message, and otherwise execution falls through to the normal view.
    	try {
			if(productId != null){
				productName = PMUtil.getProductName(new Integer(productId));
				request.setAttribute("productName", productName);
			}
			if(request.getParameter("export")!=null || 
					request.getParameter("emailreport")!=null){
				ReportParams params=new ReportParams();
				// Each row describes one report column as field name, header, then three optional
				// settings. DOWNLOADSTATUS supplies "Not Available" in the third slot.
				// INSTALLENABLED supplies an expression in the fourth slot that turns "true" into
				// "Supported" and any other value into "Not Supported".
				String[][] displayColumns={{"PRODUCTNAME","Product Name",null,null,null},
										 {"SHORTNAME","SP Name",null,null,null}, 				// NO I18N
										 {"RELEASEDATE","Release Date",null,null,null},			// NO I18N
										 {"INSTALLENABLED","Support Status",null,"( ($F{INSTALLENABLED}.toString().equals(\"true\"))?\"Supported\":\"Not Supported\")",null}, // NO I18N
										 {"DOWNLOADSTATUS","Download Status","Not Available",null,null} // NO I18N
										};
				params.setFormat(displayColumns);
				String rtitle = "ServicePack Information"; 			// NO I18N
				if(productName != null){
					rtitle = rtitle + " >> "+productName;
				}
				params.setTitle(rtitle);
				params.setReportName("servicepackinfo");
				TableModel tm=ReportUtil.convertFieldsToStringDataTypes(tableModel);
				// The report format comes from reportType for e-mail requests and from the value
				// of the export parameter for exports. If both export and emailreport are present,
				// the export branch below wins.
				if(request.getParameter("emailreport")!=null){
					params.setReportType(request.getParameter("reportType"));
				}else{
					params.setReportType(request.getParameter("export"));
				}
				JasperPrint jp=ReportUtil.getDeploymentReport(params,tm,1,false);
				if(request.getParameter("export")!=null){
					request.setAttribute("jasperprint",jp);
					request.setAttribute("reportType",request.getParameter("export"));
					return mapping.findForward("export");
				}else if(request.getParameter("emailreport")!=null){
					String reportType=request.getParameter("reportType");
					// The mail format falls back to "pdf" when reportType is absent. That fallback
					// is used for the sendMail call and the confirmation message, but not for the
					// report parameters set earlier.
					if(reportType==null){
						reportType="pdf";
					}
					MailManager mail=MailManager.getInstance();
					String toAddress=request.getParameter("To");
					String emailSubject=request.getParameter("emailSubject");
					String emailContent=request.getParameter("emailContent");
					logger.info("Email Content ::"+emailContent);
					int res=mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType,
							request.getParameter("reportName")); 	// NO I18N
					// sendMail returning 1 is treated as success. Any other value produces the
					// failure message, though the request is still forwarded to "sendemailreport".
					if(res==1){
						request.setAttribute("message","Report has been sent in "+reportType+" format"); // No i18N
					}else{
						request.setAttribute("message","There is a problem in sending report"); // No i18N
					}
					return mapping.findForward("sendemailreport");
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception while generating Service Pack report",e);	// NO I18N
			if(request.getParameter("emailreport")!=null){
				request.setAttribute("message","There is a problem in sending report"); // No i18N
				return mapping.findForward("sendemailreport");
			}
		}
		
    	// The language map and the resolved language ID let the view render its language selector
    	// with the current choice selected.
    	HashMap languageMap = PMUtil.getLanguages();
    	request.setAttribute("languageMap",languageMap);
    	request.setAttribute("selectedLanguageId", selectedLanguageId);
		return mapping.findForward("success");
	}
	
	/**
	 * Lists products that have an MSProduct entry. The inner join with Product supplies each
	 * product's name under the alias PRODUCTNAME next to PRODUCTID.
	 */
	public static SelectQuery getProductDetailsSelectQuery() {
		SelectQuery sq			= new SelectQueryImpl(new Table("MSProduct"));
    	Join join1 				= new Join("MSProduct", "Product", new String[] {"PRODUCTID"}, new String[] {"PRODUCTID"}, Join.INNER_JOIN);
        sq.addJoin(join1);
        
        Column col1				= new Column("MSProduct", "PRODUCTID");
        Column col2				= new Column("Product", "NAME", "PRODUCTNAME");
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        return sq;
	}

	/**
	 * Builds the per-product service pack query for one language. The inner join to PMSPLocation
	 * carries the language and TYPE = 0 conditions inside the join itself, so only packs with a
	 * location row for that language appear. The left join to ServicePackStoreLocation, also
	 * restricted to that language, keeps packs that have no store row, and for those
	 * DOWNLOADSTATUS is null. Rows whose SHORTNAME is "Gold" are excluded. A non-null productId
	 * limits the result to that product, and rows are sorted by product name with the ascending
	 * flag true.
	 */
	public static SelectQuery getServicePackDetailsQuery(Integer productId, Integer languageId) {
    	SelectQuery sq			= new SelectQueryImpl(new Table("Product"));
    	Join join1 				= new Join("Product", "MSProduct", new String[] {"PRODUCTID"}, new String[] {"PRODUCTID"}, Join.INNER_JOIN);
        Join join2 				= new Join("MSProduct", "MSAvailableSP", new String[] {"PRODUCTID"}, new String[] {"PRODUCTID"}, Join.INNER_JOIN);
        Join join3 				= new Join("MSAvailableSP", "MSServicePack", new String[] {"SERVICEPACKID"}, new String[] {"SERVICEPACKID"}, Join.INNER_JOIN);
        Join join4 				= new Join("MSServicePack", "PMMSServicePackInfo", new String[] {"SERVICEPACKID"}, new String[] {"SERVICEPACKID"}, Join.INNER_JOIN);
        
        Criteria crtML1A 		= new Criteria(new Column("MSServicePack","SERVICEPACKID"), new Column("PMSPLocation","SERVICEPACKID"), Criteria.EQUAL);
        Criteria crtML2A 		= new Criteria(new Column("PMSPLocation","LANGUAGEID"), languageId, Criteria.EQUAL);
        Criteria crtML3A 		= new Criteria(new Column("PMSPLocation","TYPE"), new Integer(0), Criteria.EQUAL);
        Criteria crtMLA 		= crtML1A.and(crtML2A).and(crtML3A);  
        Join join5 				= new Join("MSServicePack", "PMSPLocation", crtMLA,Join.INNER_JOIN);
        
        Criteria crtML1 		= new Criteria(new Column("MSServicePack","SERVICEPACKID"), new Column("ServicePackStoreLocation","SERVICEPACKID"), Criteria.EQUAL);
        Criteria crtML2 		= new Criteria(new Column("ServicePackStoreLocation","LANGUAGEID"), languageId, Criteria.EQUAL);
        Criteria crtML 			= crtML1.and(crtML2);
        Join join6 				= new Join("MSServicePack", "ServicePackStoreLocation", crtML, Join.LEFT_JOIN);
        
        sq.addJoin(join1);
        sq.addJoin(join2);
        sq.addJoin(join3);
        sq.addJoin(join4);
        sq.addJoin(join5);
        sq.addJoin(join6);
        
        
        Column col1				= new Column("Product", "PRODUCTID");
        Column col2				= new Column("Product", "NAME", "PRODUCTNAME");
        Column col3				= new Column("MSProduct", "CURRENTSERVICEPACKID");
        Column col4				= new Column("MSServicePack", "SERVICEPACKID");
        Column col5				= new Column("MSServicePack", "NAME", "SPNAME");
        Column col6				= new Column("ServicePackStoreLocation", "STATUS", "DOWNLOADSTATUS");
        Column col7				= new Column("MSServicePack", "SHORTNAME");
        Column col8				= new Column("PMMSServicePackInfo", "INSTALLENABLED");
        Column col9				= new Column("MSServicePack", "RELEASEDATE");
        Column col10			= new Column("PMSPLocation","PATH");
        Column col11			= new Column("PMSPLocation","LANGUAGEID");
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        sq.addSelectColumn(col3);
        sq.addSelectColumn(col4);
        sq.addSelectColumn(col5);
        sq.addSelectColumn(col6);
        sq.addSelectColumn(col7);
        sq.addSelectColumn(col8);
        sq.addSelectColumn(col9);
        sq.addSelectColumn(col10);
        sq.addSelectColumn(col11);
        
        Criteria crt = new Criteria(new Column("MSServicePack", "SHORTNAME"), "Gold", Criteria.NOT_EQUAL);
        if(productId != null){
        	Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, Criteria.EQUAL);
        	crt = crt.and(crt1);
        }
        
        sq.setCriteria(crt);
        sq.addSortColumn(new SortColumn(new Column("Product", "NAME"), true));
        
        logger.log(Level.INFO,"The SQ : "+sq);

        return sq;
    }
}
