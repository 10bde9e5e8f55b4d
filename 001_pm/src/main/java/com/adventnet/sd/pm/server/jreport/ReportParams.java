package com.adventnet.sd.pm.server.jreport;

import com.adventnet.ds.query.SelectQuery;

import java.util.Vector;

/**
 * The properties of a main report: the web actions fill it, ReportUtil reads it
 * to design the report. While designing, ReportUtil records the URL of every image
 * the report shows (logo, graphs), so that MailManager can embed them in an HTML mail.
 */
public class ReportParams
{
    String title;
    String reportName;
    String reportType;
    /** One row per column: name, display name, value when empty, expression, width. */
    String[][] format;
    /** One row per graph: title, URL, width, height. */
    String[][] graphParams;
    SelectQuery selectQuery;
    /** Set where a report is built to be mailed: then html and xls carry no images. */
    boolean isEmailReport = false;
    Vector imageURLs = new Vector();

    public ReportParams()
    {
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setReportName(String reportName)
    {
        this.reportName = reportName;
    }

    public String getReportName()
    {
        return this.reportName;
    }

    /** "pdf", "xls" or "html". */
    public void setReportType(String reportType)
    {
        this.reportType = reportType;
    }

    public String getReportType()
    {
        return this.reportType;
    }

    public void setFormat(String[][] format)
    {
        this.format = format;
    }

    public String[][] getFormat()
    {
        return this.format;
    }

    public void setGraphParams(String[][] graphParams)
    {
        this.graphParams = graphParams;
    }

    public String[][] getGraphParams()
    {
        return this.graphParams;
    }

    public void setSelectQuery(SelectQuery selectQuery)
    {
        this.selectQuery = selectQuery;
    }

    public SelectQuery getSelectQuery()
    {
        return this.selectQuery;
    }

    public boolean getIsEmailReport()
    {
        return this.isEmailReport;
    }

    /** Records the URL of an image the report shows, in the order of the report. */
    public void addImageURL(String url)
    {
        this.imageURLs.add(url);
    }

    public Vector getImageURLs()
    {
        return this.imageURLs;
    }
}
