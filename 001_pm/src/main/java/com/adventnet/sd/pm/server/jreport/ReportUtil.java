/*
 * Builds JasperReports designs in code, fills them, and streams the result to HTTP responses as
 * PDF, XLS or HTML. The main getReport variants turn a ReportParams format table into declared
 * fields, a title band (logo, date, title, optional sub-reports and graphs), a page header of
 * column labels, a striped detail band and a PDF-only page footer. They then compile the design
 * and fill it through compileToJasperPrint, from either the database connection or a TableModel.
 * Helper methods build the shared bands, graph images and fixed sub-report layouts. The static
 * fonts, normalSize and graphHeaderHeight are shared by every call, and each builder runs
 * initializeJasperDesign on a new design before adding elements that use those fonts.
 */
package com.adventnet.sd.pm.server.jreport;

import com.adventnet.authorization.AuthorizationEngine;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.awt.Color;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseBox;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JRDesignReportFont;
import net.sf.jasperreports.engine.design.JRDesignSubreport;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;

public class ReportUtil
{
    private static Logger logger = Logger.getLogger(ReportUtil.class.getName());
    
    /**
     * Point size used to build the shared fonts below. They are created once at class load from
     * the initial value 9, so later writes to normalSize by the report builders leave those font
     * objects unchanged.
     */
    private static int normalSize=9; 
    /**
     * These report fonts are shared static objects that initializeJasperDesign registers into
     * every new design. The first argument is the font name that text fields refer to, so each
     * name must stay distinct within a design.
     */
    private static JRDesignReportFont normalFont = JRUtil.getJRDesignReportFont("Arial_normal","Verdana",normalSize,false,false);
    private static JRDesignReportFont pageFooterFont = JRUtil.getJRDesignReportFont("pagefooter_reportname","Verdana",normalSize+1,true,false);
    private static JRDesignReportFont boldFont =JRUtil.getJRDesignReportFont("Arial_bold","Verdana",normalSize,true,false);
    private static JRDesignReportFont titleFont = JRUtil.getJRDesignReportFont("title_font","Verdana",normalSize+4,true,false);
    private static JRDesignReportFont pageHeaderFont = JRUtil.getJRDesignReportFont("pageheader_font","Verdana",normalSize,true,false);
    private static JRDesignReportFont groupHeaderFont = JRUtil.getJRDesignReportFont("grpheader_font","Verdana",normalSize,true,false);
    
    /**
     * Height of the title strip that drawGraph places above each graph image. It is public and
     * static, so a change affects every later graph and the band growth that drawGraph computes.
     */
    public static int graphHeaderHeight = 20;

