/*
 * Builds JasperReports designs in code and compiles them into JasperReport objects. getEmptyReport
 * makes a report whose title band holds only a title and a "NONE" placeholder row. The getReport
 * overloads all lead to the five-argument version. Each displayColumns row gives the field name in
 * [0], the header label in [1], an optional detail expression in [2] and an optional width string
 * in [3], and classtype is the parallel array of value classes. That version lays out a title band
 * (optional graph, optional title with underline, then the column header row) and a detail band
 * with alternating row shading. Both builders call setJasperClasspath before compiling.
 */
package com.adventnet.sd.pm.server.jreport;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JasperManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignReportFont;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;

/**
 * A jreport utility class
 */
public class SubreportUtil
{
  private static Logger logger = Logger.getLogger
  (SubreportUtil.class.getName());
  
  /**
   * Returns an empty JasperReport with the specified title
   */
  public static JasperReport getEmptyReport(String title) throws Exception{
  	// Must run before compileReport so the Jasper compiler has a classpath to compile the report
  	// expressions against.
  	setJasperClasspath();
  	JasperDesign jasperDesign = new JasperDesign();
  	// The millisecond suffix gives each compiled design its own name across calls.
  	jasperDesign.setName("PQReport_"+System.currentTimeMillis());
  	jasperDesign.setLeftMargin(0);
    jasperDesign.setRightMargin(0);
    jasperDesign.setTopMargin(0);
    jasperDesign.setBottomMargin(0);
    jasperDesign.setWhenNoDataType((byte)3);
    int normalSize = 8;
    JRDesignReportFont titleFont = JRUtil.getJRDesignReportFont("title_font","Verdana",normalSize+4,true,false);//NO18N
    jasperDesign.addFont(titleFont);
    JRDesignReportFont displayFont = JRUtil.getJRDesignReportFont("display_font","Verdana",10,true,false);//NO18N
    jasperDesign.addFont(displayFont);
    JRDesignBand band = null;
    JRDesignExpression exp = null;
    JRDesignTextField txt = null;
    band = new JRDesignBand();
    band.setHeight(70);
  	// Drops the first 18 characters of the title. A 20-character title keeps only its last 2, a
  	// title shorter than 18 throws StringIndexOutOfBoundsException, and a null title throws
  	// NullPointerException.
  	title = title.substring(18);
  	// The title cell fills y 0 to 30 and the grey "NONE" cell fills y 30 to 55, both 700 wide,
  	// inside the 70-high band set above.
  	JRDesignTextField textField = JRUtil.getJRDesignTextField(0,0,700,30,titleFont,null,null,(byte)1,(byte)2,false);
  	JRDesignExpression expression = new JRDesignExpression();
    expression.setValueClass(String.class);
    // The title is placed between quotes as it is, so the expression evaluates to that constant
    // string.
    expression.setText("\""+title+"\"");
    textField.setExpression(expression);
    band.addElement(textField);
  	String none = "   NONE";
  	txt = JRUtil.getJRDesignTextField(0,30,700,25,displayFont,new Color(245,245,245),new Color(0,0,0),(byte)1,(byte)2,false);
  	exp = new JRDesignExpression();
    exp.setValueClass(String.class);
    exp.setText("\""+none+"\"");
    txt.setExpression(exp);
    band.addElement(txt);
    jasperDesign.setTitle(band);
    // The detail band is left empty, so only the title band produces output.
    band = new JRDesignBand();
    jasperDesign.setDetail(band);
  	JasperReport rep = JasperManager.compileReport(jasperDesign);
	return rep;
  }

  /**
   * Returns a JasperReport object for the specified display columns
   */
  public static JasperReport getReport(String[][] displayColumns,Class[] classtype)throws Exception	  {
	// Delegates with no title, no main-title underline and no graph.
	return getReport(displayColumns,classtype,null,false,(String[][])null);
  }

  /**
   * Returns a JasperReport object for the specified display columns along with the report title
   */
  public static JasperReport getReport(String[][] displayColumns,Class[] classtype, String title)throws Exception	  {
	return getReport(displayColumns,classtype,title,false,(String[][])null);
  }

  /**
   * Returns a JasperReport object for the specified display columns along with the report title
   */  
  public static JasperReport getReport(String[][] displayColumns,Class[] classtype, String title,boolean isMainTitle)throws Exception	  {
	return getReport(displayColumns,classtype,title,isMainTitle,(String[][])null);
  }

