<%@ page contentType="text/html; charset=UTF-8" import="java.io.*,net.sf.jasperreports.engine.JasperPrint,com.adventnet.sd.pm.server.jreport.ReportUtil" %><%--
 The "export" forward of every list and report page: the request attributes jasperprint (JasperPrint) and reportType
 (pdf, xls or html) go out through ReportUtil's exporters. ReportUtil.exportAsHtml keeps the images in the session
 (IMAGES_MAP) and names them without a URI; they are served by the JasperReports image servlet at /jrimage, which
 reads the printed report from the session attribute below, so the image names are prefixed with that URI here.
--%><%
    JasperPrint jp = (JasperPrint) request.getAttribute("jasperprint");
    String reportType = (String) request.getAttribute("reportType");
    if (jp == null) {
%><html><body><p id="message">The report could not be made.</p></body></html><%
        return;
    }
    String toolID = jp.getName();
    if ("xls".equals(reportType)) {
        ReportUtil.exportAsXls(jp, toolID, response);
    } else if ("html".equals(reportType)) {
        session.setAttribute("net.sf.jasperreports.j2ee.jasper_print", jp);
        final StringWriter html = new StringWriter();
        ReportUtil.exportAsHtml(jp, toolID, new HttpServletResponseWrapper(response) {
            public PrintWriter getWriter() {
                return new PrintWriter(html);
            }
        }, session);
        out.clearBuffer();
        out.write(html.toString().replaceAll("src=\"null", "src=\"" + request.getContextPath() + "/jrimage?image="));
    } else {
        ReportUtil.exportAsPdf(jp, toolID, response);
    }
%>