    /**
     * Wraps a single sub-report in a one-element array, or passes a null array when there is none,
     * then delegates to the query-based builder. The trailing 0 only selects the array overload.
     */
    public static JasperPrint getReport(ReportParams designparams,SubReportParams subparams) throws Exception
     {
        if( subparams  == null )
        {
            SubReportParams temp[] = null;
            return getReport(designparams,temp,0);
        }
        else
        {
             SubReportParams temp[] = new SubReportParams[1];
             temp[0] = subparams ;
             return getReport(designparams,temp,0);    
        }
     }
     
    
    /**
     * Builds the report from the ReportParams select query. It declares a field for every select
     * column, keeps as report columns only those named in the format table, sizes them, assembles
     * the title, header, detail and footer bands, then turns the query into SQL for the design and
     * fills it from the database connection. A select query is required, because its columns are
     * read without a null check.
     */
    public static JasperPrint getReport(ReportParams designparams,SubReportParams [] subparams,int dummy) throws Exception
     {
     
        // Runs before compileReport so that classes named in generated expressions, such as
        // ReportUtil in the date cells, are on the Jasper compile class path.
        setJasperClasspath();
        Locale currLocale = null;
        String [][] displayColumnsStr = designparams.getFormat();         
       
        SelectQuery qry = designparams.getSelectQuery();         
        if(qry != null)
        {
            // Clearing the range removes any row limit from the query, so the generated SQL, and
            // therefore the report, covers every row the query returns.
            qry.setRange(null);  
        }
       
        String title = designparams.getTitle();
        String reportName = designparams.getReportName();
        String reportType = designparams.getReportType();
        
        boolean exportToExcel = false;
        boolean exportToPdf = true;
        boolean exportToHtml = false;
        // At most one of these flags is true, for xls, pdf or html. Any other type, or null,
        // leaves all three false, so such a report also gets no page footer, since the footer is
        // attached only for pdf.
        exportToExcel = ((reportType != null) && reportType.equals("xls"))?true:false;
        exportToPdf = ((reportType != null) && reportType.equals("pdf"))?true:false;
        exportToHtml = (reportType != null) && reportType.equals("html") ? true : false;
        boolean isEmailReport = designparams.getIsEmailReport();
        boolean isImagesAllowed = true;
        //For export to email in html or xls, images are not allowed
        if(isEmailReport && (exportToHtml || exportToExcel))
        {
            isImagesAllowed = false;
        }
        logger.info("isimages allowed\t >>" + isImagesAllowed);        
        logger.info("isEmailReport  \t >>" + isEmailReport);
        logger.info("exportToHtml  \t >>" + exportToHtml);
        
        //Convert the String Array to Array List
        ArrayList displayColumns = new ArrayList();
        Properties prop = new Properties();
        Properties emptyValuesMapping = new Properties();
        Properties colspan = new Properties();
        Properties  colwidth = new Properties();
        // Each format row must have at least five entries: [0] the column alias, [1] the header
        // label, [2] the text shown for empty values, [3] a replacement value expression stored in
        // colspan, and [4] a column width. Null entries are simply not mapped. Example:
        // {"NAME","Name",null,null,"200"} gives the header Name and a width of 200, and empty
        // cells show the default dash.
        for(int i=0;i<displayColumnsStr.length;i++)
        {
            displayColumns.add(displayColumnsStr[i][0]);
            if(displayColumnsStr[i][1] != null)
            {
                prop.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][1]);
            }
            if(displayColumnsStr[i][2] != null)
            {
                emptyValuesMapping.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][2]);
            }
            if(displayColumnsStr[i][3] != null)
            {
                colspan.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][3]);
            }
            if(displayColumnsStr[i][4] != null)
            {
                colwidth.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][4]);
            }            
        }
        
        JasperDesign jasperDesign = new JasperDesign ();   
        jasperDesign.setName("PQReport");
        JRDesignField field = null;       
        JRDesignBand band = null;
        JRDesignTextField textField1 = null;
        JRDesignLine line = null;
        JRDesignLine hline = null;
        JRDesignExpression expression = null;
        JRDesignTextField txt=null;
        JRDesignTextField txtField=null;
        JRDesignTextField txtField1=null;
        JRDesignExpression exp=null;
        Class classType = String.class;
        initializeJasperDesign(jasperDesign);
        // normalSize is static, so this Excel value stays for later callers until
        // initializeJasperDesign or another builder resets it.
        if(exportToExcel)
        {
            normalSize = 10;
        }
    
        int groupColIndex = 0;       
        List reportCols = new ArrayList();
        List repCols = new ArrayList();
        List indices = new ArrayList();
        int width = 0;
        // Fields are declared for all select columns. The display filter is applied afterwards to
        // a copy, so the query's own column list stays whole for the SQL built at the end.
        List selectCols = qry.getSelectColumns();
        int noCols = selectCols.size();
        HashMap fieldTypes = getFieldTypes(selectCols);
        repCols = new ArrayList (selectCols);
        reportCols = new ArrayList();
        for(int i=0;i<repCols.size();i++)
        {
            Column col = (Column)repCols.get(i);
            field = new JRDesignField();
            field.setName(col.getColumnAlias());
            String tableAlias = col.getTableAlias();
            // LastScanned is declared as Long without a metadata lookup. Every other column takes
            // its class from the table definition found by its table alias, so that alias must
            // name a table known to MetaDataUtil.
            if( col != null && col.getColumnName().equals("LastScanned")  )
            {
                field.setValueClass(Long.class);
            }
            else 
            {
                TableDefinition tableDef = MetaDataUtil.getTableDefinitionByName(tableAlias);
                ColumnDefinition colDef = tableDef.getColumnDefinitionByName(col.getColumnName());
                Class classType1 = getJavaClassForType(colDef.getDataType());
                field.setValueClass(classType1);
            }
            try
            {
                // addField throws when the name is already declared, for example when two select
                // columns share an alias. The duplicate is logged and skipped, so the first
                // declaration stands.
                jasperDesign.addField(field);
            }catch(Exception e)
            {
                logger.log( Level.WARNING, "Duplicate declaration of field: {0}", new String [] {field.getName()} );
            }
        }
            
        // repCols is a copy of the query's list, so filterSelectColumns removes the columns that
        // are not displayed from that copy only. Report columns then follow select-query order,
        // not the order of the format table.
        repCols= filterSelectColumns(repCols,displayColumns);

        // columnlen is indexed in step with repCols and reportCols, which grow together here by
        // one entry per kept column.
        int columnlen[] = new int[repCols.size()];
        for( int i=0; i < repCols.size() ; i++ )
        {
            Column col = ((Column)repCols.get(i));
            String tableAlias = col.getTableAlias();
            classType = String.class;
            if( col.getColumnName().equals("LastScanned")  )
            {
                classType = Long.class;
            }
            if( !col.getColumnName().equals("LastScanned")  )
            {
                TableDefinition tableDef = MetaDataUtil.getTableDefinitionByName(tableAlias);
                ColumnDefinition colDef = tableDef.getColumnDefinitionByName(col.getColumnName());
                classType = getJavaClassForType(colDef.getDataType());
            }
            ReportColumn reportCol = new ReportColumn();   
            
            // The display name is the alias with underscores turned into spaces. The header,
            // empty-value and colspan lookups below key on this name, so a format key must equal
            // the alias written that way to take effect.
            String displayName=col.getColumnAlias().replace('_',' ');
            String tableName = col.getTableAlias();
            String fieldType=(String)fieldTypes.get(tableName+":"+col.getColumnName());
            reportCol.setDisplayName(displayName);
            // The value field is a Jasper field reference such as $F{NAME}. It is pasted as text
            // into the cell expressions built for the detail band.
            reportCol.setValueField("$F{"+col.getColumnAlias()+"}");
            reportCol.setDataType(classType);
            reportCol.setSrcColumn(col);
            reportCols.add(reportCol);
            // The width comes from the format table when one is given, otherwise from
            // JRUtil.columnWidth. A non-numeric width throws NumberFormatException. width
            // accumulates the total used for page sizing, rules and header fields.
            if( colwidth.getProperty(col.getColumnAlias()) != null )
            {
                int temp = new Integer(colwidth.getProperty(col.getColumnAlias())).intValue();
                width = width+temp;
                columnlen[i] = temp;
            }
            else
            {
                width = width+JRUtil.columnWidth;
                columnlen[i] = JRUtil.columnWidth;
            }                     
        }
        
        // Narrow reports are stretched to 700 by spreading the shortfall evenly. Example: widths
        // 100, 150 and 200 total 450; the 250 shortfall gives 83 per column, so the columns become
        // 183, 233 and 283. Integer division makes them sum to 699, while width is set to 700.
        // With no columns the divisor is forced to 1 to avoid division by zero.
        if(width <700)
        {
            int oldwidth = width;
            width = 700;
            int z = 700 - oldwidth;
            int temp = columnlen.length;
            temp = temp==0?1:temp;
            int z1 = z / temp;
            for(int i=0 ; i < columnlen.length ; i++)
            {
                columnlen[i] = columnlen[i]+z1;
            }                                              
        }
        
        // ReportTitle must be declared before compiling, because the title band and the page
        // footer reference $P{ReportTitle}. Its value is supplied in the params map at fill time.
        JRDesignParameter parameter = new JRDesignParameter();
        parameter.setName("ReportTitle");
        parameter.setValueClass(String.class);
        jasperDesign.addParameter(parameter);

        // Graphs are left out for Excel. isImagesAllowed, which is false only for emailed html or
        // xls, governs just the logo inside getTitleBand.
        band = getTitleBand(width,designparams,subparams,isImagesAllowed);   
        if(!exportToExcel) 
        {
            addImages(designparams,band,width);
        }
        jasperDesign.setTitle(band);
        
        // The page header band is 60 high. Column labels sit at y 30 in its lower half, leaving
        // the top for the report date and rule that print from page 2 onward.
        band = new JRDesignBand();
        band.setHeight(60);
        int x=0;
        int yVal=30;            
        for(int i =0 ; i < reportCols.size() ; i++)
        {
            ReportColumn rc = (ReportColumn)reportCols.get(i);
            int columnwidth =columnlen[i];
            // Label cells are laid edge to edge from x 0, each as wide as its padded column, so
            // the header lines up with the detail cells that use the same columnlen steps.
            txt = JRUtil.getJRDesignTextField(x,yVal,columnwidth,30,pageFooterFont,new Color(78,131,175),Color.WHITE,(byte)2,(byte)2);
            
            Column srcCol = rc.getSrcColumn();
            String prefix =  null;
            exp = new JRDesignExpression();
            exp.setValueClass(String.class); 
            String mappedColName = rc.getDisplayName();
            // The header label is the format table's second entry when present, otherwise the
            // display name. It is placed inside a quoted expression literal, so a label containing
            // a double quote or backslash changes the compiled expression text.
            if( prop.getProperty(mappedColName) != null )
            {
                mappedColName = prop.getProperty(mappedColName);
            }
            if(prefix == null)
            {
                exp.setText("\""+mappedColName+"\"");
            }
            else
            {
                exp.setText("\""+prefix+mappedColName+"\"");
            }   
            txt.setExpression(exp);
            band.addElement(txt);                         
                        
            x=x+columnwidth;   
        }
        // The report date is repeated at the top of later pages only, because page 1 already shows
        // the date in the title band. The rule under it shares the same print-when expression.
        textField1 = JRUtil.getJRDesignTextField(0,1,width,20,normalFont,null,null,(byte)3,(byte)2,false);
        expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        
        expression.setText("\"Report Date:\"+(new Date()).toString()");
        textField1.setExpression(expression);
        
        JRDesignExpression printwhenexp2 = new JRDesignExpression();
        printwhenexp2.setValueClass(Boolean.class);
        printwhenexp2.setText("(new Boolean(($V{PAGE_NUMBER}.intValue()>1)))");    
        textField1.setPrintWhenExpression(printwhenexp2);         
        
        hline = new JRDesignLine();
        hline.setX(0);
        hline.setY(textField1.getY() + textField1.getHeight());
        hline.setWidth(width);
        hline.setHeight(0);
        hline.setDirection((byte)1);
        hline.setBackcolor(new Color(0,0,0));
        hline.setForecolor(new Color(0,0,0));
        hline.setPrintWhenExpression(printwhenexp2);
        band.addElement(hline);
        band.addElement(textField1); 
        
        jasperDesign.setPageHeader(band);  
        
        // The detail band is 16 high and does not split, so a row is not broken across pages.
        // lines collects the bottom rule of each cell so they can be added after all the cells.
        List lines =new ArrayList();
        band = new JRDesignBand();
        band.setHeight(16);          
        band.setSplitAllowed(false);
        x=1;     
        for(int i =0 ; i < reportCols.size() ; i++)
        {
            ReportColumn col = (ReportColumn)reportCols.get(i);
            Column srcCol = col.getSrcColumn();
            String mappedColName = col.getDisplayName();
            if( prop.getProperty(mappedColName) != null )
            {
                mappedColName = prop.getProperty(mappedColName);
            }
            int columnwidth =columnlen[i];
            // Excel cells fill the full column width at height 15 with no gap. Other formats inset
            // each cell to width-2 and height 14 at y 1, so the grid rules drawn at the right edge
            // and at y 15 fall outside the text area.
            if(exportToExcel)
            {
                txtField = JRUtil.getJRDesignTextField(x,0,columnwidth,15,normalFont,new Color(245,245,245),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                txtField1 = JRUtil.getJRDesignTextField(x,0,columnwidth,15,normalFont,new Color(255,255,255),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                x=x+columnwidth;   
            }
            else
            {
                txtField = JRUtil.getJRDesignTextField(x,1,columnwidth-2,14,normalFont,new Color(245,245,245),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                txtField1 = JRUtil.getJRDesignTextField(x,1,columnwidth-2,14,normalFont,new Color(255,255,255),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                x=x+columnwidth;   
            }                  
            
            exp = new JRDesignExpression();
            exp.setValueClass(String.class);   
            StringBuffer sb = new StringBuffer();
            // Empty cells show "-" unless the format table's third entry supplies other text for
            // this display name.
            String emptyValue = "-";
            if( emptyValuesMapping.getProperty(col.getDisplayName()) != null )
            {
                emptyValue = emptyValuesMapping.getProperty(col.getDisplayName());
            }            
            
            // Date columns call formatDate through its full class name, because the expression is
            // compiled into a generated report class. formatDate returns the empty text for a null
            // or empty value.
            if( col.getDataType() == Date.class )
            {
                exp.setValueClass(String.class);
                sb = new StringBuffer();
                sb.append("com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate( "+col.getValueField() +",\""+emptyValue+"\")");//No I18N
            }
            else
            {
                sb = new StringBuffer();
                exp.setValueClass(String.class);
                // A colspan entry replaces the field reference with its own expression text and
                // also rewrites the ReportColumn's value field. The cell then shows a space
                // followed by that expression's value, with no empty check.
                if( colspan.getProperty(col.getDisplayName()) != null )
                {
                    col.setValueField( colspan.getProperty(col.getDisplayName()) );
                    sb.append("(\" \"+"+col.getValueField()+")");//No I18N
                }
                else
                {
                    // Produces $F{X} == null || $F{X}.toString().trim().equals("") ? " -" : ("
                    // "+$F{X}). Example: a null or blank value shows " -", and the value abc shows
                    // " abc". The empty text is also inside a literal, so it must not contain
                    // quotes.
                    sb.append(col.getValueField()
                                        +" == null || " +col.getValueField()+".toString().trim().equals(\"\")"
                                        + "? \" "+emptyValue+"\":(" );//No I18N
                                            
                    sb.append("\" \"+"+col.getValueField()+")");//No I18N
                }                
            }
            if(col.isGroupByColumn())
            {
                exp.setText(sb.toString());
            }
            else
            {
                exp.setText(sb.toString());
            }            
            txtField.setExpression(exp);   
            txtField1.setExpression(exp);
            
            // Builds the bottom rule of the cell for non-Excel output, at the field's bottom edge
            // (y 15) and matching its width. It is collected here and added after every cell.
            if(!exportToExcel)
            {  
                line = new JRDesignLine();
                line.setX(txtField.getX() );
                line.setY(txtField.getY() + txtField.getHeight() );
                line.setWidth(txtField.getWidth());
                line.setHeight(0);
                line.setDirection((byte)1);
                line.setBackcolor(new Color(204,204,204));
                line.setForecolor(new Color(204,204,204));
                lines.add(line);  
            }
            
            // Alternate row backgrounds: odd rows use txtField, even rows use txtField1
            JRDesignExpression printwhenexp = new JRDesignExpression();
            printwhenexp.setValueClass(Boolean.class);
            // REPORT_COUNT is 1 for the first row, so the first row uses the (245,245,245)
            // background, the second the white one, and so on. Exactly one of the two stacked
            // fields prints per row.
            printwhenexp.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)!=0)))");

            txtField.setPrintWhenExpression(printwhenexp);
        
            JRDesignExpression printwhenexp1 = new JRDesignExpression();
            printwhenexp1.setValueClass(Boolean.class);
            printwhenexp1.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)==0)))");

            txtField1.setPrintWhenExpression(printwhenexp1);
            
            band.addElement(txtField);                                       
            band.addElement(txtField1);                                       
            
            // Each column adds a vertical rule at its right edge (x + width) and another at x 0.
            // The rule at 0 forms the left border, and the right-edge rules separate the columns.
            JRDesignLine dl = new JRDesignLine();
            dl.setStretchType((byte)1);
            dl.setX(txtField.getX() + txtField.getWidth());
            dl.setY(1);
            dl.setWidth(0);
            dl.setHeight(14);
            dl.setDirection((byte)1);
            dl.setBackcolor(new Color(204,204,204));
            dl.setForecolor(new Color(204,204,204));
            dl.setStretchType((byte)2);         
            
            band.addElement(dl);   
            
            dl = new JRDesignLine();
            dl.setStretchType((byte)1);
            dl.setX(0);
            dl.setY(1);
            dl.setWidth(0);
            dl.setHeight(14);
            dl.setDirection((byte)1);
            dl.setBackcolor(new Color(204,204,204));
            dl.setForecolor(new Color(204,204,204));
            dl.setStretchType((byte)2);         
            
            band.addElement(dl);   
        }    
        
        if(!exportToExcel)
        {
            // Row rules are appended after every cell and vertical rule, so they come last in the
            // band's element list. They are added from the last column back to the first.
            for(int l=lines.size()-1;l>=0;l--)
            {
                band.addElement((JRDesignLine)lines.get(l));
            }
        }
        jasperDesign.setDetail(band);
        band = getPageFooterBand(width);    
        
        // The footer is attached only for PDF. HTML, XLS or any other type gets no page footer.
        if (exportToPdf)
        {
            jasperDesign.setPageFooter(band);
        }
        
        // The page grows to the content width plus 40 when needed, which matches the 20-pixel left
        // and right margins set by initializeJasperDesign.
        if( width >= jasperDesign.getPageWidth() )
        {
            jasperDesign.setPageWidth(width+40);
        }
        
        JRDesignQuery query=new JRDesignQuery();
        // scopeSelectQuery is applied to the query before its SQL is generated, so whatever it
        // changes is part of the report SQL.
        AuthorizationEngine.scopeSelectQuery( qry );
        String sql = RelationalAPI.getInstance().getSelectSQL(qry);
        // Every occurrence of BINARY is stripped from the SQL text before it becomes the design
        // query, including any inside literals or names.
        sql = sql.replaceAll("BINARY","");
        query.setText(sql);
           
        jasperDesign.setQuery(query);

        // No data source is passed, so compileToJasperPrint fills the report from the database
        // connection using the design's SQL. ReportTitle takes the params' title.
        JasperReport rep = JasperManager.compileReport(jasperDesign);
        HashMap params = new HashMap();
        params.put("ReportTitle",title);
        return compileToJasperPrint(rep,params);
        
    }

    /**
     * Fills from a database connection by passing a null data source.
     */
    public static JasperPrint  compileToJasperPrint(JasperReport rep,HashMap params) throws Exception
    {
        return compileToJasperPrint(rep,params,null);
    }

     /**
      * Opens a connection from RelationalAPI. It fills from that connection when datasrc is null,
      * otherwise from the data source. Any fill exception is logged and not rethrown, so callers
      * then receive null. The connection is closed in finally either way. A filled report with no
      * pages is returned as it is.
      */
     public static JasperPrint  compileToJasperPrint(JasperReport rep, HashMap params,JRDataSource datasrc) throws Exception
    {
        JasperPrint jasperPrint = null;
        Connection con = RelationalAPI.getInstance().getConnection();      

        try
        {
            if( datasrc == null )
            {
                jasperPrint = JasperFillManager.fillReport(rep,params,con);
            }
            else
            {
                jasperPrint = JasperFillManager.fillReport(rep,params,datasrc);
            }
            con.close();
        }
        catch(Exception e)
        {
            logger.log( Level.SEVERE, e.getMessage(), e );
        }
        finally
        {
            con.close();
        }
	
        //No Data Available
        if( jasperPrint != null && jasperPrint.getPages().size() <= 0 )
        {
        }
        return jasperPrint;
    }

    /**
     * Returns the alias of the first select column whose column name matches, ignoring the table
     * alias, or null when none does.
     */
    private static String getAlias(List selectCols,Column sortCol)
    {
        for(int i=0;i<selectCols.size();i++)
        {
            Column selCol =  (Column)selectCols.get(i);
            if(selCol.getColumnName().equals(sortCol.getColumnName()))
            {
                return selCol.getColumnAlias();
            }
        }
        return null;
    }

    /*
    *   This method will return the alignment of the dataType
    */

    private static byte getHAlignmentType(Class dataType,String colName)
    { 
        return 1;
    }

    /**
     * Returns the position in repCols of the ReportColumn whose display name equals col's alias
     * with underscores as spaces, the same rule getReport uses to derive display names, or -1 when
     * absent.
     */
    private static int getIndexOf(List repCols,Column col)
    {
        for(int i=0;i<repCols.size();i++)
        {
           ReportColumn rc = (ReportColumn)repCols.get(i);
           String colName=col.getColumnAlias().replace('_',' ');
           String rcName=rc.getDisplayName();
           if(rcName.equals(colName))
           {
                return i;
           }
        }
        return -1;
    }
    
     /**
      * Maps a metadata type name to the Java class used for fields and expressions. The match is
      * exact and case-sensitive; any other name gives String.class, and a null name throws
      * NullPointerException. Both DATE and DATETIME map to java.util.Date, which sends the column
      * to the date-formatting expression.
      */
     public static Class getJavaClassForType(String dbType)
    {
        Class classType = String.class;
        if(dbType.equals("BIGINT") ) // No I18N
        {
            classType =  Long.class;
        }
        else if(dbType.equals("INTEGER")) // No I18N
        {
            classType = Integer.class;
        }
        else if(dbType.equals("FLOAT")) // No I18N
        {
            classType = Float.class;
        }
        else if(dbType.equals("DOUBLE")) // No I18N
        {
            classType = Double.class;
        }
        else if(dbType.equals("BOOLEAN")) // No I18N
        {
            classType = Boolean.class;
        }
        else if(dbType.equals("DATE") || dbType.equals("DATETIME")) // No I18N
        {
            classType = Date.class; 
        }
        return classType;
    } 
    
    /**
     * Returns the index of the sort column that matches both the column name and the table alias,
     * or -1 when none does. Sort column names and table aliases must be non-null.
     */
    public static int isSortColumn(List sortCols,Column col) throws Exception
    {
        for(int i=0;i<sortCols.size();i++)
        {
            SortColumn sc = (SortColumn)sortCols.get(i);
            String name = sc.getColumnName();
            String table = sc.getTableAlias();  
            String tableAlias = col.getTableAlias(); 
            if( name.equals(col.getColumnName())  && table.equals(tableAlias) )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a group keyed on the column's field. Spaces in the alias become underscores, so the
     * alias Patch Name gives group Patch_NameGroup grouping on $F{Patch_Name}. The expression's
     * value class comes from the table metadata found by table alias.
     */
    private static JRDesignGroup createGroup(Column rc) throws Exception
    {
        String colAlias  = rc.getColumnAlias().replace(' ','_');
        String grpStart  = colAlias ;
        JRDesignGroup grp = new JRDesignGroup();
        String  grpName = grpStart+"Group"; //No I18N
        grp.setName(grpName);  
                 
        JRDesignExpression exp = new JRDesignExpression();     
        exp.setValueClass(String.class);
        String tableAlias = rc.getTableAlias();
        TableDefinition tableDef = MetaDataUtil.getTableDefinitionByName(tableAlias);
        ColumnDefinition colDef = tableDef.getColumnDefinitionByName(rc.getColumnName());
        Class classType = getJavaClassForType(colDef.getDataType());
        exp.setValueClass(classType);
        exp.setText("$F{"+colAlias+"}");
        grp.setExpression(exp);
        return grp;
    }
     
    /**
     * Returns the index of the select column with the same table alias and column name, or -1.
     */
    private static int contains(List selectCols,Column col)
    {
        for(int i=0;i<selectCols.size();i++)
        {
            Column selCol = (Column)selectCols.get(i);
            if( (selCol.getTableAlias().equals(col.getTableAlias())) && (selCol.getColumnName().equals(col.getColumnName())) )
            {
                return i;
            }
        }
        return -1;
    }
    
     /**
      * Sets the JasperReports compile class path to the JVM class path only when it is unset,
      * leaving an explicit value alone. Builders call it before compileReport so that generated
      * expression classes can reference application classes.
      */
     public static void setJasperClasspath()
      {
          logger.info("JASPER COMPILE:"+System.getProperty("jasper.reports.compile.class.path"));
          if( System.getProperty("jasper.reports.compile.class.path") == null )
          {
             System.setProperty("jasper.reports.compile.class.path",System.getProperty("java.class.path"));
         }                         
      }
    
    /**
     * Maps the table alias plus ':' plus the Column's string form to its type rendered as a
     * string. A later column with the same key overwrites an earlier one.
     */
    public static HashMap getFieldTypes(List columns) throws Exception 
    {
        Criteria crt=null;
        HashMap fieldTypes = new HashMap();
            
        for(int i=0;i<columns.size();i++)
        {
            Column col = (Column)columns.get(i);
            String tableName = col.getTableAlias();
            fieldTypes.put(tableName+":"+col,col.getType()+"");
        }
        return fieldTypes;
    }
    
    /**
     * Removes from selectCols, in place, each column whose alias is absent from displayColumns,
     * and returns that same list. It loops over a copy so removals don't shift the loop, and
     * indexOf relies on Column equality to find the entry. Example: aliases A, B, C with display
     * list A, C leave A, C.
     */
    public static  List filterSelectColumns(List selectCols,ArrayList displayColumns)
    {
        List temp = new ArrayList(selectCols);
        int size = temp.size();
        ArrayList temp1 = new ArrayList(displayColumns.size());
        
        for(int i=0;i<size;i++)
        {
            Column col = (Column)temp.get(i);
            if( (displayColumns.contains(col.getColumnAlias())) )
            {
            }
            else
            {
                selectCols.remove(selectCols.indexOf(col));
            }
        }
        
        return selectCols;
    }
    
    
    /**
     * Exports fully to a byte array first so Content-Length can be set, then writes the array as
     * an inline PDF named after toolID. Closing the stream ends the response body.
     */
    public static void exportAsPdf(JasperPrint print,String toolID,HttpServletResponse response) throws Exception
    {
        JRExporter exporter = new JRPdfExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT,print);
        byte buf[] = JasperExportManager.exportReportToPdf(print);
        response.setContentType("application/pdf"); // No I18N
        response.setContentLength(buf.length);
        response.setHeader("Content-Disposition", "inline;filename=\""+toolID+".pdf\"");
        OutputStream out = response.getOutputStream();
        out.write(buf,0,buf.length);
        out.close();
    }

    /**
      * To export the jasper report to pdf 
      * @param print Jasperprint object 
      * @param toolID unique id for exported pdf
      * @param request HttpServletRequest object
      * @param response HttpServletResponse object
      * @param session HttpSession object
     **/
     
    public void exportAsPdf(JasperPrint print,String toolID,HttpServletRequest request,HttpServletResponse response,HttpSession session) throws Exception
    {
        // reset clears any buffered headers and content so the PDF is the whole response. It
        // throws IllegalStateException once the response is committed. This overload offers the
        // file as an attachment rather than inline.
        response.reset();
        JRExporter exporter = new JRPdfExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT,print);
        byte buf[] = JasperExportManager.exportReportToPdf(print);
        response.setContentType("application/pdf"); // No I18N
        response.setContentLength(buf.length);
        response.setHeader("Content-Disposition", "attachment;filename=\""+toolID+".pdf\"");
        OutputStream out = response.getOutputStream();
        out.write(buf,0,buf.length);
        out.close();
    }
    
    /**
     * Streams the XLS straight to the response. No Content-Length is set, because the size is
     * known only once the export ends.
     */
    public static void exportAsXls(JasperPrint print,String toolID,HttpServletResponse response) throws Exception
    {
        response.reset();
        JRExporter exporter = new JRXlsExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
        response.setContentType("application/xls"); // No I18N
        response.setHeader("content-disposition", "inline;filename=\""+toolID+".xls\"");
        OutputStream os = response.getOutputStream();
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os );
        exporter.exportReport();
        os.close();
    }

    /**
      * To export the jasper report to html 
      * @param print Jasperprint object 
      * @param toolID unique id for exported html
      * @param response HttpServletResponse object
      * @param session HttpSession object holding the images map
     **/
     
    public static void exportAsHtml(JasperPrint print,String toolID,HttpServletResponse response,HttpSession session) throws Exception
    {
        // The images map is taken from the session under IMAGES_MAP, or created, and stored back,
        // so images the HTML exporter collects stay in the session after this request. The writer
        // is not closed here.
        PrintWriter out =response.getWriter();
        JRExporter exporter = new JRHtmlExporter();
        exporter.setParameter( JRExporterParameter.JASPER_PRINT, print );
        exporter.setParameter( JRExporterParameter.OUTPUT_WRITER, out );
        Map imagesMap = (Map) session.getAttribute("IMAGES_MAP");
        if( imagesMap == null )
        {
            imagesMap = new HashMap();
        }
        session.setAttribute("IMAGES_MAP", imagesMap);
        exporter.setParameter( JRHtmlExporterParameter.IMAGES_MAP, imagesMap );
        exporter.setParameter(JRHtmlExporterParameter.IS_WHITE_PAGE_BACKGROUND,new Boolean(false));
        exporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN,new Boolean(false));
        exporter.exportReport();
    }
    
    /**
     * Copies position and size from the params. The expression text must evaluate to a
     * JasperReport and, when given, the data source text to a JRDataSource. Without a data source
     * expression, none is set on the sub-report.
     */
    private static JRDesignSubreport getDesignSubReport( SubReportParams subparam )
    {
        String reportName = subparam.getReportName();
        int xVal = subparam.getX();
        int yVal = subparam.getY();
        int width = subparam.getWidth();
        int height = subparam.getHeight();
        String dataSourceExpression = subparam.getDataSourceExpression();
        String expression = subparam.getExpression();
        
        JRDesignSubreport subrep = new JRDesignSubreport();
        subrep.setX(xVal);
        subrep.setY(yVal);
        subrep.setWidth(width);
        subrep.setHeight(height);
        subrep.setStretchType((byte)2);
        subrep.setPrintWhenDetailOverflows(true);
        JRDesignExpression subrep_exp = new JRDesignExpression();
        subrep_exp.setValueClass(JasperReport.class);
        subrep_exp.setText(expression);
        subrep.setExpression(subrep_exp);
        subrep_exp = new JRDesignExpression();
        subrep_exp.setValueClass(JRDataSource.class);
        if( dataSourceExpression != null )
        {
            subrep_exp.setText(dataSourceExpression);
            subrep.setDataSourceExpression(subrep_exp);
        }
        return subrep;
    }
    
    /**
     * Builds a one-band report that holds just a graph at the origin. The width and height strings
     * must parse as integers. The band grows by the 20-high strip plus the graph height, for
     * example 220 for a height of 200.
     */
    public static JasperReport getGraphJasperReport(String subreportname,String graphTitle,String graphURL,String graphWidth,String graphHeight ) throws Exception
    {
        JasperDesign jasperDesign = new JasperDesign ();   
        initializeJasperDesign(jasperDesign);
        JRDesignBand band = new JRDesignBand();
        
        int intGraphWidth = new Integer( graphWidth ).intValue();
        int intGraphHeight = new Integer( graphHeight ).intValue();
            
        drawGraph(band,graphTitle,graphURL,0,0,intGraphWidth,intGraphHeight,true);
        jasperDesign.setTitle(band);
        jasperDesign.setWhenNoDataType((byte)3);
        JasperReport rep = JasperManager.compileReport(jasperDesign);
        return rep;
    }
    
    /**
     * Builds a label or value cell for the task details table. A white foreground switches to the
     * page-footer font. The check compares with Color.white by identity, so only that constant
     * (Color.WHITE is the same object) triggers it, not an equal new Color.
     */
    public static JRDesignTextField getAuditInfoTextField(int x,int y,int width,int height,Color fgcolor,Color cr,String textExpr)
    {
        JRDesignReportFont f = normalFont;
        if( (fgcolor != null) && (fgcolor == Color.white) )
        {
            f = pageFooterFont;
        }
        JRDesignTextField textField = JRUtil.getJRDesignTextField(x,y,width,height,f,cr,fgcolor,(byte)1,(byte)2,false);
        JRDesignExpression expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        expression.setText(textExpr);
        textField.setExpression(expression);
        return textField;
    }
    
    public static JasperReport getTaskDetailsReport(String strTaskId)  throws Exception
    {
        return getTaskDetailsReport(strTaskId,null);
    }
    
    /**
     * Lays out a two-column table of task properties in a fixed 190-high title band, with a status
     * graph to its right. Rows are 20 high and spaced 21, so the title plus seven rows end at y
     * 168. Values are inserted into quoted expression literals, so a property containing double
     * quotes changes the expression, and an absent property shows as null.
     */
    public static JasperReport getTaskDetailsReport(String strTaskId,String groupName)  throws Exception
    {
        Long taskId = new Long(strTaskId);
        Properties prop = TaskReportUtil.getTaskDetails(taskId);
        int x = 0,y=0,width=150,height=20;
        JRUtil.getJRDesignReportFont("title_font","Verdana",10,false,false);
        JasperDesign jasperDesign = new JasperDesign();
        initializeJasperDesign(jasperDesign);        
        JRDesignBand band = new JRDesignBand();
        band.setHeight(190);
        //Title
        band.addElement(getAuditInfoTextField(0,y,2*width,height,Color.white,new Color(78,131,175),"\"Task Details\""));y=y+height+1;
        //Task ID
        band.addElement(getAuditInfoTextField(0,y,width,height,null,new Color(245,245,245),"\"Task ID\""));
        band.addElement(getAuditInfoTextField(width,y,width,height,null,new Color(243,246,248),"\""+strTaskId+"\""));y=y+height+1;
        //Task Type
        band.addElement(getAuditInfoTextField(0,y,width,height,null,new Color(245,245,245),"\"Task Type\""));
        band.addElement(getAuditInfoTextField(width,y,width,height,null,new Color(243,246,248),"\""+prop.getProperty("TYPE")+"\""));y=y+height+1;
        //Status
        band.addElement(getAuditInfoTextField(0,y,width,height,null,new Color(245,245,245),"\"Status\""));
        band.addElement(getAuditInfoTextField(width,y,width,height,null,new Color(243,246,248),"\""+prop.getProperty("STATUS")+"\""));y=y+height+1;
        //Scheduled Execution Time
        if( prop.getProperty("SCHEDULETIME") != null )
        {
            band.addElement(getAuditInfoTextField(0,y,width,height,null,new Color(245,245,245),"\"Scheduled Execution Time\""));
            band.addElement(getAuditInfoTextField(width,y,width,height,null,new Color(243,246,248),"\""+prop.getProperty("SCHEDULETIME")+"\""));y=y+height+1;
        }
        //Start Time
        band.addElement(getAuditInfoTextField(0,y,width,height,null,new Color(245,245,245),"\"Start Time\""));
        band.addElement(getAuditInfoTextField(width,y,width,height,null,new Color(243,246,248),"\""+prop.getProperty("STARTTIME")+"\""));y=y+height+1;   
        //Completion Time
        band.addElement(getAuditInfoTextField(0,y,width,height,null,new Color(245,245,245),"\"Completion Time\""));
        band.addElement(getAuditInfoTextField(width,y,width,height,null,new Color(243,246,248),"\""+prop.getProperty("COMPLETIONTIME")+"\""));y=y+height+1;  
        //OWNER
        band.addElement(getAuditInfoTextField(0,y,width,height,null,new Color(245,245,245),"\"Owner\""));
        band.addElement(getAuditInfoTextField(width,y,width,height,null,new Color(243,246,248),"\""+prop.getProperty("OWNER")+"\""));y=y+height+1;    
        
        String serverName = "localhost";
        PMUtil.getPatchStoreConfiguration();
        String webUrl = PMUtil.getLocalPQWebURL();
        String exportGrpParams = "";
        // A groupName that is null or the literal text null adds nothing. Otherwise it is
        // URL-encoded as UTF-8 and appended to the graph URL.
        if(( groupName != null) && !groupName.equals("null"))
        {
            exportGrpParams = "&groupName="+URLEncoder.encode(groupName, "UTF-8");
        }
        // The graph sits at x 310, ten pixels right of the 300-wide table. With its 20-high title
        // strip it ends at y 175, inside the fixed band, and band growth is off, so the height
        // stays 190.
        drawGraph(band,"Task Audit Report Status Graph",webUrl+"/graph?name=AuditInfoCount&taskId="+taskId+"&width=320&height=155"+exportGrpParams,2*width+10,0,320,155,false);
        jasperDesign.setTitle(band);
        jasperDesign.setWhenNoDataType((byte)3);
        JasperReport rep = JasperManager.compileReport(jasperDesign);
        return rep;
    }

    /**
     * Returns a fixed sub-report layout by name, built by SubreportUtil, or null for any name not
     * listed. Each row is field name, header text, value expression and width (null leaves the
     * width to SubreportUtil). The short names match exactly, the longer scan-section titles match
     * by prefix, and any name starting with No Data Available gets an empty report.
     */
    public static JasperReport getJasperReport(String subreportname) throws Exception
    {
        if( (subreportname != null) && subreportname.equals("ProductSummary") )
        {
            String [][] displayColumns = {
            {"NAME","NAME","$F{NAME}",null},
            {"ServicePacksCount","Service\"+\"\\n\"+\"Packs","\"\"+$F{ServicePacksCount}","60"},
            {"PatchesAvailable","Available\"+\"\\n\"+\"Patches","\"\"+$F{PatchesAvailable}","60"},
             {"PatchesMissing","Missing\"+\"\\n\"+\"Patches","\"\"+$F{PatchesMissing}","60"},
             {"InformationalPatches","Informational\"+\"\\n\"+\"Item","\"\"+$F{InformationalPatches}","60"},
             {"ObseletePatches","Obselete\"+\"\\n\"+\"Patches","\"\"+$F{ObseletePatches}","60"},
            };
            Class [] classtype = {String.class,String.class,String.class,String.class,String.class,String.class};
            return SubreportUtil.getReport(displayColumns,classtype,"ProductSummary",false,(String [][] )null);
        }
        else if( (subreportname != null) && subreportname.equals("GroupSummary") )
        {
            String [][] displayColumns = {
            {"NAME","NAME","$F{NAME}",null},
            {"PatchesAvailable","Available\"+\"\\n\"+\"Patches","\"\"+$F{PatchesAvailable}","60"},
             {"PatchesMissing","Missing\"+\"\\n\"+\"Patches","\"\"+$F{PatchesMissing}","60"},
             {"InformationalPatches","Informational\"+\"\\n\"+\"Item","\"\"+$F{InformationalPatches}","60"},
             {"PatchesObselete","Obselete\"+\"\\n\"+\"Patches","\"\"+$F{PatchesObselete}","60"}
            };
          
            Class [] classtype = {String.class,String.class,String.class,String.class,String.class,String.class};
            return SubreportUtil.getReport(displayColumns,classtype,"GroupSummary",false,(String [][] )null);
        }
        else if ( ( subreportname != null ) && ( subreportname.equals("MissingPatches") || subreportname.equals("AvailablePatches") || subreportname.equals("InformationalItem") || subreportname.equals("ObseletePatches") || subreportname.equals("ServicePacks")) )                
        {
            String [][] displayColumns = {{"NAME","NAME","$F{NAME}","195"},
            {"SPSHORTNAME","","$F{SPSHORTNAME}","100"},
             {"SCANID1","SCANID1","$F{SCANID1}","135"},
             {"SCANID2","SCANID2","$F{SCANID2}","135"},
             {"Difference","Difference","$F{Difference}","135"},              
            }; 
            Class [] classtype = {String.class,String.class,String.class,String.class,String.class};
        
            return SubreportUtil.getReport(displayColumns,classtype,subreportname,false,(String [][] )null);
        }
        else if( ( subreportname != null ) && subreportname.equals ("Difference Summary" ) )
        {
            String [][] displayColumns = {{"STATUS","","$F{STATUS}","150"},
            {"SCANID1","SCAN - I","$F{SCANID1}","275"},
            {"SCANID2","SCAN - II","$F{SCANID2}","275"},
            };                  
        
            Class [] classtype = {String.class,String.class,String.class};
        
            return SubreportUtil.getReport(displayColumns,classtype,subreportname,false,(String [][] )null);    
        }
        else if( ( subreportname != null ) && subreportname.equals( "Statistics" ) )
        {
            String [][] displayColumns = {{"STATUS","","$F{STATUS}","150"},
            {"SCANID1","SCAN - I","$F{SCANID1}","180"},
            {"SCANID2","SCAN - II","$F{SCANID2}","180"},
             {"Difference","Difference","$F{Difference}","190"},    
            };                  
        
            Class [] classtype = {String.class,String.class,String.class,String.class};
        
            return SubreportUtil.getReport(displayColumns,classtype,subreportname,false,(String [][] )null);    
        }
        else if( ( subreportname != null ) && 
                    ( 
                        subreportname.startsWith("Patches Found Missing Newly in Recent Scan [Scan - I]") || 
                        subreportname.startsWith("Patches Found Applied in  Recent Scan [Scan - I]") || 
                        subreportname.startsWith("Patches Found Missing in Both Scans") || 
                        subreportname.startsWith("Non-Security Patches")) 
                    )        
        {
            String [][] displayColumns = {
                {"PATCHID","Patch ID","$F{PATCHID}","130"},
                {"BULLETINID","Bulletin ID","$F{BULLETINID}","190"},
                {"PATCHNAME","Patch Name","$F{PATCHNAME}","190"} ,              
                { "NAME","Affected Service Packs","$F{NAME}","190"} ,
                };
            
            Class [] classtype = { Long.class,String.class,String.class,String.class};
            return SubreportUtil.getReport(displayColumns,classtype,subreportname,false,(String [][] )null);
        }
        else if ( (  subreportname != null ) && 
                    ( 
                        subreportname.startsWith("Service Packs Found Installed on Both Scans") || 
                        subreportname.startsWith("Service Packs Found Missing Newly in Recent Scan [Scan - I]") ||
                        subreportname.startsWith("Service Packs Found Updated in Recent Scan [Scan - I]"))
                     )
        {
            String [][] displayColumns = {{"NAME","ServicePack Name","$F{NAME}","700"},             
            };
            
            Class [] classtype = {String.class};
            return SubreportUtil.getReport(displayColumns,classtype,subreportname,false,(String [][] )null);
        }
        else if( ( subreportname != null ) && subreportname.startsWith("No Data Available") )
        {
            return SubreportUtil.getEmptyReport(subreportname);
        }
      
        return null;        
    }
    
    /**
     * Gives the design a name unique to the current millisecond and sets margins of 20 on the
     * left, right and top with none at the bottom. It also resets the shared normalSize to 11. It
     * registers the six shared fonts, and a font name can be added only once per design, so it
     * should run once per new design.
     */
    public static void initializeJasperDesign(JasperDesign jasperDesign) throws Exception
    {
        jasperDesign.setName("PQReport_"+System.currentTimeMillis());
        jasperDesign.setLeftMargin(20);
        jasperDesign.setRightMargin(20);
        jasperDesign.setTopMargin(20);
        jasperDesign.setBottomMargin(0);       
        normalSize = 11;    
       
        jasperDesign.addFont(normalFont);
        jasperDesign.addFont(boldFont);
        jasperDesign.addFont(titleFont);
        jasperDesign.addFont(pageHeaderFont);
        jasperDesign.addFont(pageFooterFont);
        jasperDesign.addFont(groupHeaderFont);
    }
    
   /**
    * Wraps a single sub-report in a one-element array, or passes a null array, and delegates to
    * the TableModel builder.
    */
   public static JasperPrint getReport(ReportParams designparams,SubReportParams subparams,TableModel tm) throws Exception
     {
        if( subparams  == null )
        {
            SubReportParams temp[] = null;
            return getReport(designparams,temp,tm,0);
        }
        else
        {
             SubReportParams temp[] = new SubReportParams[1];
             temp[0] = subparams ;
             return getReport(designparams,temp,tm,0);    
        }
     }
     
    
    /**
     * Uses the same layout as the query-based getReport, but the fields come from the TableModel's
     * columns and the fill uses a JRTableModelDataSource over the model. Report columns follow the
     * format table's order. A format column missing from the model is skipped, while columnlen
     * keeps format positions, so every format column should exist in the model to keep widths
     * aligned.
     */
    public static JasperPrint getReport(ReportParams designparams,SubReportParams [] subparams,TableModel tm,int dummy) throws Exception
     {
     
        setJasperClasspath();
        Locale currLocale = null;
        String [][] displayColumnsStr = designparams.getFormat();         
       
        SelectQuery qry = designparams.getSelectQuery();         
        if(qry != null)
        {
            qry.setRange(null);  
        }
       
        String title = designparams.getTitle();
        String reportName = designparams.getReportName();
        String reportType = designparams.getReportType();
        
        boolean exportToExcel = false;
        boolean exportToPdf = true;
        boolean exportToHtml = false;
        exportToExcel = ((reportType != null) && reportType.equals("xls"))?true:false;
        exportToPdf = ((reportType != null) && reportType.equals("pdf"))?true:false;
        exportToHtml = (reportType != null) && reportType.equals("html") ? true : false;
        boolean isEmailReport = designparams.getIsEmailReport();
        boolean isImagesAllowed = true;
        //For export to email in html or xls, images are not allowed
        if(isEmailReport && (exportToHtml || exportToExcel))
        {
            isImagesAllowed = false;
        }
        
        //Convert the String Array to Array List
        ArrayList displayColumns = new ArrayList();
        Properties prop = new Properties();    
        Properties emptyValuesMapping = new Properties();
        Properties colspan = new Properties();
        Properties  colwidth = new Properties();
        
        // The format rows are read exactly as in the query-based builder; here the keys are model
        // column names, which are also used unchanged as display names.
        for(int i=0;i<displayColumnsStr.length;i++)
        {
            displayColumns.add(displayColumnsStr[i][0]);
            if(displayColumnsStr[i][1] != null)
            {
                prop.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][1]);
            }     
            if(displayColumnsStr[i][2] != null)
            {
                emptyValuesMapping.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][2]);
            }
            if(displayColumnsStr[i][3] != null)
            {
                colspan.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][3]);
            }
            if(displayColumnsStr[i][4] != null)
            {
                colwidth.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][4]);
            }            
        }
        
        JasperDesign jasperDesign = new JasperDesign ();   
        jasperDesign.setName("PQReport_"+System.currentTimeMillis());
        JRDesignField field = null;       
        JRDesignBand band = null;
        JRDesignTextField textField1 = null;
        JRDesignLine line = null;
        JRDesignLine hline = null;
        JRDesignExpression expression = null;
        JRDesignTextField txt=null;
        JRDesignTextField txtField=null;
        JRDesignTextField txtField1=null;
        JRDesignExpression exp=null;
        Class classType = String.class;
        initializeJasperDesign(jasperDesign);
        normalSize = 11;
        if(exportToExcel)
        {
            normalSize = 10;
        }
        
        int width = 0;
        List selectCols = new ArrayList();
        HashMap fieldTypes = new HashMap();
            
        // Each field class comes from the model's getColumnClass, or String when that returns
        // null. A model from convertFieldsToStringDataTypes reports Object for every column.
        for(int i=0;i<tm.getColumnCount();i++)
        {
            String colname = tm.getColumnName(i);
            selectCols.add(colname);
            if( tm.getColumnClass(i) != null )
            {
                fieldTypes.put(colname,tm.getColumnClass(i));  
            }   
            else
            {
                fieldTypes.put(colname,String.class);
            }        
        }
            
        int noCols = selectCols.size();
        ArrayList repCols = new ArrayList (selectCols);
        ArrayList reportCols = new ArrayList();
        for(int i=0;i<repCols.size();i++)
        {
            String colname = (String)repCols.get(i);
            field = new JRDesignField();
            field.setName(colname);
                 
            field.setValueClass((Class)fieldTypes.get(colname));
                
            try
            {
                jasperDesign.addField(field);
            }catch(Exception e)
            {
                logger.log( Level.WARNING, "Duplicate declaration of field: {0}", new String [] {field.getName()} );
            }
        }
            
        // repCols now refers to the format's alias list itself, so the format table sets the
        // column order and the columns shown.
        repCols = displayColumns;
        int columnlen[] = new int[repCols.size()];
      
        for( int i=0; i < repCols.size() ; i++ )
        {
            String colname = (String)repCols.get(i);
            classType = String.class;
            classType = (Class)fieldTypes.get(colname);
            if(classType != null)
            {
                ReportColumn reportCol = new ReportColumn();   
                    
                String displayName = colname;
                    
                reportCol.setDisplayName(displayName);
                reportCol.setValueField("$F{"+colname+"}");
                reportCol.setDataType(classType);
                reportCols.add(reportCol);
                if( colwidth.getProperty(colname) != null )
                {
                    int temp = new Integer(colwidth.getProperty(colname)).intValue();
                    width = width+temp;
                    columnlen[i] = temp;
                }
                else
                {
                    width = width+JRUtil.columnWidth;
                    columnlen[i] = JRUtil.columnWidth;
                } 
            }
        }
        
        // The same even padding to 700 as the query-based builder, with the divisor forced to 1
        // when there are no columns.
        if(width <700)
        {
            int oldwidth = width;
            width = 700;
            int z = 700 - oldwidth;
            int temp = columnlen.length;
            temp = temp==0?1:temp;
            int z1 = z / temp;
            for(int i=0 ; i < columnlen.length ; i++)
            {
                columnlen[i] = columnlen[i]+z1;
            }                                              
        }
        JRDesignParameter parameter = new JRDesignParameter();
        parameter.setName("ReportTitle");
        parameter.setValueClass(String.class);
        jasperDesign.addParameter(parameter);

        int x=0;
        int yVal=0;
            
        band = getTitleBand(width,designparams,subparams,isImagesAllowed);
        if(!exportToExcel) 
        {
            addImages(designparams,band,width);
        }
        jasperDesign.setTitle(band);
        
        band = new JRDesignBand();
        band.setHeight(60);
       
        yVal=30;            
        for(int i =0 ; i < reportCols.size() ; i++)
        {
            ReportColumn rc = (ReportColumn)reportCols.get(i);
            int columnwidth =columnlen[i];
            txt = JRUtil.getJRDesignTextField(x,yVal,columnwidth,30,pageFooterFont,new Color(78,131,175),Color.WHITE,(byte)2,(byte)2);
            
            String prefix =  null;
            exp = new JRDesignExpression();
            exp.setValueClass(String.class); 
            String mappedColName = rc.getDisplayName();
            if( prop.getProperty(mappedColName) != null )
            {
                mappedColName = prop.getProperty(mappedColName);
            }
            if(prefix == null)
            {
                exp.setText("\""+mappedColName+"\"");
            }
            else
            {
                exp.setText("\""+prefix+mappedColName+"\"");
            }   
            txt.setExpression(exp);
            band.addElement(txt);                         
                        
            x=x+columnwidth;   
        }
        // The report date appears only from page 2 on, because the title band carries it on page
        // 1. The rule below it shares that condition.
        textField1 = JRUtil.getJRDesignTextField(0,1,width,20,normalFont,null,null,(byte)3,(byte)2,false);
        expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        
        expression.setText("\"Report Date:\"+(new Date()).toString()");
        textField1.setExpression(expression);
        
        JRDesignExpression printwhenexp2 = new JRDesignExpression();
        printwhenexp2.setValueClass(Boolean.class);
        printwhenexp2.setText("(new Boolean(($V{PAGE_NUMBER}.intValue()>1)))");    
        textField1.setPrintWhenExpression(printwhenexp2);
        band.addElement(textField1);
        hline = new JRDesignLine();
        hline.setX(0);
        hline.setY(textField1.getY() + textField1.getHeight());
        hline.setWidth(width);
        hline.setHeight(0);
        hline.setDirection((byte)1);
        hline.setBackcolor(new Color(0,0,0));
        hline.setForecolor(new Color(0,0,0));
        hline.setPrintWhenExpression(printwhenexp2);
        band.addElement(hline);
        
        jasperDesign.setPageHeader(band);  
        
        List lines =new ArrayList();
        band = new JRDesignBand();
        band.setHeight(16);          
        band.setSplitAllowed(false);
        x=1;     
        for(int i =0 ; i < reportCols.size() ; i++)
        {
            ReportColumn col = (ReportColumn)reportCols.get(i);
            
            String mappedColName = col.getDisplayName();
            if( prop.getProperty(mappedColName) != null )
            {
                mappedColName = prop.getProperty(mappedColName);
            }
            int columnwidth =columnlen[i];
            if(exportToExcel)
            {
                txtField = JRUtil.getJRDesignTextField(x,0,columnwidth,15,normalFont,new Color(245,245,245),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                txtField1 = JRUtil.getJRDesignTextField(x,0,columnwidth,15,normalFont,new Color(255,255,255),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                x=x+columnwidth;   
            }
            else
            {
                txtField = JRUtil.getJRDesignTextField(x,1,columnwidth-2,14,normalFont,new Color(245,245,245),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                txtField1 = JRUtil.getJRDesignTextField(x,1,columnwidth-2,14,normalFont,new Color(255,255,255),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                x=x+columnwidth;   
            }                  
            
            exp = new JRDesignExpression();
            exp.setValueClass(String.class);   
            StringBuffer sb = new StringBuffer();
            String emptyValue = "-";
            if( emptyValuesMapping.getProperty(col.getDisplayName()) != null )
            {
                emptyValue = emptyValuesMapping.getProperty(col.getDisplayName());
            }            
            
            // Date columns are formatted inline with SimpleDateFormat here rather than through
            // formatDate. A null value shows the empty text without a leading space.
            if( col.getDataType() == Date.class )
            {
                exp.setValueClass(String.class);
                sb = new StringBuffer();
                sb.append(col.getValueField() +" == null ? \""+emptyValue+"\":(" );//No I18N
                sb.append("(new SimpleDateFormat(\"MMM dd, yyyy HH:mm:ss\")).format( "+col.getValueField()+ ") )" );//No I18N
            }
            else
            {
                sb = new StringBuffer();
                exp.setValueClass(String.class);
                if( colspan.getProperty(col.getDisplayName()) != null )
                {
                    col.setValueField( colspan.getProperty(col.getDisplayName()) );
                    sb.append("(\" \"+"+col.getValueField()+")");//No I18N
                }
                else
                {
                    sb.append(col.getValueField()
                                        +" == null || " +col.getValueField()+".toString().trim().equals(\"\")"
                                        + "? \" "+emptyValue+"\":(" );//No I18N
                                            
                    sb.append("\" \"+"+col.getValueField()+")");//No I18N
                }                
            }            
            
            exp.setText(sb.toString());
            txtField.setExpression(exp);   
            txtField1.setExpression(exp);
            
            // As in the other builder, non-Excel cells get a bottom rule that is collected and
            // added after all cells and vertical rules.
            if(!exportToExcel)
            {  
                line = new JRDesignLine();
                line.setX(txtField.getX() );
                line.setY(txtField.getY() + txtField.getHeight() );
                line.setWidth(txtField.getWidth());
                line.setHeight(0);
                line.setDirection((byte)1);
                line.setBackcolor(new Color(204,204,204));
                line.setForecolor(new Color(204,204,204));
                lines.add(line);  
            }
            
            // REPORT_COUNT parity picks one of the two stacked fields per row, so rows alternate
            // between the (245,245,245) and white backgrounds.
            JRDesignExpression printwhenexp = new JRDesignExpression();
            printwhenexp.setValueClass(Boolean.class);
            printwhenexp.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)!=0)))");

            txtField.setPrintWhenExpression(printwhenexp);
        
            JRDesignExpression printwhenexp1 = new JRDesignExpression();
            printwhenexp1.setValueClass(Boolean.class);
            printwhenexp1.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)==0)))");

            txtField1.setPrintWhenExpression(printwhenexp1);
            
            band.addElement(txtField);                                       
            band.addElement(txtField1);                                        
            
            JRDesignLine dl = new JRDesignLine();
            dl.setStretchType((byte)1);
            dl.setX(txtField.getX() + txtField.getWidth());
            dl.setY(1);
            dl.setWidth(0);
            dl.setHeight(14);
            dl.setDirection((byte)1);
            dl.setBackcolor(new Color(204,204,204));
            dl.setForecolor(new Color(204,204,204));
            dl.setStretchType((byte)2);         
            
            band.addElement(dl);   
            
            dl = new JRDesignLine();
            dl.setStretchType((byte)1);
            dl.setX(0);
            dl.setY(1);
            dl.setWidth(0);
            dl.setHeight(14);
            dl.setDirection((byte)1);
            dl.setBackcolor(new Color(204,204,204));
            dl.setForecolor(new Color(204,204,204));
            dl.setStretchType((byte)2);         
            
            band.addElement(dl);   
        }    
        
        if(!exportToExcel)
        {
            for(int l=lines.size()-1;l>=0;l--)
            {
                band.addElement((JRDesignLine)lines.get(l));
            }
        }
        jasperDesign.setDetail(band);
        band = getPageFooterBand(width);    
        
        // The page footer is attached only for PDF output.
        if (exportToPdf)
        {
            jasperDesign.setPageFooter(band);
        }
        
        // The page widens to the content plus the 40 pixels of left and right margin when the
        // content reaches the page width.
        if( width >= jasperDesign.getPageWidth() )
        {
            jasperDesign.setPageWidth(width+40);
        }
        
        // The fill uses the table model as the data source, so this design carries no SQL query.
        JasperReport rep = JasperManager.compileReport(jasperDesign);
        HashMap params = new HashMap();
        params.put("ReportTitle",title);
        return compileToJasperPrint(rep,params,new JRTableModelDataSource(tm));
        
    }
    
    /**
     * Copies a model into a new one in which every cell is the original value's toString, with
     * null as an empty string, and the header names are kept. The copy is a JTable's default
     * model, whose getColumnClass reports Object for each column. Returns null for a null model.
     */
    public static TableModel convertFieldsToStringDataTypes(TableModel tm)
    {
        if(tm == null)
        {
            return null;
        }
        Vector cols = new Vector();
        for( int i=0; i < tm.getColumnCount(); i++)
        {
            cols.add( tm.getColumnName(i) );
        }
        Vector rows = new Vector();
        for(int i=0;i<tm.getRowCount();i++)
        {
           Vector v = new Vector();
           for(int j=0;j<tm.getColumnCount();j++)
           {
                v.add(  (tm.getValueAt(i,j) == null ? "" : tm.getValueAt(i,j).toString()));
           }
           rows.add(v);
        }
        JTable jtab = new JTable(rows,cols);
        TableModel tableModel = jtab.getModel();
        return tableModel;
    }
    /**
     * Formats with the pattern MMM dd, yyyy HH:mm:ss in the default locale and time zone. Null or
     * empty text gives altText, and a Date is formatted directly. Anything else is read as epoch
     * milliseconds from its text, so a non-numeric value throws NumberFormatException.
     */
    public static String formatDate(Object date,String altText)
	{
            if((date == null ) || date.toString().equals("") )
            {
                return altText;
            }
            
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
            if(date instanceof Date)
            {
                return sdf.format((Date)date);
            }
            return sdf.format(new Long(date.toString()));
	}
  /**
   * Parses the value's text with Timestamp.valueOf, which needs the form yyyy-[m]m-[d]d
   * hh:mm:ss[.f...] and throws IllegalArgumentException otherwise. It then formats the
   * milliseconds with the same pattern as formatDate. Null or empty text yields altText.
   */
  public static String formatTimestamp(Object value,String altText)
	{
            if((value == null ) || value.toString().equals("") )
            {
                return altText;
            }
            
            Timestamp timeStamp = Timestamp.valueOf(value.toString());
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
            return sdf.format(new Long(timeStamp.getTime()));
	}
 /**
  * Returns the text of the first of a, b and c that is non-null with non-empty text, or "-" when
  * none is. Whitespace counts as non-empty. Example: (null, "", 7) gives "7".
  */
 public static String getNonEmptyData(Object a,Object b,Object c)
 {
        if((a == null ) || a.toString().equals("") )
        {
            if((b == null ) || b.toString().equals("") )
            {
                if((c == null ) || c.toString().equals("") )
                {
                    return "-";
                }
                else
                {
                    return c.toString();
                }
            }
            else
            {
                return b.toString();
            }
        }
        else
        {
            return a.toString();
        }
 }
   
    /**
     * Builds the same title band with the logo allowed.
     */
    public static JRDesignBand getTitleBand(int width,ReportParams designparams,SubReportParams[] subparams)
    {
        return getTitleBand(width,designparams,subparams,true);
    }
    /**
     * Lays out the logo, the report date, a rule, the title and up to two sub-reports. The height
     * is 62, or 97 when sub-report params are passed. The logo URL is recorded on designparams
     * even when the logo is left out, and each placed subparams entry is changed in place with its
     * position and size.
     */
    public static JRDesignBand getTitleBand(int width,ReportParams designparams,SubReportParams[] subparams,boolean isImagesAllowed)
    {
        JRDesignImage image = null;
        JRDesignLine line = null;
        JRDesignTextField textField1 = null;                
        JRDesignTextField textField = null;
        JRDesignBand band = null;
        JRDesignSubreport subrep = null;
        JRDesignExpression expression = null;
        
        band = new JRDesignBand();
        int x=0;
        int yVal=0;   
        int space_below_title = 15;
        int line_height = 5;
        
        band.setHeight(62);
            
        if( subparams != null )
        {
            band.setHeight(97);
        }
         
        image = JRUtil.getJRDesignImage(0,0,160,41);
        String imageURL =PMUtil.getLocalPQWebURL()+"/images/logo.gif";
        JRDesignExpression imgexpression =JRUtil.getJRDesignExpression(String.class,"\"" + imageURL + "\"");
        designparams.addImageURL(imageURL);
        image.setExpression(imgexpression);
        if(isImagesAllowed) {
            band.addElement(image);
        }
         
        x=0;
        yVal=yVal+41;                         
        // The date text sits right of the 160-wide logo at y 21, with width width-160, so its
        // bottom meets the logo's bottom at 41, where the rule is drawn.
        textField1 = JRUtil.getJRDesignTextField(image.getX()+image.getWidth(),image.getY()+image.getHeight()-20,width-image.getWidth(),20,normalFont,null,null,(byte)3,(byte)2,false);
        expression = JRUtil.getJRDesignExpression(String.class,"\"Report Date:\"+(new Date()).toString()");
        textField1.setExpression(expression);      
        band.addElement(textField1);
        
        line = JRUtil.getJRDesignLine(image.getX(),textField1.getY()+textField1.getHeight() ,width,0,new Color(0,0,0),new Color(0,0,0));                

        band.addElement(line);
        
        yVal=yVal+1;
        // The title at y 42 spans the full width and shows the ReportTitle parameter. yVal then
        // reaches 62, the band's base height.
        textField = JRUtil.getJRDesignTextField(0,yVal,width,20,titleFont,null,null,(byte)1,(byte)2,false);
        expression = JRUtil.getJRDesignExpression(String.class,"$P{ReportTitle}");
        textField.setExpression(expression);
        band.addElement(textField);
        
        yVal=yVal+20     ;
           
        // One sub-report spans the width at y 62 and is 35 high, ending at 97, the enlarged band
        // height. Two sub-reports split the row: the first at x 1 over half the width, the second
        // centred on the three-quarter point using its graph width. Example: width 700 and graph
        // width 300 give x 525 - 150 = 375. Three or more are not placed, though the band is still
        // 97 high.
        if( subparams != null && subparams.length == 1 )
        {
            subparams[0].setY(yVal);
            subparams[0].setHeight(35);
            subparams[0].setWidth(width);
            subrep = getDesignSubReport( subparams[0]);
            band.addElement(subrep);
        }
        else if(  subparams != null && subparams.length == 2 )
        {
            subparams[0].setX(1);
            subparams[0].setY(yVal);
            subparams[0].setHeight(35);
            subparams[0].setWidth(width/2);
            subrep = getDesignSubReport( subparams[0]);
            band.addElement(subrep);

            subparams[1].setX( (3*width/4) - ( subparams[1].getGraphWidth()/2 ));
            subparams[1].setY(yVal);
            subparams[1].setHeight(35);
            subparams[1].setWidth(subparams[1].getGraphWidth());
            
            subrep = getDesignSubReport( subparams[1]);
            band.addElement(subrep);
        }
        
        return band;
    }
    /**
     * Adds one or two graphs below the existing band content. Each graph row is title, URL, width
     * and height. Spaces in the URL become %20, and each URL is recorded on designparams. Nothing
     * happens without graph params, and more than two rows only add the 5-pixel gap.
     */
    public static void addImages( ReportParams designparams , JRDesignBand band , int width )
    {
        String graphParams[][] = designparams.getGraphParams();
        if( graphParams == null )
        {
            return ;
        }
        int yVal = band.getHeight();
        yVal = yVal+5;
        band.setHeight(band.getHeight()+5);
        
        if( graphParams.length == 1 )
        {
            int graphWidth = new Integer(graphParams[0][2]).intValue();
            int graphHeight = new Integer(graphParams[0][3]).intValue();
            String graphTitle = graphParams[0][0];
            String url = graphParams[0][1];
            url = url.replaceAll(" ","%20");
            // One graph is centred: width 700 and graph width 400 give x 350 - 200 = 150. The band
            // grows by the 20-high strip plus the graph height.
            int graphX = (width/2)-(graphWidth/2);
            drawGraph(band,graphTitle,url,graphX,yVal,graphWidth,graphHeight,true);
            designparams.addImageURL(url);
        }
        else if( graphParams.length == 2 )
        {
            int graphWidth = new Integer(graphParams[0][2]).intValue();
            int graphHeight = new Integer(graphParams[0][3]).intValue();
            String graphTitle = graphParams[0][0];
            String url = graphParams[0][1];
            url = url.replaceAll(" ","%20");
           
            // Two graphs share one row, each (width/2)-10 wide, at x 5 and at width/2+5. Only the
            // first grows the band, so the band height follows the first graph's height.
            drawGraph(band,graphTitle,url,5,yVal,(width/2)-10,graphHeight,true);
            designparams.addImageURL(url);
           
            graphWidth = new Integer(graphParams[1][2]).intValue();
            graphHeight = new Integer(graphParams[1][3]).intValue();
            graphTitle = graphParams[1][0];
            url = graphParams[1][1];
            url = url.replaceAll(" ","%20");
            
            drawGraph(band,graphTitle,url,(width/2)+5,yVal,(width/2)-10,graphHeight,false);
            designparams.addImageURL(url);
        } 
    }
    
    /**
     * Adds a title strip graphHeaderHeight high, then a bordered image loaded from the URL when
     * the report is filled. When updateBandHeight is true the band grows by the strip plus the
     * graph height, for example 20 + 155 = 175; otherwise the caller must already have made room.
     * Title and URL go inside quoted expression literals, so they must not contain double quotes
     * or backslashes.
     */
    public static void drawGraph(JRDesignBand band,String graphTitle,String url,int graphX,int yVal,int graphWidth,int graphHeight,boolean updateBandHeight)
    {
        JRDesignImage image = null;
        JRDesignTextField textField = null;
        JRDesignExpression expression = null;
        JRDesignExpression graphexpression = null;
        
        textField = JRUtil.getJRDesignTextField(graphX,yVal,graphWidth,graphHeaderHeight,pageFooterFont,new Color(78,131,175),Color.WHITE,(byte)2,(byte)2);
        expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        expression.setText("\"" + graphTitle + "\"");
        textField.setExpression(expression);
        band.addElement(textField);
        
        yVal += graphHeaderHeight;
        if( updateBandHeight )
        {
            band.setHeight(band.getHeight()+graphHeaderHeight);
        }
       
        // The image sits directly under the strip, one pixel right of its left edge and one pixel
        // narrower.
        image = JRUtil.getJRDesignImage(graphX+1,yVal,graphWidth-1,graphHeight);
        graphexpression = JRUtil.getJRDesignExpression(URL.class,"new URL(\"" + url + "\")");         
        image.setExpression(graphexpression);
        
        JRBaseBox box = new JRBaseBox();
        box.setBorder((byte)1);
        box.setBorderColor(new Color(78,131,175));
        box.setPadding(5);
        image.setBox(box);
        
        band.addElement(image);
        yVal += graphHeight;
        if( updateBandHeight )
        {
            band.setHeight(band.getHeight()+graphHeight);
        }
    }
   
    /**
     * Builds a 45-high footer: the report title from page 2 on in a 580-wide field at the left,
     * the page number in the remaining width, a rule at y 5, and fixed text below at y 25. width
     * must exceed 580 for the page-number field to have a positive width. The report builders pass
     * at least 700, which leaves 120.
     */
    public static JRDesignBand getPageFooterBand(int width)
    {
        JRDesignTextField textField1 = null;
        JRDesignLine line = null;
        JRDesignExpression expression = null;
        JRDesignBand band = new JRDesignBand();               
        band.setHeight(45);  
        
        int yVal=5 ;                        
        textField1 = JRUtil.getJRDesignTextField(0,yVal  ,580,20,pageFooterFont,null,null,(byte)1,(byte)2,false);
        
        expression = new JRDesignExpression();
        expression.setValueClass(String.class);
       
        expression.setText("\"Report: \"+$P{ReportTitle}");
        
        textField1.setExpression(expression);
        
        JRDesignExpression printwhenexp = new JRDesignExpression();
        printwhenexp.setValueClass(Boolean.class);
        printwhenexp.setText("(new Boolean(($V{PAGE_NUMBER}.intValue()>1)))");
        textField1.setPrintWhenExpression(printwhenexp);
        band.addElement(textField1);
        
        textField1 = JRUtil.getJRDesignTextField(580,yVal,width-580,20,normalFont,null,null,(byte)3,(byte)2,false);
        expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        expression.setText("\"Page :\"+$V{PAGE_NUMBER}");
        textField1.setExpression(expression);
        band.addElement(textField1);
        
        line = new JRDesignLine();
        line.setX(0);
        line.setY(5);
        line.setWidth(width);
        line.setHeight(0);
        line.setDirection((byte)1);
        line.setBackcolor(new Color(0,0,0));
        line.setForecolor(new Color(0,0,0));
        
        band.addElement(line);
        
        textField1 = JRUtil.getJRDesignTextField(0,20+yVal,580,20,normalFont,null,null,(byte)1,(byte)2,false);
        expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        expression.setText("\"Copyright 2006 Example Vendor\"");
        textField1.setExpression(expression);
        band.addElement(textField1);
        
        return band;
    }
    
    /**
     * Stacks the given sub-reports, each in the header of its own group, below a title band built
     * from empty ReportParams at width 700. Each sub-report sits at y 0 inside a 45-high band, 25
     * high and 700 wide, and a group starts a new page unless 80 pixels remain. The title is
     * fixed, and the fill goes through the database connection.
     */
    public static JasperPrint getSummaryReport(SubReportParams[] reportparams) throws Exception
    {
        int no_of_subreports = reportparams.length;
        JasperDesign jasperDesign = new JasperDesign ();   
        JRDesignBand band1 = null;
        JRDesignSubreport subrep = null;
        
        initializeJasperDesign(jasperDesign);
        JRDesignParameter parameter = new JRDesignParameter();
        parameter.setName("ReportTitle");
        parameter.setValueClass(String.class);
        jasperDesign.addParameter(parameter);
        band1 = getTitleBand(700,new ReportParams(),null);
        jasperDesign.setTitle(band1);
            
        int yVal=0;
        for( int i=0; i < reportparams.length ; i++)
        {
            JRDesignBand band = new JRDesignBand();
            band.setHeight(45); 
            SubReportParams subparams = reportparams[i];
            subparams.setY(0);
            subparams.setHeight(25);
            subparams.setWidth(700);
            subrep = getDesignSubReport( subparams);
            band.addElement(subrep); 
            
            JRDesignGroup group = new JRDesignGroup();
            group.setName("SubReportGroup"+i);
            group.setMinHeightToStartNewPage(80);
        
            group.setGroupHeader(band);       
        
            jasperDesign.addGroup(group);
        }
        
        jasperDesign.setWhenNoDataType((byte)3);
        JasperReport rep = JasperManager.compileReport(jasperDesign);
        HashMap params = new HashMap();
        params.put("ReportTitle","Service Pack Installed Systems");
        return compileToJasperPrint(rep,params);
    }
    
     /**
      * Builds a fixed five-column layout. Rows are field, header, null and width, and a null width
      * is left to SubreportUtil.
      */
     public static JasperReport getSummaryJasperReport(String title) throws Exception
    { 
          String [][] displayColumns = {
            {"SystemName","System Name",null,"180"},
            {"TYPE","Type",null,"180"},
            {"IPADDRESS","IP Address",null,null},
             {"MODE","Mode",null,"60"},
             {"OperatingSystem","Operating System",null,null}
        };
            
           Class [] classtype = {String.class,String.class,String.class,String.class,String.class};
            return SubreportUtil.getReport(displayColumns,classtype,title,false);
    }
    
    
     /**
      * Each data row of the model renders one sub-report. The design reads the report from field
      * JASPER_EXPR and its data source from DATA_EXPR, so the model must have columns with those
      * names holding a JasperReport and a JRDataSource. The width is fixed at 700, and the format
      * table is not used for layout.
      */
     public static JasperPrint getScanDiffReport(ReportParams designparams,TableModel tm) throws Exception
     {
     
        setJasperClasspath();
        Locale currLocale = null;
        designparams.getFormat();
       
        SelectQuery qry = designparams.getSelectQuery();         
        if(qry != null)
        {
            qry.setRange(null);  
        }
       
        String title = designparams.getTitle();
        String reportName = designparams.getReportName();
        String reportType = designparams.getReportType();
        
        boolean exportToExcel = false;
        boolean exportToPdf = true;
        boolean exportToHtml = false;
        exportToExcel = ((reportType != null) && reportType.equals("xls"))?true:false;
        exportToPdf = ((reportType != null) && reportType.equals("pdf"))?true:false;
        exportToHtml = (reportType != null) && reportType.equals("html") ? true : false;
        boolean isEmailReport = designparams.getIsEmailReport();
        boolean isImagesAllowed = true;
        //For export to email in html or xls, images are not allowed
        if(isEmailReport && (exportToHtml || exportToExcel))
        {
            isImagesAllowed = false;
        }
          
        JasperDesign jasperDesign = new JasperDesign ();   
        jasperDesign.setName("PQReport_"+System.currentTimeMillis());
        initializeJasperDesign(jasperDesign);
        normalSize = 11;
        if(exportToExcel)
        {
            normalSize = 10;
        }
        
        List selectCols = new ArrayList();
        HashMap fieldTypes = new HashMap();
            
        // Every model column is declared as a field with its own class, so the two sub-report
        // columns keep their JasperReport and JRDataSource types.
        for(int i=0;i<tm.getColumnCount();i++)
        {
            String colname = tm.getColumnName(i);
            selectCols.add(colname);
            if( tm.getColumnClass(i) != null )
            {
                fieldTypes.put(colname,tm.getColumnClass(i));  
            }   
            else
            {
                fieldTypes.put(colname,String.class);
            }        
        }
            
        ArrayList repCols = new ArrayList (selectCols);
             
        for(int i=0;i<repCols.size();i++)
        {
            String colname = (String)repCols.get(i);
            JRDesignField field = new JRDesignField();
            field.setName(colname);
                 
            field.setValueClass((Class)fieldTypes.get(colname));
                
            try
            {
                jasperDesign.addField(field);
            }catch(Exception e)
            {
                logger.log( Level.WARNING, "Duplicate declaration of field: {0}", new String [] {field.getName()} );
            }
        }
            
        int width=700;
    
        // The title band is built without sub-reports. Graphs are still added for every type
        // except Excel.
        JRDesignBand band = getTitleBand(700,designparams,null,isImagesAllowed);
        if(!exportToExcel) 
        {
            addImages(designparams,band,width);
        }
        jasperDesign.setTitle(band);
        
        band = new JRDesignBand();
        band.setHeight(30);
        // The report date in the page header prints only from page 2, because the title band shows
        // it on page 1.
        JRDesignTextField textField1 = JRUtil.getJRDesignTextField(0,1,width,20,normalFont,null,null,(byte)3,(byte)2,false);
        JRDesignExpression exp = new JRDesignExpression();
        exp.setValueClass(String.class);
        
        exp.setText("\"Report Date:\"+(new Date()).toString()");
        textField1.setExpression(exp);
        JRDesignExpression printwhenexp2 = new JRDesignExpression();
        printwhenexp2.setValueClass(Boolean.class);
        printwhenexp2.setText("(new Boolean(($V{PAGE_NUMBER}.intValue()>1)))");    
        textField1.setPrintWhenExpression(printwhenexp2);
        band.addElement(textField1);
        JRDesignLine hline = new JRDesignLine();
        hline.setX(0);
        hline.setY(textField1.getY() + textField1.getHeight());
        hline.setWidth(width);
        hline.setHeight(0);
        hline.setDirection((byte)1);
        hline.setBackcolor(new Color(0,0,0));
        hline.setForecolor(new Color(0,0,0));
        hline.setPrintWhenExpression(printwhenexp2);
        band.addElement(hline);

        jasperDesign.setPageHeader(band);  
        
        band = new JRDesignBand();
        band.setHeight(50);  
        
        JRDesignTextField txt = null;
        JRDesignExpression exp1 = null;
            
        String prefix =  null;
               
        JRDesignParameter parameter = new JRDesignParameter();
        parameter.setName("ReportTitle");
        parameter.setValueClass(String.class);
        jasperDesign.addParameter(parameter);
        // Each detail row renders the subreport and data source supplied in the table model
        JRDesignSubreport designSubreport = new JRDesignSubreport();
        designSubreport.setX(0);
        designSubreport.setY(0);
        designSubreport.setWidth(700);
        designSubreport.setHeight(20);
        designSubreport.setPositionType((byte)1);
        designSubreport.setPrintRepeatedValues(false);
        // A blank sub-report removes its line. Each detail row reserves 50 pixels around the
        // 20-high sub-report.
        designSubreport.setRemoveLineWhenBlank(true);
        JRDesignExpression expression = new JRDesignExpression();
        expression.setValueClass(JasperReport.class);
        if("$F{JASPER_EXPR}" != null)
        {
            expression.setText("$F{JASPER_EXPR}");
            designSubreport.setExpression(expression);      
        }    
        JRDesignExpression expression2 = new JRDesignExpression();
        expression2.setValueClass(JRDataSource.class);
        if("$F{DATA_EXPR}" != null)
        {
            expression2.setText("$F{DATA_EXPR}");
            designSubreport.setDataSourceExpression(expression2);
        }    
        band.addElement(designSubreport);   
              
        jasperDesign.setDetail(band);
        
        band = getPageFooterBand(width);  
        // The footer is attached only for PDF.
        if (exportToPdf)
        {
            jasperDesign.setPageFooter(band);
        }
    
        if( width >= jasperDesign.getPageWidth() )
        {
            jasperDesign.setPageWidth(width+40);
        }
        
        JasperReport rep = JasperManager.compileReport(jasperDesign);
        HashMap params = new HashMap();
        params.put("ReportTitle",title);
        JRTableModelDataSource dataSource =   new JRTableModelDataSource(tm);
        return  compileToJasperPrint(rep,params,dataSource);
    }
     
     /**
      * Builds the grouped deployment report with no sub-reports in the title band.
      */
     public static JasperPrint getDeploymentReport(ReportParams designparams,TableModel  tm,int columnList1,boolean isPriorColumnHeader) throws Exception{
     return getDeploymentReport(designparams,tm,columnList1,isPriorColumnHeader,null);
     }
    
    
     /**
      * Builds a two-level grouped report from a TableModel. The first columnList1 report columns
      * form the header of group Patch, keyed on the first column, and the remaining columns form
      * the header of group System, keyed on column columnList1 and indented 50. The detail band is
      * empty, so data appears only through these group headers. There must be more than
      * columnList1 report columns.
      */
     public static JasperPrint getDeploymentReport(ReportParams designparams,TableModel  tm,int columnList1,boolean isPriorColumnHeader,SubReportParams[] subparams) throws Exception
     {
     
            setJasperClasspath();
            Locale currLocale = null;
            String [][] displayColumnsStr = designparams.getFormat();         
       
            SelectQuery qry = designparams.getSelectQuery();         
            if(qry != null)
            {
                qry.setRange(null);  
            }
       
            String title = designparams.getTitle();
            String reportName = designparams.getReportName();
            String reportType = designparams.getReportType();
        
            boolean exportToExcel = false;
            boolean exportToPdf = true;
            boolean exportToHtml = false;
            exportToExcel = ((reportType != null) && reportType.equals("xls"))?true:false;
            exportToPdf = ((reportType != null) && reportType.equals("pdf"))?true:false;
            exportToHtml = (reportType != null) && reportType.equals("html") ? true : false;
            boolean isEmailReport = designparams.getIsEmailReport();
            boolean isImagesAllowed = true;
            //For export to email in html or xls, images are not allowed
            if(isEmailReport && (exportToHtml || exportToExcel))
            {
                isImagesAllowed = false;
            }
        
            //Convert the String Array to Array List
            ArrayList displayColumns = new ArrayList();
            Properties prop = new Properties();
            Properties emptyValuesMapping = new Properties();
            Properties colspan = new Properties();
            Properties  colwidth = new Properties();
      
            // The format rows are read as in the other builders; their keys must match model
            // column names for labels, empty text, colspan and widths to apply.
            for(int i=0;i<displayColumnsStr.length;i++)
            {
                displayColumns.add(displayColumnsStr[i][0]);
                if(displayColumnsStr[i][1] != null)
                {
                    prop.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][1]);
                }
                if(displayColumnsStr[i][2] != null)
                {
                    emptyValuesMapping.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][2]);
                }
                if(displayColumnsStr[i][3] != null)
                {
                    colspan.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][3]);
                }
                if(displayColumnsStr[i][4] != null)
                {
                    colwidth.setProperty(displayColumnsStr[i][0],displayColumnsStr[i][4]);
                }            
            }
        
            JasperDesign jasperDesign = new JasperDesign ();   
            jasperDesign.setName("PQReport_"+System.currentTimeMillis());
            initializeJasperDesign(jasperDesign);
            normalSize = 11;
            if(exportToExcel)
            {
                normalSize = 10;
            }
           
            int width = 0;
            List selectCols = new ArrayList();
            HashMap fieldTypes = new HashMap();
            
            for(int i=0;i<tm.getColumnCount();i++)
            {
                String colname = tm.getColumnName(i);
                selectCols.add(colname);
                if( tm.getColumnClass(i) != null )
                {
                    fieldTypes.put(colname,tm.getColumnClass(i));  
                }   
                else
                {
                    fieldTypes.put(colname,String.class);
                }        
            }
            
            int noCols = selectCols.size();
            ArrayList repCols = new ArrayList (selectCols);
            ArrayList reportCols = new ArrayList();
             
            for(int i=0;i<repCols.size();i++)
            {
                String colname = (String)repCols.get(i);
                JRDesignField field = new JRDesignField();
                field.setName(colname);
                 
                field.setValueClass((Class)fieldTypes.get(colname));
                
                try
                {
                    jasperDesign.addField(field);
                }catch(Exception e)
                {
                    logger.log( Level.WARNING, "Duplicate declaration of field: {0}", new String [] {field.getName()} );
                }
            }
            
            repCols = displayColumns;
            int columnlen[] = new int[repCols.size()];
      
            // Format columns absent from the model are skipped, so reportCols can be shorter than
            // columnlen. Group positions assume every format column exists in the model.
            for( int i=0; i < repCols.size() ; i++ )
            {
                String colname = (String)repCols.get(i);
                Class classType = String.class;
                classType = (Class)fieldTypes.get(colname);
                if(classType != null)
                {
                    ReportColumn reportCol = new ReportColumn();   
                    
                    String displayName = colname;
                    
                    reportCol.setDisplayName(displayName);
                    reportCol.setValueField("$F{"+colname+"}");
                    reportCol.setDataType(classType);
                    reportCols.add(reportCol);
                    if( colwidth.getProperty(colname) != null )
                    {
                        int temp = new Integer(colwidth.getProperty(colname)).intValue();
                        width = width+temp;
                        columnlen[i] = temp;
                    }
                    else
                    {
                        width = width+JRUtil.columnWidth;
                        columnlen[i] = JRUtil.columnWidth;
                    } 
                }
            }
        
            if(width <700)
            {
                int oldwidth = width;
                width = 700;
                int z = 700 - oldwidth;
                int temp = columnlen.length;
                temp = temp==0?1:temp;
                int z1 = z / temp;
                for(int i=0 ; i < columnlen.length ; i++)
                {
                    columnlen[i] = columnlen[i]+z1;
                }                                              
            }
            
            // The leading columns are padded so their sum reaches 700, and the trailing ones so
            // their sum reaches 650, which makes 700 with the 50 indent. Example: four columns of
            // 150 first become 175 each; the top two total 350 and get 175 more each, making 350;
            // the last two total 350 and get 150 more each, making 325.
            int topWidth = 0;
            for(int j=0;j<columnList1;j++)
            {
                topWidth = topWidth+ columnlen[j];
            }
            
            if(topWidth <700)
            {
                int oldwidth = topWidth;
                width = 700;
                int z = 700 - oldwidth;
                int temp = columnList1;
                temp = temp==0?1:temp;
                int z1 = z / temp;
                for(int i=0 ; i < columnList1 ; i++)
                {
                    columnlen[i] = columnlen[i]+z1;
                }                                              
            }
          
            JRDesignGroup jrgroup = new JRDesignGroup();
            jrgroup.setName("Patch");
            jrgroup.setMinHeightToStartNewPage(80);
          
            JRDesignExpression groupexp = new JRDesignExpression();  
            // The Patch group breaks whenever the first report column's value changes. Its
            // expression is that column's field reference text.
            ReportColumn col1 = (ReportColumn)reportCols.get(0); 
            String grptxt = col1.getValueField().toString();
            groupexp.setValueClass(String.class);
            groupexp.setText(grptxt);
            jrgroup.setExpression(groupexp);
            JRDesignBand groupBand = new JRDesignBand();
            groupBand.setHeight(25);
            
            JRDesignTextField txtField= null;
            
            int x = 1;
            List lines =new ArrayList();
            int columnwidth = 0;
            
            for(int i=0; i<columnList1; i++)
            {
                ReportColumn col = (ReportColumn)reportCols.get(i);
                String mappedColName = col.getDisplayName();
                if( prop.getProperty(mappedColName) != null )
                {
                    mappedColName = prop.getProperty(mappedColName);
                }
                columnwidth =columnlen[i];
                 
                JRDesignTextField txtField1= null;
                 
                // Both stacked fields use the same (245,245,245) background here, so the Patch
                // header rows are not striped.
                if(exportToExcel)
                {
                    txtField = JRUtil.getJRDesignTextField(x,0,columnwidth,15,normalFont,new Color(245,245,245),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                    txtField1 = JRUtil.getJRDesignTextField(x,0,columnwidth,15,normalFont,new Color(245,245,245),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                    x=x+columnwidth;   
                }
                else
                {
                    txtField = JRUtil.getJRDesignTextField(x,1,columnwidth-2,14,normalFont,new Color(245,245,245),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                    txtField1 = JRUtil.getJRDesignTextField(x,1,columnwidth-2,14,normalFont,new Color(245,245,245),new Color(0,0,0),getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                    x=x+columnwidth;   
                } 
            
                JRDesignExpression exp = new JRDesignExpression();
                exp.setValueClass(String.class);   
                StringBuffer sb = new StringBuffer();
                String emptyValue = "-";
                if( emptyValuesMapping.getProperty(col.getDisplayName()) != null )
                {
                    emptyValue = emptyValuesMapping.getProperty(col.getDisplayName());
                }            
            
                if( col.getDataType() == Date.class )
                {
                    exp.setValueClass(String.class);
                    sb = new StringBuffer();
                    sb.append(col.getValueField() +" == null ? \""+emptyValue+"\":(" );//No I18N
                    sb.append("(new SimpleDateFormat(\"MMM dd, yyyy HH:mm:ss\")).format( "+col.getValueField()+ ") )" );//No I18N
                }
                else
                {
                    sb = new StringBuffer();
                    exp.setValueClass(String.class);
                    if( colspan.getProperty(col.getDisplayName()) != null )
                    {
                        col.setValueField( colspan.getProperty(col.getDisplayName()) );
                        sb.append("(\" \"+"+col.getValueField()+")");//No I18N
                    }
                    else
                    {
                        sb.append(col.getValueField()
                                        +" == null || " +col.getValueField()+".toString().trim().equals(\"\")"
                                        + "? \" "+emptyValue+"\":(" );//No I18N
                                            
                        sb.append("\" \"+"+col.getValueField()+")");//No I18N
                    }                
                }                
            
                exp.setText(sb.toString());
                txtField.setExpression(exp);   
                txtField1.setExpression(exp);
                JRDesignExpression printwhenexp = new JRDesignExpression();
                printwhenexp.setValueClass(Boolean.class);
                printwhenexp.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)!=0)))");

                txtField.setPrintWhenExpression(printwhenexp);
        
                JRDesignExpression printwhenexp1 = new JRDesignExpression();
                printwhenexp1.setValueClass(Boolean.class);
                printwhenexp1.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)==0)))");

                txtField1.setPrintWhenExpression(printwhenexp1);
          
                groupBand.addElement(txtField);
                groupBand.addElement(txtField1);                                        
            } 
            int listWidth = 0;
            
            for(int i=columnList1; i<repCols.size(); i++)
            {
                listWidth = listWidth + columnlen[i];
            }
            
            if(listWidth <650)
            {
                int oldwidth = listWidth;
                width = 700;
                int z = 650 - oldwidth;
                int temp = repCols.size()-columnList1;
                temp = temp==0?1:temp;
                int z1 = z / temp;
                for(int i=columnList1 ; i < repCols.size() ; i++)
                {
                    columnlen[i] = columnlen[i]+z1;
                }                                              
            }
            
            jrgroup.setGroupHeader(groupBand);
            jasperDesign.addGroup(jrgroup);
  
            JRDesignGroup sysgroup = new JRDesignGroup();
            sysgroup.setName("System");
            sysgroup.setMinHeightToStartNewPage(80);
          
            JRDesignExpression sysgroupexp = new JRDesignExpression();  
            // The System group breaks on column columnList1. Because it is added after Patch, it
            // nests inside Patch and restarts with each new Patch value, so a row repeating both
            // previous values adds no output.
            ReportColumn syscol1 = (ReportColumn)reportCols.get(columnList1);
            String sysgrptxt = syscol1.getValueField().toString();
            sysgroupexp.setValueClass(String.class);
            sysgroupexp.setText(sysgrptxt);
            sysgroup.setExpression(sysgroupexp);
          
            JRDesignBand sysgroupBand = new JRDesignBand();
            sysgroupBand.setHeight(20);
          
            x = 50;
         
            for(int i=columnList1; i<reportCols.size(); i++)
            {
                ReportColumn col = (ReportColumn)reportCols.get(i);
                String mappedColName = col.getDisplayName();
                if( prop.getProperty(mappedColName) != null )
                {
                    mappedColName = prop.getProperty(mappedColName);
                }
                columnwidth =columnlen[i];
                 
                JRDesignTextField txtField1= null;
                 
                if(exportToExcel)
                {
                    // System header cells have no background colours and start at x 50, where the
                    // indent ends.
                    txtField = JRUtil.getJRDesignTextField(x,0,columnwidth,15,normalFont,null,null,getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                    txtField1 = JRUtil.getJRDesignTextField(x,0,columnwidth,15,normalFont,null,null,getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                    x=x+columnwidth;   
                }
                else
                {
                    txtField = JRUtil.getJRDesignTextField(x,1,columnwidth-2,14,normalFont,null,null,getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                    txtField1 = JRUtil.getJRDesignTextField(x,1,columnwidth-2,14,normalFont,null,null,getHAlignmentType(col.getDataType(),mappedColName),(byte)-1);
                    x=x+columnwidth;   
                }
 
                JRDesignExpression exp = new JRDesignExpression();
                exp.setValueClass(String.class);   
                StringBuffer sb = new StringBuffer();
                String emptyValue = "-";
                if( emptyValuesMapping.getProperty(col.getDisplayName()) != null )
                {
                    emptyValue = emptyValuesMapping.getProperty(col.getDisplayName());
                }            
            
                if( col.getDataType() == Date.class )
                {
                    exp.setValueClass(String.class);
                    sb = new StringBuffer();
                    sb.append(col.getValueField() +" == null ? \""+emptyValue+"\":(" );//No I18N
                    sb.append("(new SimpleDateFormat(\"MMM dd, yyyy HH:mm:ss\")).format( "+col.getValueField()+ ") )" );//No I18N
                }
                else
                {
                    sb = new StringBuffer();
                    exp.setValueClass(String.class);
                    if( colspan.getProperty(col.getDisplayName()) != null )
                    {
                        col.setValueField( colspan.getProperty(col.getDisplayName()) );
                        sb.append("(\" \"+"+col.getValueField()+")");//No I18N
                    }
                    else
                    {
                        sb.append(col.getValueField()
                                        +" == null || " +col.getValueField()+".toString().trim().equals(\"\")"
                                        + "? \" "+emptyValue+"\":(" );//No I18N
                                            
                        sb.append("\" \"+"+col.getValueField()+")");//No I18N
                    }                
                }                
            
                exp.setText(sb.toString());
                txtField.setExpression(exp);   
                txtField1.setExpression(exp);
                JRDesignExpression printwhenexp = new JRDesignExpression();
                printwhenexp.setValueClass(Boolean.class);
                printwhenexp.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)!=0)))");

                txtField.setPrintWhenExpression(printwhenexp);
        
                JRDesignExpression printwhenexp1 = new JRDesignExpression();
                printwhenexp1.setValueClass(Boolean.class);
                printwhenexp1.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)==0)))");

                txtField1.setPrintWhenExpression(printwhenexp1);
                sysgroupBand.addElement(txtField);                                       
                sysgroupBand.addElement(txtField1);                                        
            }
            sysgroup.setGroupHeader(sysgroupBand);
            jasperDesign.addGroup(sysgroup);

            JRDesignParameter parameter = new JRDesignParameter();
            parameter.setName("ReportTitle");
            parameter.setValueClass(String.class);
            jasperDesign.addParameter(parameter);
            
            int yVal = 0;
            JRDesignBand band = getTitleBand(width,designparams,subparams,isImagesAllowed);
            if(!exportToExcel) 
            {
                addImages(designparams,band,width);
            }
            jasperDesign.setTitle(band);
            
            band = new JRDesignBand();
            band.setHeight(50);
            
           int startIndex;
           int endIndex;
           // isPriorColumnHeader chooses which labels the page header shows: the Patch columns
           // from x 1, or the System columns from x 50.
           if(isPriorColumnHeader)
           {
                startIndex = 0;
                endIndex = columnList1;
                x = 1;
           }
           else
           {
                startIndex = columnList1;
                endIndex = repCols.size();
                x = 50;
                // A blank 50-wide label fills the indent, so the header strip still starts at x 0.
                JRDesignTextField txtFront = JRUtil.getJRDesignTextField(0,30,x,20,pageFooterFont,new Color(78,131,175),Color.WHITE,(byte)1,(byte)2);
                band.addElement(txtFront);    
           }
      
            for(int i =startIndex ; i < endIndex ; i++)
            {
                ReportColumn rc = (ReportColumn)reportCols.get(i);
                columnwidth =columnlen[i];
                JRDesignTextField txt = JRUtil.getJRDesignTextField(x,30,columnwidth,20,normalFont,new Color(78,131,175),Color.WHITE,(byte)1,(byte)2);
            
                String prefix =  null;
                JRDesignExpression exp = new JRDesignExpression();
                exp.setValueClass(String.class); 
                String mappedColName = rc.getDisplayName();
                if( prop.getProperty(mappedColName) != null )
                {
                    mappedColName = prop.getProperty(mappedColName);
                }
                if(prefix == null)
                {
                    exp.setText("\""+mappedColName+"\"");
                }
                else
                {
                    exp.setText("\""+prefix+mappedColName+"\"");
                }   
                txt.setExpression(exp);
                band.addElement(txt);                         
                        
                x=x+columnwidth;   
            }
        
        JRDesignExpression expression;
        // The report date prints from page 2 on, above a full-width rule with the same condition.
        JRDesignTextField textField1 = JRUtil.getJRDesignTextField(0,1,width,20,normalFont,null,null,(byte)3,(byte)2,false);
        expression = new JRDesignExpression();
        expression.setValueClass(String.class);
        
        expression.setText("\"Report Date:\"+(new Date()).toString()");
        textField1.setExpression(expression);
        
        JRDesignExpression printwhenexp2 = new JRDesignExpression();
        printwhenexp2.setValueClass(Boolean.class);
        printwhenexp2.setText("(new Boolean(($V{PAGE_NUMBER}.intValue()>1)))");    
        textField1.setPrintWhenExpression(printwhenexp2);
        band.addElement(textField1);
        JRDesignLine hline = new JRDesignLine();
        hline.setX(0);
        hline.setY(textField1.getY() + textField1.getHeight());
        hline.setWidth(width);
        hline.setHeight(0);
        hline.setDirection((byte)1);
        hline.setBackcolor(new Color(0,0,0));
        hline.setForecolor(new Color(0,0,0));
        hline.setPrintWhenExpression(printwhenexp2);
        band.addElement(hline);
        
        jasperDesign.setPageHeader(band);  
        
        // The detail band is empty. Every value prints through the Patch and System group headers
        // when their group values change.
        band = new JRDesignBand();
      
        jasperDesign.setDetail(band);
        
        band = getPageFooterBand(width);  
        // The footer is attached only for PDF.
        if (exportToPdf)
        {
            jasperDesign.setPageFooter(band);
        }
    
        if( width >= jasperDesign.getPageWidth() )
        {
            jasperDesign.setPageWidth(width+40);
        }
        JasperReport rep = JasperManager.compileReport(jasperDesign);
        HashMap params = new HashMap();
        params.put("ReportTitle",title);
        JRTableModelDataSource dataSource =   new JRTableModelDataSource(tm);
        // Filled from the table model, with ReportTitle set from the params' title.
        return compileToJasperPrint(rep,params,dataSource);
    }
    
}