  /**
   * Returns a JasperReport object for the specified display columns along with report title & graph param
   */  
  public static JasperReport getReport(String[][] displayColumns,Class[] classtype,String title,boolean isMainTitle, String[][] graphParams)throws Exception	{
      setJasperClasspath();
      JasperDesign jasperDesign = new JasperDesign();
      jasperDesign.setName("PQReport_"+System.currentTimeMillis());
      
      jasperDesign.setLeftMargin(0);
      jasperDesign.setRightMargin(0);
      jasperDesign.setTopMargin(0);
      jasperDesign.setBottomMargin(0);

      jasperDesign.setWhenNoDataType((byte)3);

      int normalSize = 8;
      
      JRDesignReportFont normalFont = JRUtil.getJRDesignReportFont("Arial_normal","Verdana",normalSize,false,false);//NO18N
      jasperDesign.addFont(normalFont);
      JRDesignReportFont pageFooterFont = JRUtil.getJRDesignReportFont("pagefooter_reportname","Verdana",normalSize+1,true,false);//NO18N
      jasperDesign.addFont(pageFooterFont);
      JRDesignReportFont boldFont = JRUtil.getJRDesignReportFont("Arial_bold","Verdana",normalSize,true,false);//NO18N
      jasperDesign.addFont(boldFont);
      JRDesignReportFont titleFont = JRUtil.getJRDesignReportFont("title_font","Verdana",normalSize+4,true,false);//NO18N
      jasperDesign.addFont(titleFont);
      JRDesignReportFont pageHeaderFont = JRUtil.getJRDesignReportFont("pageheader_font","Verdana",normalSize,true,false);//NO18N
      jasperDesign.addFont(pageHeaderFont);
      JRDesignReportFont groupHeaderFont = JRUtil.getJRDesignReportFont("grpheader_font","Verdana",normalSize,true,false);//NO18N
      jasperDesign.addFont(groupHeaderFont);

      JRDesignBand band = null;
      JRDesignExpression exp = null;
      JRDesignTextField txt = null;
      int width = 0;
      int x = 0;
      int yVal = 0;
      // A height of 20 fits just the header row. It is kept when there is no title.
      band = new JRDesignBand();
      band.setHeight(20);
      //Header of JR report
      int HEADER_HEIGHT =0;
      String graphTitle = "";
      String graphURL = "";
      int graphWidth = 0;
      int graphHeight = 0;
      // Row 0 of graphParams holds the graph title, URL, width and height, with the last two as
      // numeric strings. A non-numeric width or height throws NumberFormatException.
      if( graphParams != null ) {
		graphTitle = graphParams[0][0];
		graphURL = graphParams[0][1];
		graphWidth = new Integer(graphParams[0][2]).intValue();
		graphHeight = new Integer(graphParams[0][3]).intValue();
	  }
      // yVal is where the header row will sit, and the band height is yVal plus the 20-high row.
      // Example without a graph: a plain title gives yVal 31 and height 51. With a graph, the
      // graph height, ReportUtil.graphHeaderHeight and 5 are added before the title.
      if(title!=null)
      {
      	if(graphParams != null)
      	{
      		yVal = HEADER_HEIGHT+31+graphHeight+ReportUtil.graphHeaderHeight+5;
      		band.setHeight(HEADER_HEIGHT+31+graphHeight+ReportUtil.graphHeaderHeight+20+5);      			
      	}
      	else
      	{
      		yVal = HEADER_HEIGHT+31;
      		band.setHeight(HEADER_HEIGHT+51);
      	}
      	// A main title replaces the values just computed, adding 15 below the title for the
      	// underline. Without a graph this gives yVal 46 and height 66.
      	if(isMainTitle)
      	{
			int space_below_title = 15;
			if(graphParams != null)
			{
				band.setHeight(HEADER_HEIGHT+31+graphHeight+ReportUtil.graphHeaderHeight+20+space_below_title);
				yVal = HEADER_HEIGHT+31+space_below_title+graphHeight+ReportUtil.graphHeaderHeight;
			}
			else
			{
				band.setHeight(HEADER_HEIGHT+51+space_below_title);
				yVal = HEADER_HEIGHT+31 + space_below_title;
			}
      	}        	
      }
      int colwidth = 0;
      // Each column registers its field and draws its header cell. A duplicate field name is
      // logged and not added again, but its header cell is still drawn.
      for(int i=0; i<displayColumns.length; i++) {
		JRDesignField field = new JRDesignField();
		field.setName(displayColumns[i][0]);
		field.setValueClass(classtype[i]);
		try {
		  jasperDesign.addField(field);
		} catch(Exception e) {
		  logger.log(Level.WARNING,"Duplicate declaration of field: {0}",new String[]{field.getName()});
		}
		//set colwidth if displayColumn[i][3] is not null
		colwidth = JRUtil.columnWidth;
		if(displayColumns[i][3] != null)
		{
		  colwidth = new Integer(displayColumns[i][3]).intValue();
		}
		
		txt = JRUtil.getJRDesignTextField(x,yVal,colwidth,20,pageFooterFont,new Color(78,131,175),Color.WHITE,getHAlignmentType(classtype[i],displayColumns[i][1]),(byte)2);
		exp = new JRDesignExpression();
		exp.setValueClass(String.class);
		exp.setText("\""+displayColumns[i][1]+"\"");
		txt.setExpression(exp);
		logger.info("Expression>::::"+exp.getText());
		band.addElement(txt);
		// The running total in width later sizes the title, centres the graph and may widen the
		// page.
		x += colwidth;
		width += colwidth;
      }
	  if( graphParams != null )
      {	    
	  	logger.info("Graph Params:"+graphTitle+" Graph URL:"+graphURL);
	    // The graph is centred over the columns. A total width of 600 with a 400-wide graph gives
	    // x 100, and a graph wider than the columns gives a negative x.
	    int graphX  = (width-graphWidth)/2;
	    ReportUtil.drawGraph(band,graphTitle,graphURL,graphX,HEADER_HEIGHT,graphWidth,graphHeight,false);
      }
      if(title!=null)
      {
      	int temp = 0;
      		if(graphParams != null)
      		{
      			// The title sits just below the graph. Its 30-high cell plus one pixel lands
      			// exactly on the non-main yVal computed earlier.
      			temp = HEADER_HEIGHT+graphHeight+ReportUtil.graphHeaderHeight+5;
      		}
    	JRDesignTextField textField = JRUtil.getJRDesignTextField(0,temp,width,30,titleFont,null,null,(byte)1,(byte)2,false);
	    JRDesignExpression expression = new JRDesignExpression();
	    expression.setValueClass(String.class);
	    expression.setText("\""+title+"\"");
	    textField.setExpression(expression);
	    band.addElement(textField);
	  	yVal += 31;
 	  	// Draws the underline along the bottom edge of the title, across the full column width,
 	  	// inside the 15 pixels reserved for it.
 	  	if(isMainTitle)
      	{
		  	JRDesignLine line = new JRDesignLine();
		    line.setX(textField.getX());
		    line.setY(textField.getY()+textField.getHeight());
		    line.setWidth(textField.getWidth());
		    line.setHeight(0);
		    line.setDirection((byte)1);
		    line.setBackcolor(new Color(0,0,0));
		    line.setForecolor(new Color(0,0,0));
		    band.addElement(line);
	  		yVal += 15;
      	}      		
 	  	
      }
      jasperDesign.setTitle(band);
      // The detail row is 16 high, and splitting is turned off so a row is never broken across
      // pages.
      band = new JRDesignBand();
      band.setHeight(16);
      band.setSplitAllowed(false);
      // Cells start at x 1 and are colwidth-2 wide, so a 100-wide column fills 1 to 99 and its
      // divider is drawn at 99.
      x = 1;
      JRDesignTextField txtField = null;
      JRDesignTextField txtField1 = null;
      JRDesignLine line = null;
      List lines = new ArrayList();
      for(int i=0; i<displayColumns.length; i++) {
		txtField = null;
		txtField1 = null;
		colwidth = JRUtil.columnWidth;
		if(displayColumns[i][3] != null)
		{
		  colwidth = new Integer(displayColumns[i][3]).intValue();
		}
		// Each cell is built twice, once grey and once white. The print-when expressions below
		// show only one per row, by the parity of REPORT_COUNT: the first row (count 1) is white
		// and the second is grey.
		txtField = JRUtil.getJRDesignTextField(x,1,colwidth-2,14,normalFont,new Color(245,245,245),new Color(0,0,0),getHAlignmentType(classtype[i],displayColumns[i][1]),(byte)-1);
		txtField1 = JRUtil.getJRDesignTextField(x,1,colwidth-2,14,normalFont,new Color(255,255,255),new Color(0,0,0),getHAlignmentType(classtype[i],displayColumns[i][1]),(byte)-1);
		x += colwidth;
		exp = new JRDesignExpression();
		// The value class follows the column's type. The text reads the field by name unless [2]
		// supplies its own expression. Both shaded copies share this one expression object.
		exp.setValueClass(classtype[i]);
		if(displayColumns[i][2]==null)
		{
		  exp.setText("$F{"+displayColumns[i][0]+"}");
		}
		else
		{
		  exp.setText(displayColumns[i][2]);
		}
		txtField.setExpression(exp);
		txtField1.setExpression(exp);
		// Bottom rules are collected here and added only after every cell.
		line = new JRDesignLine();
		line.setX(txtField.getX());
		line.setY(txtField.getY()+txtField.getHeight());
		line.setWidth(txtField.getWidth());
		line.setHeight(0);
		line.setDirection((byte)1);
		line.setBackcolor(new Color(204,204,204));
		line.setForecolor(new Color(204,204,204));
		lines.add(line);
		JRDesignExpression printwhenexp = new JRDesignExpression();
		printwhenexp.setValueClass(Boolean.class);
		printwhenexp.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)==0)))");
		txtField.setPrintWhenExpression(printwhenexp);
		JRDesignExpression printwhenexp1 = new JRDesignExpression();
		printwhenexp1.setValueClass(Boolean.class);
		printwhenexp1.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)!=0)))");//NO18N
		txtField1.setPrintWhenExpression(printwhenexp1);
		band.addElement(txtField);
		band.addElement(txtField1);
	//Vertical Line seperation	  
		  JRDesignLine dl = new JRDesignLine();
		  dl.setStretchType((byte)1);
		  dl.setX(txtField.getX()+txtField.getWidth());
		  dl.setY(1);
		  dl.setWidth(0);	// Vertical line
		  dl.setHeight(14);
		  dl.setDirection((byte)1);
		  dl.setBackcolor(new Color(204,204,204));
		  dl.setForecolor(new Color(204,204,204));
		  dl.setStretchType((byte)2);
		  band.addElement(dl);
		  // Draws the left border at x 0. It sits inside the loop, so one copy is added per column
		  // at the same spot.
		  dl = new JRDesignLine();
		  dl.setStretchType((byte)1);
		  dl.setX(0);
		  dl.setY(1);
		  dl.setWidth(0);	// Vertical line
		  dl.setHeight(14);
		  dl.setDirection((byte)1);
		  dl.setBackcolor(new Color(204,204,204));
		  dl.setForecolor(new Color(204,204,204));
		  dl.setStretchType((byte)2);
		  band.addElement(dl);
      }
      // Adding the rules after all cells places them later in the band, so they render over the
      // cell backgrounds.
      for(int l=lines.size()-1;l>=0;l--)
      {
		  line = (JRDesignLine)lines.get(l);
		  band.addElement(line);
	  }
      jasperDesign.setDetail(band);

      // The page only grows: it widens to the total column width when that reaches the design's
      // page width, and the zero margins leave nothing extra.
      if(width>=jasperDesign.getPageWidth())
      {
		  jasperDesign.setPageWidth(width);
	  }
      JasperReport rep = JasperManager.compileReport(jasperDesign);
      return rep;
    }
    
    /**
     * Returns the horizontal alignment for a column; all columns are left aligned.
     */
    private static byte getHAlignmentType(Class dataType,String colName) {
      // Both arguments are ignored, and every column gets the same constant.
      byte type = 1;
      return type;
    }
    /**
     * Sets the classpath used for compiling the JasperReport, if it is not already set
     */
    public static void setJasperClasspath(){
     logger.info("HOMEDIR:"+System.getProperty("jboss.home.dir"));
     logger.info("JASPER COMPILE:"+System.getProperty("jasper.reports.compile.class.path"));
     // An existing compile classpath is left as it is. Only when none is set is the JVM's own
     // java.class.path copied in.
     if(System.getProperty("jasper.reports.compile.class.path")==null)
     {
     	logger.info("HOMEDIR:"+System.getProperty("jboss.home.dir"));
     	System.setProperty("jasper.reports.compile.class.path",System.getProperty("java.class.path"));
    	}
   }
   
}
