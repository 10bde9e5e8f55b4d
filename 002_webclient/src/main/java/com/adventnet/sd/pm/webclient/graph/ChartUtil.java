/*
 * Builds JFreeChart 3D pie and bar charts of patch, vulnerability, system health and task counts
 * for the web client. Most get methods follow the same path. A private builder asks ScanUtil,
 * ClientCommonUtil, PMUtil or TaskReportUtil for counts and fills a pie or category dataset.
 * createPieChart or createBarChart then styles that dataset, assigns colours by position and
 * attaches a javascript link to each slice or bar, and the getter paints a plain white background.
 * Colours are applied by index, so the order of setValue calls or data rows in each builder must
 * stay aligned with the colour array its getter passes. Several builders catch and print failures
 * and return what they had filled, which shows up as the chart's no-data text.
 */
package com.adventnet.sd.pm.webclient.graph;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.server.jreport.TaskReportUtil;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.ScanUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.urls.PieURLGenerator;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class ChartUtil {

    private static Logger logger = Logger.getLogger(ChartUtil.class.getName());

    public static double DEPTH_FACTOR = 0.15;

    //-----Colours for the task type bar chart-----//
    public static Color DISCOVER_COLOR = Color.red;
    /**
     * These colours are public and mutable. The task-type bar getters list them in the same order
     * as their dataset rows, so renderer series i takes the colour at position i of the array
     * passed.
     */
    public static Color SCAN_COLOR = Color.green;
    public static Color DISCOVER_AND_SCAN_COLOR = Color.orange;
    public static Color PATCH_DOWNLOAD_COLOR = new Color(16,158,255);
    public static Color PATCH_DEPLOYMENT_COLOR = Color.yellow;
    public static Color PATCH_UNINSTALL_COLOR = new Color(0,102,102);
    public static Color SP_INSTALL_COLOR = new Color(172,222,222);
    public static Color SP_DOWNLOAD_COLOR = new Color(131,129,222);
    //----------UPDATE DB----------
    public static Color UPDATE_DB_COLOR = new Color(238,170,164);
    //---------- Agent Config ----------
    public static Color AGENT_CONFIG_COLOR = new Color (255,28,174) ;

    public ChartUtil() {
    }

    /**
     * Four-slice patch pie for one device, optionally narrowed by product, service pack and group.
     * The slices are Available, Missing, Informational and Obsolete, and they take green, red,
     * purple and orange in that order. A device id that does not parse leaves the dataset empty,
     * so the plot shows the "Vulnerability data not available" text.
     */
    public JFreeChart getPieChart(String deviceId, String productId,
    		            String servicePackId, String groupName) {
		PieDataset dataset = null;
    	dataset = createPieDataset(deviceId,productId,
    	        servicePackId, groupName);
	  JFreeChart chart = createPieChart("Vulnerability", dataset,"Vulnerability data not available",
	                                    new Color[]{Color.green,Color.red,new Color(186,0,214),new Color(255,156,0)});
    	  // Both gradient ends are white at the same point, so the result is a flat white
    	  // background. Each getter in this class repeats this step after building its chart.
    	  chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
    	return chart;
    }
    
    /**
     * Shorthand for every task type with no group filter. The value "All" makes
     * createTaskStatusPieDataset use the STATUS-only query instead of the combined TYPE,STATUS
     * one.
     */
    public static JFreeChart getTaskStatusCountChart(){
        return getTaskStatusCountChart("All",null);
    }
    
    /**
     * Same audit pie with no group filter.
     */
    public static JFreeChart getAuditInfoCountChart(String taskId){
        return getAuditInfoCountChart(taskId,null);
    }
    
    /**
     * Pie of per-device progress for one task: Yet to start, Running, Success, Failed and, when
     * reported, AwaitingCheckIn. taskId must parse as a long; no exception is caught on this path.
     */
    public static JFreeChart getAuditInfoCountChart(String taskId, String groupName){
        
	
        PieDataset dataset = createAuditInfoPieDataset(taskId,groupName);
        JFreeChart chart = null;
        // The dataset has five items only when the task status properties contain AwaitingCheckIn.
        // In that case the cyan fifth colour covers that slice. Otherwise four colours cover Yet
        // to start, Running, Success and Failed in that order.
        if(dataset.getItemCount() == 5)
            chart = createPieChart("AuditInfo", dataset,"No Tasks Available",
                                                        new Color[]{Color.orange,new Color(16,158,255),Color.green,Color.red,Color.cyan});
        else
            chart = createPieChart("AuditInfo", dataset,"No Tasks Available",
                                                        new Color[]{Color.orange,new Color(16,158,255),Color.green,Color.red});
            	
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;        
        
    }
    
    
    /**
     * Pie of Running, Completed and Scheduled task counts, coloured blue, green and red in that
     * order. taskType must not be null, because the builder calls equals on it before any query.
     */
    public static JFreeChart getTaskStatusCountChart(String taskType,String groupName){

        PieDataset dataset = createTaskStatusPieDataset(taskType,groupName);
      	JFreeChart chart = createPieChart("TaskStatus", dataset,"No Tasks Available",
                                                 new Color[]{new Color(16,158,255),Color.green,Color.red});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }
    
    /**
     * Device history pie with the slices Running, Completed, Failed and AwaitingCheckIn, matched
     * one-to-one with blue, green, red and cyan.
     */
    public static JFreeChart getDeviceHistoryTaskStatusCountChart(Integer deviceId){

        PieDataset dataset = createDeviceHistoryTaskStatusPieDataset(deviceId);
      	JFreeChart chart = createPieChart("TaskStatus", dataset,"No Tasks Available",
                                                 new Color[]{new Color(16,158,255),Color.green,Color.red,Color.cyan});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }
    
    /**
     * Service pack history pie with three slices, Running, Success and Failed, so three colours
     * are enough here.
     */
    public static JFreeChart getServicePackHistoryTaskStatusCountChart(Integer spId,Integer languageId){

        PieDataset dataset = createServicePackHistoryTaskStatusPieDataset(spId,languageId);
      	JFreeChart chart = createPieChart("TaskStatus", dataset,"No Tasks Available",
                                                 new Color[]{new Color(16,158,255),Color.green,Color.red});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }

    /**
     * Health pie over the given devices. A null array means every system returned by
     * ClientCommonUtil.getSystemList(). The slices Healthy, Moderately Vulnerable and Highly
     * Vulnerable take green, blue and red.
     */
    public JFreeChart getHealthPieChart(String[] deviceIds) {
    	PieDataset dataset = null;
    	dataset = createHealthPieDataset(deviceIds);
	  JFreeChart chart = createPieChart("HealthChart", dataset,"System health data not available",
	                                    new Color[]{Color.green,new Color(16,158,255),Color.red});
    	chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
    	return chart;
    }

    /**
     * graphTitle picks both which counts createPatchCountDataset fetches and how the chart is
     * drawn. It must be non-null, because equals is called on it right after the dataset is built.
     */
    public JFreeChart getPatchCountChart(String groupName, boolean isNew, String osType,
                                    String graphTitle, String strProductId,String strServicePackId,
                                    String linuxGroupName,String selectedLanguageId,boolean isObsolete,
                                    boolean isConfig, String updates) {
	PieDataset dataset = null;
	JFreeChart chart = null;
        dataset = createPatchCountDataset(groupName,isNew,
                                osType,graphTitle,strProductId,strServicePackId,
                                linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates);
        if(graphTitle.equals("SeverityStatus"))
        {
            // Severity counts are drawn as bars instead of a pie. Each pie key becomes its own
            // series, so the five colours map by series index to UnRated, Low, Moderate, Important
            // and Critical, which is the order the builder sets them.
            CategoryDataset cat_data = convertToCategoryDataSet(dataset);
            
           chart = createBarChart(cat_data, "No of Patches",true,
                                        new Color[]{new Color(189,186,189),new Color(255,243,0),
                                        new Color(16,158,255),new Color(255,154,49),new Color(255,48,0)});
			              
        }
        else if(graphTitle.equals("DownloadStatus"))
        {
    	  chart = createPieChart("PatchCount_DownloadStatus", dataset,"Patch count not available",
	                                    new Color[]{Color.green,new Color(16,158,255),Color.red});
        }
        else if(graphTitle.equals("PatchType"))
        {
      	  chart = createPieChart("PatchCount_PatchType", dataset,"Patch count not available",
	                                    new Color[]{Color.pink,Color.orange,new Color(16,158,255)});
        }
        else if(graphTitle.equals("Reboot"))
        {
      	  chart = createPieChart("PatchCount_Reboot", dataset,"Patch count not available",
	                                    new Color[]{Color.red,Color.green});
        }
        else
        {
    	  // createPatchCountDataset fills data only for the four titles tested above. For any
    	  // other title the dataset has no items, and this pie shows "Patch count not available".
    	  chart = createPieChart("PatchCount", dataset,"Patch count not available",
	                                    new Color[]{Color.green,Color.red,new Color(186,0,214),new Color(255,156,0)});
        }

    	chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
    	return chart;
    }

    /**
     * Group-wide patch pie summed over every device in the group. A null group yields the generic
     * no-data text.
     */
    public JFreeChart getVulnerabilityPieChart(String groupName) {
    	PieDataset dataset = null;
    	dataset = createVulnerabilityPieDataset(groupName);
	  JFreeChart chart = null;
	    if(groupName==null)
	    {
	     chart = createPieChart("Vulnerability", dataset,"Vulnerability data not available",
	                                    new Color[]{Color.green,Color.red,new Color(186,0,214),new Color(255,156,0)});
	    }
	    else
	    {
		  // Only the no-data text differs from the branch above. For a group named Servers it
		  // reads "Vulnerability data not available for the group 'Servers'".
		  chart = createPieChart("Vulnerability", dataset,"Vulnerability data not available for the group '"+groupName+"'",
	                                    new Color[]{Color.green,Color.red,new Color(186,0,214),new Color(255,156,0)});
	    }
    	chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
    	return chart;
    }

    /**
     * Per-device pie whose slices depend on graphTitle. graphTitle must be non-null, and the
     * dataset builder tests the same four titles as this method.
     */
    public JFreeChart getSeverityPieChart(String deviceId,String graphTitle,
                    String strProductId,String strServicePackId,String groupName,String updates) {
	PieDataset dataset = null;
	JFreeChart chart =null;
	dataset = createSeverityPieDataset(deviceId,graphTitle,strProductId,strServicePackId,groupName,updates);
	if(graphTitle.equals("SeverityStatus"))
	{
	   // The dataset order here is Low, Moderate, Important, Critical, Unrated. Yellow, blue,
	   // orange, red and gray therefore fall on the same severities as in the bar version drawn by
	   // getPatchCountChart.
	   chart = createPieChart(graphTitle, dataset,"Patch count not available",
	                                    new Color[]{new Color(255,243,0),new Color(16,158,255),new Color(255,154,49),
	                                    new Color(255,48,0),new Color(189,186,189)});            		
	}
	else if(graphTitle.equals("DownloadStatus"))
	{
	   chart = createPieChart(graphTitle, dataset,"Patch count not available",
	                                    new Color[]{Color.green,new Color(16,158,255),Color.red});
	    }
	    else if(graphTitle.equals("Reboot"))
	    {
		  chart = createPieChart(graphTitle, dataset,"Patch count not available",
	                                    new Color[]{Color.red,Color.green});
	    }
	    else if(graphTitle.equals("VulnerabilityStatus"))
	    {
		  chart = createPieChart(graphTitle, dataset,"Patch count not available",
	                                    new Color[]{Color.green,Color.red,Color.pink,Color.orange});
	    }
	    else
	    {
		  // createSeverityPieDataset fills nothing for titles other than the four above. A chart
		  // reached through this branch shows the no-data text.
		  chart = createPieChart("SeverityChart", dataset,"Patch count not available",
	                                    new Color[]{Color.green,Color.red,new Color(186,0,214),new Color(255,156,0)});
	    }
    	chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
    	return chart;
    }

    /**
     * Scheduled-task bar chart for one device with two series, Scan and Patch Deployment, over
     * four frequency columns. No colour array is passed, so JFreeChart's default series paints are
     * used.
     */
    public JFreeChart getBarChart(String deviceId) {
    	CategoryDataset dataset = null;
    	dataset = createBarDataset(deviceId);
    	JFreeChart chart = createBarChart(dataset, "No of Tasks");
    	chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
    	return chart;
    }

    /**
     * Ten colours in the same order as the ten rows of createTaskTypeCountDataset. For example,
     * row 8 "Update Vulnerability" takes UPDATE_DB_COLOR and row 9 "Agent Config" takes
     * AGENT_CONFIG_COLOR.
     */
    public static JFreeChart getTaskTypeCountChart() {
        CategoryDataset dataset = null;
        dataset = createTaskTypeCountDataset();
        JFreeChart chart = createBarChart(dataset, "No of Tasks",true,
                new Color[]{DISCOVER_COLOR,
                        SCAN_COLOR,
                        DISCOVER_AND_SCAN_COLOR,
                        PATCH_DOWNLOAD_COLOR,
                        PATCH_DEPLOYMENT_COLOR,
                        PATCH_UNINSTALL_COLOR,
                        SP_INSTALL_COLOR,
                        SP_DOWNLOAD_COLOR,
                        UPDATE_DB_COLOR, AGENT_CONFIG_COLOR});
        chart.setBackgroundPaint(new GradientPaint(0,0 , Color.white, 0, 0, Color.white));
        return chart;
    }

    /**
     * Six colours for the six history rows: Scan, Discover & Scan, Patch Deployment, Patch
     * Undeployment, SP Install and Agent Config. Reordering either list shifts every colour after
     * the change.
     */
    public static JFreeChart getDeviceHistoryTaskTypeCountChart(Integer deviceId) {
        CategoryDataset dataset = null;
        dataset = createDeviceHistoryTaskTypeCountDataset(deviceId);
        JFreeChart chart = createBarChart(dataset, "No of Tasks",true,
                new Color[]{SCAN_COLOR,
                        DISCOVER_AND_SCAN_COLOR,
                        PATCH_DEPLOYMENT_COLOR,
                        PATCH_UNINSTALL_COLOR,
                        SP_INSTALL_COLOR,
                        AGENT_CONFIG_COLOR});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }
    
    /**
     * Five colours for the five scheduled rows, from Scan to Agent Config, matching
     * createDeviceScheduledTaskTypeCountDataset row by row.
     */
    public static JFreeChart getDeviceScheduledTaskTypeCountChart(Integer deviceId) {
        CategoryDataset dataset = null;
        dataset = createDeviceScheduledTaskTypeCountDataset(deviceId);
        JFreeChart chart = createBarChart(dataset, "No of Tasks",true,
                new Color[]{SCAN_COLOR,
                        PATCH_DEPLOYMENT_COLOR,
                        PATCH_UNINSTALL_COLOR,
                        SP_INSTALL_COLOR,
                        AGENT_CONFIG_COLOR});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }
    
    /**
     * Three bars, one each for Patch Download, Patch Deployment and Patch Undeployment scheduled
     * for one patch in one language, coloured with the matching constants.
     */
    public static JFreeChart getPatchScheduledTaskTypeCountChart(Long patchId,Integer languageId) {
        CategoryDataset dataset = null;
        dataset = createPatchScheduledTaskTypeCountDataset(patchId,languageId);
        JFreeChart chart = createBarChart(dataset, "No of Tasks",true,
                new Color[]{PATCH_DOWNLOAD_COLOR,
                        PATCH_DEPLOYMENT_COLOR,
                        PATCH_UNINSTALL_COLOR});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }
    
    /**
     * Same three task types as the scheduled patch chart, but counted from task history instead of
     * the schedule.
     */
    public static JFreeChart getPatchHistoryTaskTypeCountChart(Long patchId,Integer languageId) {
        CategoryDataset dataset = null;
        dataset = createPatchHistoryTaskTypeCountDataset(patchId,languageId);
        JFreeChart chart = createBarChart(dataset, "No of Tasks",true,
                new Color[]{PATCH_DOWNLOAD_COLOR, PATCH_DEPLOYMENT_COLOR,
                PATCH_UNINSTALL_COLOR});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }
    
    /**
     * Patch history pie with four slices, Running, Success, Failed and AwaitingCheckIn, which line
     * up with blue, green, red and cyan.
     */
    public static JFreeChart getPatchHistoryTaskStatusCountChart(Long patchId,Integer languageId) {

        PieDataset dataset = createPatchHistoryTaskStatusPieDataset(patchId,languageId);
      	JFreeChart chart = createPieChart("TaskStatus", dataset,"No Tasks Available",
                                                 new Color[]{new Color(16,158,255),Color.green,Color.red,Color.cyan});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }
    
    
    /**
     * Two rows, SP Install then SP Download, so the two service pack colours are listed in that
     * order.
     */
    public static JFreeChart getServicePackHistoryTaskTypeCountChart(Integer spId,Integer languageId) {
        CategoryDataset dataset = null;
        dataset = createServicePackHistoryTaskTypeCountDataset(spId,languageId);
        JFreeChart chart = createBarChart(dataset, "No of Tasks",true,
                new Color[]{SP_INSTALL_COLOR, SP_DOWNLOAD_COLOR});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }
    
     /**
      * Scheduled counterpart of the service pack history chart, using the same row order and
      * colours.
      */
     public static JFreeChart getServicePackScheduledTaskTypeCountChart(Integer spId,Integer languageId) {
        CategoryDataset dataset = null;
        dataset = createServicePackScheduledTaskTypeCountDataset(spId,languageId);
        JFreeChart chart = createBarChart(dataset, "No of Tasks",true,
                new Color[]{SP_INSTALL_COLOR, SP_DOWNLOAD_COLOR});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }

    /**
     * Deployments per day with the legend turned off. select is passed straight to
     * ClientCommonUtil.getThisMonthDeployments, and the row length of the returned array decides
     * the day labels.
     */
    public static JFreeChart getThisMonthDeploymentChart(String select) {
        CategoryDataset dataset = null;
        dataset = createThisMonthDeploymentCountDataset(select);
        JFreeChart chart = createBarChart(dataset,"No of Deployments",false);
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }

    /**
     * Seven literal colours line up with the seven rows of createScheduledTaskTypeCountDataset,
     * from Scan first to Agent Config last.
     */
    public static JFreeChart getScheduledTaskTypeCountChart() {
        CategoryDataset dataset = null;
        dataset = createScheduledTaskTypeCountDataset();
        JFreeChart chart = createBarChart(dataset,"No of Tasks Scheduled",true,
                                         new Color[]{Color.green, Color.yellow, new Color(0,102,102),
                                         				new Color(16,158,255), new Color(222,246,225),
                                         				new Color(131,129,222), new Color(255,28,174)});
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }

    /**
     * Uses "PQChart" as the chart name. That name becomes the first argument of every slice link.
     */
    public static JFreeChart createPieChart(PieDataset dataset,String altText,Color[] color)
    {
       return createPieChart("PQChart",dataset,altText,color);
    }

    /**
     * Shared pie styling: a 3D pie with semi-transparent slices, white outlines and label boxes,
     * key(value) labels, colours by slice index and a javascript link per slice. altText is the
     * message the plot draws when the dataset has no items.
     */
    public static JFreeChart createPieChart(String chartName, PieDataset dataset,String altText,
                                              Color[] color) {
	// A null name falls back to "PQGraph". The copy into a final local is what lets the anonymous
	// URL generator below capture it.
	if(chartName==null)
	    chartName = "PQGraph";
	final String graphName = chartName;
	String title = null;
	// The arguments mean no title, legend on, tooltips off and URLs on. The generator installed
	// further down replaces the URL generator the factory creates.
	JFreeChart chart = ChartFactory.createPieChart3D(title, dataset, true, false, true);	
	
	// Labels show the key followed by the value in parentheses. For example, a Running slice with
	// 4 items reads "Running(4)".
	StandardPieItemLabelGenerator spil = new StandardPieItemLabelGenerator("{0}({1})");
	PiePlot3D plot = (PiePlot3D) chart.getPlot();
	plot.setNoDataMessage(altText);
	// Alpha 0.5 draws the slices half transparent over the white background.
	plot.setForegroundAlpha(0.50f);
	plot.setOutlinePaint(Color.white);
	plot.setLabelGenerator(spil);
	plot.setLabelBackgroundPaint(Color.white);
	plot.setLabelOutlinePaint(Color.white);
	plot.setLabelShadowPaint(Color.white);
	// Items whose value is null are kept by the plot rather than skipped.
	plot.setIgnoreNullValues(false);
	plot.setLabelGap(0.08);

	// Colours go by section index, which is the order in which the dataset's setValue calls
	// inserted the keys. Colours beyond the item count go unused, and items past the end of the
	// array keep the plot's default paints.
	for(int i=0;i<color.length;i++)
	{
	      plot.setSectionPaint(i,color[i]);
	}

	plot.setDepthFactor(0.15);

	// Each slice links to fnCallLink with the chart name, the slice key and its value. For
	// example, chart "TaskStatus", key Running and value 4 give
	// javascript:fnCallLink(\'TaskStatus\',\'Running\',\'4\'); once both escaping passes have run.
	plot.setURLGenerator(new PieURLGenerator(){
		public String generateURL(PieDataset dataset,Comparable key,int item){
			dataset.getKey(item);
			String keyname = key.toString();
			// The value is looked up by key. A null value is concatenated as the text null.
			Number value = dataset.getValue(key);
			// The first pass puts a backslash before each quote inside the key, so Lab's PCs
			// becomes Lab\'s PCs. The second pass below then escapes every quote in the whole
			// string, including the one just escaped, which leaves Lab\\'s PCs in the final link.
			keyname = keyname.replaceAll("\\'","\\\\'");
			String javaScript = "javascript:fnCallLink("+"'"+graphName+"','"+keyname+"','"
                                            +value +"');";

			javaScript = javaScript.replaceAll("\\'","\\\\'");
			return javaScript;
		}
	});

	return chart;
    }

    /**
     * Keeps the legend on and passes no colours, so the series use default paints.
     */
    private static JFreeChart createBarChart(CategoryDataset dataset, String rangeAxisLabel) {
       return createBarChart(dataset,rangeAxisLabel,true,null);
    }

    /**
     * Lets the caller switch off the legend while still using default series paints.
     */
    private static JFreeChart createBarChart(CategoryDataset dataset, String rangeAxisLabel,boolean legend) {
       return createBarChart(dataset,rangeAxisLabel,legend,null);
    }

    /**
     * Shared bar styling: a vertical 3D bar chart with rotated category labels, narrow bars, a
     * whole-number range axis starting at zero, optional colours by series index and a javascript
     * link per bar.
     */
    private static JFreeChart createBarChart(CategoryDataset dataset, String rangeAxisLabel,boolean legend,
                                             Color[] color) {


	// The arguments give no title and no category-axis label, a vertical orientation, the legend
	// as requested, tooltips on and URLs off. Links still appear, because the item URL generator
	// is set directly on the renderer below.
	JFreeChart chart = ChartFactory.createBarChart3D
                            (null,
                             null, rangeAxisLabel, dataset,
                             PlotOrientation.VERTICAL,
                             legend, true, false
                             );

	CategoryPlot plot = (CategoryPlot)chart.getCategoryPlot();

	CategoryAxis axis  = plot.getDomainAxis();
	// Category labels are rotated upward by pi over 8, which is 22.5 degrees.
	axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8.0));

	BarRenderer3D renderer = (BarRenderer3D)plot.getRenderer();
	// No bar is drawn wider than 5 percent of the plot area. A chart with a single category still
	// gets a narrow bar.
	renderer.setMaxBarWidth(.05);
	NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
	// Integer tick units suit these charts because every value is a count, so the axis never shows
	// steps such as 0.5.
	rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
	rangeAxis.setAutoRangeIncludesZero(false);
	// setRange switches auto-ranging off. The axis is then fixed from 0 up to the upper bound
	// JFreeChart worked out from the dataset when the chart was built.
	rangeAxis.setRange(0, rangeAxis.getUpperBound());

	// A null array leaves the renderer's default series paints in place. Otherwise colour i goes
	// to series i, which is dataset row i.
	if(color!=null)
	{
	    for(int i=0;i<color.length;i++)
	    {
		 renderer.setSeriesPaint(i,color[i]);
	    }
	}

        
	// Each bar links to fnCallLink1 with a name and a value, using the same double escaping of
	// quotes as the pie links.
	renderer.setItemURLGenerator(new StandardCategoryURLGenerator(){
		public String generateURL(CategoryDataset dataset,int series,int category){
		    Number value = null;
		    String keyname = null;
		    String javaScript = null;
		    // Interval datasets link by category key and end value. Every other dataset is cast to
		    // DefaultCategoryDataset, which is what DatasetUtilities.createCategoryDataset returns
		    // for each builder in this class.
		    if(dataset instanceof DefaultIntervalCategoryDataset)
		    {				
			value = ((DefaultIntervalCategoryDataset)dataset).getEndValue(series, category);
			keyname = (String) ((DefaultIntervalCategoryDataset)dataset).getCategory(category);
                        keyname = keyname.replaceAll("\\'","\\\\'");
			String javaScript1 = "javascript:fnCallLink1("+"'"+keyname+"','"+value + "')";
			javaScript = javaScript1.replaceAll("\\'","\\\\'");
		    }
		    else
		    {
			value = ((DefaultCategoryDataset)dataset).getValue(series, category);
			// The link names the row (series) key, not the column. The Scan row with value 3 gives
			// javascript:fnCallLink1(\'Scan\',\'3\'). In the month deployment chart the only row
			// key is "Days", so every bar links with Days and its own value.
			keyname = (String) ((DefaultCategoryDataset)dataset).getRowKey(series);
            keyname = keyname.replaceAll("\\'","\\\\'");
          javaScript = "javascript:fnCallLink1("+"'"+keyname+"','"+value+"')";
          javaScript = javaScript.replaceAll("\\'","\\\\'");
		    }
			return javaScript;
		}
	});
	return chart;
    }

    /**
     * Four patch counts for one device, optionally narrowed by product, service pack and group.
     * All four slices are set only after every count has been fetched. A parse or query failure is
     * printed and returns an empty dataset.
     */
    private PieDataset createPieDataset(String strDeviceId, String strProductId,
                         String strServicePackId,String groupName) {
	DefaultPieDataset dataset = new DefaultPieDataset();
	try
	{
	  Integer count1 = null;
	  Integer count2 = null;
	  Integer count3 = null;
	  Integer count4 = null;
	  // The device id is required. A null or non-numeric id throws NumberFormatException here,
	  // which the catch below turns into an empty dataset.
	  Integer deviceId = new Integer(strDeviceId);
	  Integer productId = null;
	  Integer servicePackId = null;
	  if (strProductId != null)
	  {
		productId = new Integer(strProductId);
	  }
	  if(strServicePackId != null)
	  {
		servicePackId = new Integer(strServicePackId);
	  }
	  count1 = ScanUtil.getPatchCount(deviceId,"Available",
	                                                                                    productId, servicePackId,groupName);
	  count2 = ScanUtil.getPatchCount(deviceId,"Missing",
	                                                                                    productId, servicePackId,groupName);
	  count3 = ScanUtil.getPatchCount(deviceId,"Informational",
	                                                                                    productId, servicePackId,groupName);
	  count4 = ScanUtil.getPatchCount(deviceId,"Obselete",
	                                                                                    productId, servicePackId,groupName);
	  dataset.setValue("Available Patches",count1);
	  dataset.setValue("Missing Patches",count2);
	  dataset.setValue("Informational Item",count3);
	  dataset.setValue("Obsolete Patches",count4);
	}catch(Exception ex){
		ex.printStackTrace();
            }
	return dataset;
    }

    /**
     * Sums the four patch counts over every device in the group. The group is used only to choose
     * the devices; each per-device count is fetched with no product, service pack or group filter.
     */
    private PieDataset createVulnerabilityPieDataset(String groupName) {
	DefaultPieDataset dataset = new DefaultPieDataset();
	ArrayList deviceIdList = ClientCommonUtil.getSystemList(groupName);
	int avail = 0;
	int missing = 0;
	int info = 0;
	int obs = 0;

	try
	{
	  Integer count1 = null;
	  Integer count2 = null;
	  Integer count3 = null;
	  Integer count4 = null;
	  int len = deviceIdList.size();
	  // For example, two devices with 3 and 5 missing patches give a Missing Patches slice of 8.
	  for(int i=0;i<len;i++)
	  {
	   Integer deviceId = (Integer) deviceIdList.get(i);
	   count1 = ScanUtil.getPatchCount(deviceId,"Available",
	        					                                                                            null, null,null);
	   count2 = ScanUtil.getPatchCount(deviceId,"Missing",
	        					                                                                            null, null,null);
	   count3 = ScanUtil.getPatchCount(deviceId,"Informational",
	     			                                                                           null, null,null);
	   count4 = ScanUtil.getPatchCount(deviceId,"Obselete",
	           					                                                                        null, null,null);
	    avail = avail + count1.intValue();
	    missing = missing + count2.intValue();
	    info = info + count3.intValue();
	    obs = obs + count4.intValue();
	  }
       }catch(Exception ex){
		ex.printStackTrace();
  	  }
	  // These slices are set outside the try block, so they always exist. If a count fails partway
	  // through the loop, the totals gathered before the failure are kept, and an empty device
	  // list gives four zero slices.
	  dataset.setValue("Available Patches",new Integer(avail));
	  dataset.setValue("Missing Patches",new Integer(missing));
	  dataset.setValue("Informational Item",new Integer(info));
	  dataset.setValue("Obsolete Patches",new Integer(obs));
	  
	return dataset;
    }

    /**
     * Builds three status counts, either across all task types or for a single type.
     */
    private static PieDataset createTaskStatusPieDataset(String taskType,String groupName) {
    
	DefaultPieDataset dataset = new DefaultPieDataset();
	// "All" filters on STATUS alone. Any other value must be non-null and is combined with each
	// status.
	if(taskType.equals("All")) {
	    dataset.setValue("Running", ClientCommonUtil.getTaskCount("STATUS", "RUNNING", groupName));
	    dataset.setValue("Completed", ClientCommonUtil.getTaskCount("STATUS", "COMPLETED", groupName));
	    dataset.setValue("Scheduled", ClientCommonUtil.getTaskCount("STATUS", "SCHEDULED", groupName));
	}
	else {   
    		// The combined filter pairs comma-separated column names with comma-separated values.
    		// For example, taskType Scan sends "TYPE,STATUS" with "Scan,RUNNING".
    		dataset.setValue("Running", ClientCommonUtil.getTaskCount("TYPE,STATUS", taskType+","+"RUNNING", groupName));
    		dataset.setValue("Completed", ClientCommonUtil.getTaskCount("TYPE,STATUS", taskType+","+"COMPLETED", groupName));
    		dataset.setValue("Scheduled", ClientCommonUtil.getTaskCount("TYPE,STATUS", taskType+","+"SCHEDULED", groupName));
	}
	return dataset;
    }
    
     /**
      * Four history counts for one device, inserted in the order that
      * getDeviceHistoryTaskStatusCountChart's colours expect.
      */
     private static PieDataset createDeviceHistoryTaskStatusPieDataset(Integer deviceId) {
    
	DefaultPieDataset dataset = new DefaultPieDataset();
    	dataset.setValue("Running", ClientCommonUtil.getDeviceHistoryTaskCount(deviceId,"STATUS", "RUNNING"));
    	dataset.setValue("Completed", ClientCommonUtil.getDeviceHistoryTaskCount(deviceId,"STATUS", "COMPLETED"));
	dataset.setValue("Failed", ClientCommonUtil.getDeviceHistoryTaskCount(deviceId,"STATUS", "Failed"));
	dataset.setValue("AwaitingCheckIn", ClientCommonUtil.getDeviceHistoryTaskCount(deviceId,"STATUS", "AwaitingCheckIn"));
	return dataset;
    }
     
      /**
       * Three history counts for a service pack in one language, filtered by the status strings
       * exactly as written here.
       */
      private static PieDataset createServicePackHistoryTaskStatusPieDataset(Integer spId,Integer languageId) {
    
	DefaultPieDataset dataset = new DefaultPieDataset();
    	dataset.setValue("Running", ClientCommonUtil.getServicePackHistoryTaskCount(spId,languageId,"STATUS", "RUNNING"));
    	dataset.setValue("Success", ClientCommonUtil.getServicePackHistoryTaskCount(spId,languageId,"STATUS", "Success"));
	dataset.setValue("Failed", ClientCommonUtil.getServicePackHistoryTaskCount(spId,languageId,"STATUS", "Failed"));
	return dataset;
    }

    /**
     * Four history counts for a patch in one language. AwaitingCheckIn is last, matching the cyan
     * colour in the getter.
     */
    private static PieDataset createPatchHistoryTaskStatusPieDataset(Long patchId,Integer languageId) {
    
	DefaultPieDataset dataset = new DefaultPieDataset();
    	dataset.setValue("Running", ClientCommonUtil.getPatchHistoryTaskCount(patchId,languageId,"STATUS", "RUNNING"));
    	dataset.setValue("Success", ClientCommonUtil.getPatchHistoryTaskCount(patchId,languageId,"STATUS", "Success"));
        dataset.setValue("Failed", ClientCommonUtil.getPatchHistoryTaskCount(patchId,languageId,"STATUS", "Failed"));
	dataset.setValue("AwaitingCheckIn", ClientCommonUtil.getPatchHistoryTaskCount(patchId,languageId,"STATUS", "AwaitingCheckIn"));
	return dataset;
    }
    
    /**
     * searchVal receives the graph title and decides which slices are filled. Product, service
     * pack and language ids must be numeric when given, or NumberFormatException propagates, since
     * this builder has no catch.
     */
    private PieDataset createPatchCountDataset(String groupName, boolean isNew,
                                        String osType, String searchVal,String strProductId,
                                        String strServicePackId,
                                        String linuxGroupName,String strSelectedLanguageId,
                                        boolean isObsolete, boolean isConfig, String updates) {
      DefaultPieDataset dataset = new DefaultPieDataset();
      Integer productId = null;
      Integer servicePackId = null;
      Integer selectedLanguageId = new Integer(1);      //default language when none is given
      if (strProductId != null)
      {
      productId = new Integer(strProductId);
      }
      if(strServicePackId != null)
      {
      servicePackId = new Integer(strServicePackId);
      }
      if(strSelectedLanguageId != null)
      {
      selectedLanguageId = new Integer(strSelectedLanguageId);
      }
      // "All" is passed on as null instead of as a literal OS name.
      if((osType != null) && osType.equals("All"))
      {
	osType = null;
      }

      // Each branch inserts its slices in the order that the matching colour array in
      // getPatchCountChart expects. An unrecognised or null searchVal returns an empty dataset.
      if((searchVal != null) && searchVal.equals("DownloadStatus"))
      {
	dataset.setValue("Downloaded",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "downloaded",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
	dataset.setValue("Download Running",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "downloadrunning",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
	dataset.setValue("Not Downloaded",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "notdownloaded",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
      }
      else if((searchVal != null) && searchVal.equals("SeverityStatus"))
      {
	dataset.setValue("UnRated",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "unrated",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
	dataset.setValue("Low",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "low",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
	dataset.setValue("Moderate",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "moderate",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
	dataset.setValue("Important",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "important",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
	dataset.setValue("Critical",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "critical",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
      }
      else if((searchVal != null) && searchVal.equals("PatchType"))
      {
	dataset.setValue("Informational",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "informational",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
	dataset.setValue("Obsolete",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "obselete",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
	dataset.setValue("Regular",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "othertypepatches",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
      }
      else if((searchVal != null) && searchVal.equals("Reboot"))
      {
	dataset.setValue("Reboot Required",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "reboot",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
	dataset.setValue("No Reboot",ClientCommonUtil.getPatchCount(groupName, isNew, osType, "noreboot",
                    productId,servicePackId,linuxGroupName,selectedLanguageId,isObsolete,isConfig,updates));
      }
      return dataset;
    }

    /**
     * Classifies each device by the share of its security patches that are available and counts
     * the devices in each band.
     */
    private PieDataset createHealthPieDataset(String[] deviceIds) {
	DefaultPieDataset dataset = new DefaultPieDataset();
	ArrayList deviceIdList = new ArrayList();
	// Given ids are converted to an Integer list; with no ids, every system is used.
	if(deviceIds != null)
	{
	   deviceIdList = ClientCommonUtil.convertAsIntegerList(deviceIds);
	}
	else
	{
	   deviceIdList = ClientCommonUtil.getSystemList();
	}
	int avail = 0;
	int missing = 0;
	int high = 0;
	int medium = 0;
	int low = 0;
	float percent = 0;

	try
	{
	  Integer count1 = null;
	  Integer count2 = null;
	  int len = deviceIdList.size();
	  for(int i=0;i<len;i++)
	  {
	  avail = 0;
	  missing = 0;
	  Integer deviceId = (Integer) deviceIdList.get(i);
	  // Only counts with the "Security" argument are used for the health bands.
	  count1 = ScanUtil.getPatchCount(deviceId,"Available",
	        					                                                                            null, null,null,"Security");
	  count2 = ScanUtil.getPatchCount(deviceId,"Missing",
	     			                                                                           null, null,null,"Security");
	  avail = count1.intValue();
	  missing = count2.intValue();
	  // devices without any security patch data are not classified
	  if((avail+missing) != 0)
	  {
	    // The ratio is available over available plus missing, times 100. For example, 1 available
	    // and 3 missing give 25 percent and fall in the low band; 1 and 1 give 50 percent, the
	    // medium band; and 0 missing gives exactly 100 percent, the high band.
	    percent = (float)avail/(float)(avail+missing);
	    percent = percent * 100;
            if((percent >= 0) && (percent < 30))
	    {
	      low = low + 1;
	    }
	    else if((percent >= 30) && (percent < 100))
	    {
              medium = medium+1;
	    }
	    else if(percent == 100)
	    {
	      high = high + 1;
	    }
          }
         }	  
	  
	}catch(Exception ex){
		ex.printStackTrace();
	  }
	  // The counter named high feeds Healthy and the counter named low feeds Highly Vulnerable.
	  // These three slices are set after the catch, so they appear even when a count fails partway
	  // through.
	  dataset.setValue("Healthy",new Integer(high));
	  dataset.setValue("Moderately Vulnerable",new Integer(medium));
	  dataset.setValue("Highly Vulnerable",new Integer(low));
	return dataset;
    }

    /**
     * Works out how many devices of a task are in each state. Yet to start is whatever the audit
     * rows hold beyond the reported Running, Success, Failed and AwaitingCheckIn counts.
     */
    private static PieDataset createAuditInfoPieDataset(String strTaskId, String groupName) {

        
        Long taskId = new Long(strTaskId);
        DefaultPieDataset dataset = new DefaultPieDataset();
        // The status properties are read with groupName exactly as given. An empty name is turned
        // into null only later, for the audit query.
        Properties prop = PMUtil.getTaskStatusProp(taskId, groupName);
        
        Integer yettostart = new Integer(0);
        Integer running = new Integer(0);
        Integer success = new Integer(0);
        Integer failed = new Integer(0);
        Integer awaitingCheckIn = new Integer(0);
        
        // A missing property leaves its count at 0. A present property must parse as an integer,
        // or NumberFormatException escapes.
        if( prop.getProperty("Success") != null){
            success = new Integer(prop.getProperty("Success"));
        }
        
        if( prop.getProperty("Failed") != null ){
            failed= new Integer(prop.getProperty("Failed"));
        }
        if( prop.getProperty("Running") != null ){
            running = new Integer(prop.getProperty("Running"));
        }
    	if( prop.getProperty("AwaitingCheckIn") != null ){
            awaitingCheckIn = new Integer(prop.getProperty("AwaitingCheckIn"));
        }
        Properties taskDetailsProp= TaskReportUtil.getTaskDetails(taskId);
        String  strTaskType = taskDetailsProp.getProperty("INT_TASKTYPE");
        // The task's INT_TASKTYPE detail must be numeric, because it is parsed here without a
        // check.
        Integer taskType = new Integer( strTaskType );
        
        if( groupName != null && groupName.equals("")){
            groupName = null;
        }        
        SelectQuery sq = TaskReportUtil.getAuditInfoSelectQuery(taskId, taskType, null, null, null, null, groupName);
        TableModel tm = ClientCommonUtil.getTableModel( sq );
        // With no table model, Yet to start stays 0.
        if( tm!= null){
            int total = tm.getRowCount();
            // For example, 10 audit rows with 2 running, 3 successful, 1 failed and 0 awaiting
            // give 4 yet to start. A negative or zero difference also leaves it at 0.
            int temp = total - (running.intValue()+success.intValue()+failed.intValue()+awaitingCheckIn.intValue());
            if( temp>0){
               yettostart = new Integer
                       (temp);      
            }            
        }

        dataset.setValue("Yet to start",yettostart);
        dataset.setValue("Running",running);
        dataset.setValue("Success",success);
        dataset.setValue("Failed",failed);
        
        // AwaitingCheckIn becomes a fifth slice only when the property exists.
        // getAuditInfoCountChart picks its five-colour palette based on exactly this.
        if(prop.getProperty("AwaitingCheckIn") != null){
            dataset.setValue("AwaitingCheckIn",awaitingCheckIn); 
        }
        
	return dataset;
    }

    /**
     * Per-device counts whose kind depends on graphTitle, which must be non-null. Any failure is
     * printed and returns the dataset with the slices set before the failure.
     */
    private PieDataset createSeverityPieDataset(String strDeviceId,String graphTitle,String strProductId,
                                        String strServicePackId,String groupName,String updates) {
      DefaultPieDataset dataset = new DefaultPieDataset();
      try
      {
        Integer count1 = null;
	  Integer count2 = null;
	  Integer count3 = null;
	  Integer count4 = null;
	  Integer count5 = null;
	  Integer deviceId = new Integer(strDeviceId);
      Integer productId = null;
      Integer servicePackId = null;
      if (strProductId != null)
      {
		productId = new Integer(strProductId);
      }
      if(strServicePackId != null)
      {
		servicePackId = new Integer(strServicePackId);
      }
       // The severity slices are inserted as Low, Moderate, Important, Critical, Unrated, which
       // differs from the patch-count builder's order. Each getter's colour array follows its own
       // builder.
       if(graphTitle.equals("SeverityStatus"))
       {
	  count1 = ClientCommonUtil.getSeverityCount(deviceId,graphTitle,"low",
                                                    productId,servicePackId,groupName,updates);
	  count2 = ClientCommonUtil.getSeverityCount(deviceId,graphTitle,"moderate",
                                                    productId,servicePackId,groupName,updates);
	  count3 = ClientCommonUtil.getSeverityCount(deviceId,graphTitle,"important",
                                                    productId,servicePackId,groupName,updates);
	  count4 = ClientCommonUtil.getSeverityCount(deviceId,graphTitle,"critical",
                                                    productId,servicePackId,groupName,updates);
          count5 = ClientCommonUtil.getSeverityCount(deviceId,graphTitle,"unrated",
                                                    productId,servicePackId,groupName,updates);
          dataset.setValue("Low",count1);
          dataset.setValue("Moderate",count2);
          dataset.setValue("Important",count3);
          dataset.setValue("Critical",count4);
          dataset.setValue("Unrated",count5);
       }
       else if(graphTitle.equals("DownloadStatus"))
       {
	  count1 = ClientCommonUtil.getSeverityCount(deviceId,graphTitle,"downloaded",
                                                    productId,servicePackId,groupName,updates);
	  count2 = ClientCommonUtil.getSeverityCount(deviceId,graphTitle,"downloadrunning",
                                                    productId,servicePackId,groupName,updates);
	  count3 = ClientCommonUtil.getSeverityCount(deviceId,graphTitle,"notdownloaded",
                                                    productId,servicePackId,groupName,updates);
          dataset.setValue("Downloaded",count1);
          dataset.setValue("Download Running",count2);
          dataset.setValue("Not Downloaded",count3);
       }
       else if(graphTitle.equals("Reboot"))
       {
	  count1 = ClientCommonUtil.getSeverityCount(deviceId,graphTitle,"reboot",
                                                    productId,servicePackId,groupName,updates);
	  count2 = ClientCommonUtil.getSeverityCount(deviceId,graphTitle,"noreboot",
                                                    productId,servicePackId,groupName,updates);
          dataset.setValue("Reboot Required",count1);
          dataset.setValue("No Reboot",count2);
       }
       else if(graphTitle.equals("VulnerabilityStatus"))
       {
	   // This branch uses ScanUtil with the updates filter, while the other branches go through
	   // ClientCommonUtil.getSeverityCount.
	   count1 = ScanUtil.getPatchCount(deviceId,"Available",
                                                    productId, servicePackId,groupName,updates);
	   count2 = ScanUtil.getPatchCount(deviceId,"Missing",
                                                    productId, servicePackId,groupName,updates);
	   count3 = ScanUtil.getPatchCount(deviceId,"Informational",
                                                    productId, servicePackId,groupName,updates);
	   count4 = ScanUtil.getPatchCount(deviceId,"Obselete",
                                                    productId, servicePackId,groupName,updates);
	  dataset.setValue("Available Patches",count1);
	  dataset.setValue("Missing Patches",count2);
	  dataset.setValue("Informational Item",count3);
	  dataset.setValue("Obsolete Patches",count4);
       }
      }catch(Exception ex){
		ex.printStackTrace();
	  }
    	return dataset;
    }

    /**
     * One row per task type with a single column "Task Type". The rows start at zero and are then
     * filled with counts. The values in data and the names in tasktypes must stay index-aligned
     * with each other and with the colour array in getTaskTypeCountChart.
     */
    private static CategoryDataset createTaskTypeCountDataset() {
        double[][] data = new double[][]
                        {
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0},
                         {0.0},
                        {0.0},
                        {0.0},
                        {0.0}
                        };

	data[0][0] = ClientCommonUtil.getTaskCount("TYPE", "Discover").intValue();
     data[1][0] = ClientCommonUtil.getTaskCount("TYPE", "Scan").intValue();
     data[2][0] = ClientCommonUtil.getTaskCount("TYPE", "Discover & Scan").intValue();
    data[3][0] = ClientCommonUtil.getTaskCount("TYPE", "Patch Download").intValue();
    data[4][0] = ClientCommonUtil.getTaskCount("TYPE", "Patch Deployment").intValue();
    data[5][0] = ClientCommonUtil.getTaskCount("TYPE", "Patch Undeployment").intValue();
    data[6][0] = ClientCommonUtil.getTaskCount("TYPE", "SP Install").intValue();
    data[7][0] = ClientCommonUtil.getTaskCount("TYPE", "SP Download").intValue();
    data[8][0] = ClientCommonUtil.getTaskCount("TYPE", "Update Vulnerability").intValue();
    data[9][0] = ClientCommonUtil.getTaskCount("TYPE", "Agent Config").intValue();

        String[] tasktypes = new String[]{"Discover", "Scan", "Discover & Scan",
        "Patch Download","Patch Deployment","Patch Undeployment",
        "SP Install","SP Download","Update Vulnerability","Agent Config"};
        String[] frequency = new String[]{"Task Type"};

        // Rows become series keyed by the task type names, so each type is its own coloured bar
        // and its name is used in the bar link.
        return DatasetUtilities.createCategoryDataset(tasktypes,frequency,data);
    }

 /**
  * Six device history counts. The order matches the colour list in
  * getDeviceHistoryTaskTypeCountChart.
  */
 private static CategoryDataset createDeviceHistoryTaskTypeCountDataset(Integer deviceId) {
        double[][] data = new double[][]
                        {
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0}
                        };

	data[0][0] = ClientCommonUtil.getDeviceHistoryTaskCount(deviceId,"TYPE", "Scan").intValue();
        data[1][0] = ClientCommonUtil.getDeviceHistoryTaskCount(deviceId,"TYPE", "Discover & Scan").intValue();
        data[2][0] = ClientCommonUtil.getDeviceHistoryTaskCount(deviceId,"TYPE", "Patch Deployment").intValue();
        data[3][0] = ClientCommonUtil.getDeviceHistoryTaskCount(deviceId,"TYPE", "Patch Undeployment").intValue();
        data[4][0] = ClientCommonUtil.getDeviceHistoryTaskCount(deviceId,"TYPE", "SP Install").intValue();
        data[5][0] = ClientCommonUtil.getDeviceHistoryTaskCount(deviceId,"TYPE", "Agent Config").intValue();

        String[] tasktypes = new String[]{"Scan", "Discover & Scan","Patch Deployment","Patch Undeployment",
        "SP Install","Agent Config"};
        String[] frequency = new String[]{"Task Type"};

        return DatasetUtilities.createCategoryDataset(tasktypes,frequency,data);
    }
 
 /**
  * Two service pack history counts, SP Install before SP Download.
  */
 private static CategoryDataset createServicePackHistoryTaskTypeCountDataset(Integer spId,Integer languageId) {
        double[][] data = new double[][]
                        {
                        {0.0},
                        {0.0}
                        };

        data[0][0] = ClientCommonUtil.getServicePackHistoryTaskCount(spId,languageId,"TYPE", "SP Install").intValue();
        data[1][0] = ClientCommonUtil.getServicePackHistoryTaskCount(spId,languageId,"TYPE", "SP Download").intValue();
        
        String[] tasktypes = new String[]{"SP Install","SP Download"};
        String[] frequency = new String[]{"Task Type"};

        return DatasetUtilities.createCategoryDataset(tasktypes,frequency,data);
    }
    
    /**
     * Five scheduled counts for one device. Unlike the history chart, there is no Discover & Scan
     * row.
     */
    private static CategoryDataset createDeviceScheduledTaskTypeCountDataset(Integer deviceId) {
        double[][] data = new double[][]
                        {
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0}
                        };

	data[0][0] = ClientCommonUtil.getDeviceScheduledTaskTypeCount(deviceId,"TYPE", "Scan").intValue();
        data[1][0] = ClientCommonUtil.getDeviceScheduledTaskTypeCount(deviceId,"TYPE", "Patch Deployment").intValue();
        data[2][0] = ClientCommonUtil.getDeviceScheduledTaskTypeCount(deviceId,"TYPE", "Patch Undeployment").intValue();
        data[3][0] = ClientCommonUtil.getDeviceScheduledTaskTypeCount(deviceId,"TYPE", "SP Install").intValue();
    	data[4][0] = ClientCommonUtil.getDeviceScheduledTaskTypeCount(deviceId,"TYPE", "Agent Config").intValue();
    	
        String[] tasktypes = new String[]{"Scan","Patch Deployment","Patch Undeployment",
        "SP Install","Agent Config"};
        String[] frequency = new String[]{"Task Type"};

        return DatasetUtilities.createCategoryDataset(tasktypes,frequency,data);
    }
    
    
    /**
     * Scheduled counterpart of the service pack history dataset, with the same two rows in the
     * same order.
     */
    private static CategoryDataset createServicePackScheduledTaskTypeCountDataset(Integer spId,Integer languageId) {
        double[][] data = new double[][]
                        {
                        {0.0},
                        {0.0}
                        };

        data[0][0] = ClientCommonUtil.getServicePackScheduledTaskTypeCount(spId,languageId,"TYPE", "SP Install").intValue();
        data[1][0] = ClientCommonUtil.getServicePackScheduledTaskTypeCount(spId,languageId,"TYPE", "SP Download").intValue();
        
        String[] tasktypes = new String[]{"SP Install","SP Download"};
        String[] frequency = new String[]{"Task Type"};

        return DatasetUtilities.createCategoryDataset(tasktypes,frequency,data);
    }
    
    
    /**
     * Three scheduled counts for a patch in one language, in the download, deploy, undeploy order
     * used by the getter's colours.
     */
    private static CategoryDataset createPatchScheduledTaskTypeCountDataset(Long patchId,Integer languageId) {
        double[][] data = new double[][]
                        {
                        {0.0},
                        {0.0},
                        {0.0}
                        };

        data[0][0] = ClientCommonUtil.getPatchScheduledTaskTypeCount(patchId,languageId,"TYPE", "Patch Download").intValue();
        data[1][0] = ClientCommonUtil.getPatchScheduledTaskTypeCount(patchId,languageId,"TYPE", "Patch Deployment").intValue();
        data[2][0] = ClientCommonUtil.getPatchScheduledTaskTypeCount(patchId,languageId,"TYPE", "Patch Undeployment").intValue();
        
        String[] tasktypes = new String[]{"Patch Download","Patch Deployment","Patch Undeployment"};
        String[] frequency = new String[]{"Task Type"};

        return DatasetUtilities.createCategoryDataset(tasktypes,frequency,data);
    }
    
    
    /**
     * History counts for the same three patch task types, in the same row order as the scheduled
     * version.
     */
    private static CategoryDataset createPatchHistoryTaskTypeCountDataset(Long patchID,
            Integer languageId) {
        double[][] data = new double[][]
                        {
                        {0.0},
                        {0.0},
                        {0.0}
                        };

        data[0][0] = ClientCommonUtil.getPatchHistoryTaskCount(patchID,languageId, "TYPE", "Patch Download").intValue();
        data[1][0] = ClientCommonUtil.getPatchHistoryTaskCount(patchID,languageId, "TYPE", "Patch Deployment").intValue();
        data[2][0] = ClientCommonUtil.getPatchHistoryTaskCount(patchID,languageId, "TYPE", "Patch Undeployment").intValue();

        String[] tasktypes = new String[]{"Patch Download", "Patch Deployment","Patch Undeployment"};
        String[] frequency = new String[]{"Task Type"};

        return DatasetUtilities.createCategoryDataset(tasktypes,frequency,data);
    }
    
    
    
    /**
     * Turns each pie item into its own row, with a single column named "Severity", so a pie
     * dataset can be drawn as a bar chart with one coloured series per key. Keys must be Strings
     * and values non-null, because of the cast and the doubleValue call.
     */
    public static CategoryDataset convertToCategoryDataSet(PieDataset piedata)
    {
	int itemcount = piedata.getItemCount();
	double data[][] = new double[itemcount][1];
	String xlabels[] = new String[itemcount];
	for(int i=0;i<itemcount;i++)
	{
	  // For example, the items UnRated=2 and Low=5 become rows UnRated and Low, with values 2.0
	  // and 5.0 in column 0.
	  Number val = piedata.getValue(i);
	  data[i][0]=val.doubleValue();
	  xlabels[i]=(String)piedata.getKey(i);
	}

	String[] frequency = new String[]{"Severity"};

        return DatasetUtilities.createCategoryDataset(xlabels,frequency,data);
    }
    
    /**
     * Seven scheduled counts across all devices. The row order, from Scan to Agent Config, matches
     * the literal colours in getScheduledTaskTypeCountChart.
     */
    private static CategoryDataset createScheduledTaskTypeCountDataset() {
        double[][] data = new double[][]
                        {
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0},
                        {0.0},
                        };

        	data[0][0] = ClientCommonUtil.getScheduleTaskCount("Scan").intValue();
        	data[1][0] = ClientCommonUtil.getScheduleTaskCount("Patch Deployment").intValue();
        	data[2][0] = ClientCommonUtil.getScheduleTaskCount("Patch Undeployment").intValue();
        	data[3][0] = ClientCommonUtil.getScheduleTaskCount("Patch Download").intValue();
        	data[4][0] = ClientCommonUtil.getScheduleTaskCount("SP Install").intValue();
        	data[5][0] = ClientCommonUtil.getScheduleTaskCount("SP Download").intValue();
        	data[6][0] = ClientCommonUtil.getScheduleTaskCount("Agent Config").intValue();
        
        String[] tasktypes = new String[]{"Scan", "Patch Deployment","Patch Undeployment",
        				"Patch Download","SP Install","SP Download", "Agent Config"};
        String[] frequency = new String[]{"Task Type"};

        return DatasetUtilities.createCategoryDataset(tasktypes,frequency,data);
    }

    /**
     * The returned array decides the column count. With 31 columns the labels are the day numbers
     * 1 to 31, and with 7 columns they are the weekday names starting at Sunday.
     */
    private static CategoryDataset createThisMonthDeploymentCountDataset(String select) {
	double[][] data = ClientCommonUtil.getThisMonthDeployments(select);
	String[] tasktypes = new String[data[0].length];
	if(tasktypes.length == 31)
	{
	    for(int i=0;i<tasktypes.length;i++)
	    {
		  tasktypes[i]=(i+1)+"";
	    }
	}
	else if(tasktypes.length == 7)
	{
	   tasktypes = new String[]{"Sunday", "Monday","Tuesday",
        				"Wednesday","Thursday","Friday", "Saturday"};
	}
        String[] frequency = new String[]{"Days"};

        // Unlike the other builders, the single row key here is "Days" and the day labels are the
        // columns. The data array is expected to hold exactly one row, one for each row key, and
        // all bars form one series.
        return DatasetUtilities.createCategoryDataset(frequency,tasktypes,data);
    }
    
    /**
     * Counts the device's scheduled tasks by type and repeat frequency into a 2 x 4 grid. Rows are
     * Scan and everything else; columns are Once, Daily, Weekly and Monthly. strDeviceId must be
     * numeric.
     */
    private CategoryDataset createBarDataset(String strDeviceId) {
      Integer deviceId = new Integer(strDeviceId);
    	double[][] data = new double[][]
    					{
    					{10.0,  4.0,  3.0,  6.0},
    					{ 5.0,  7.0,  6.0,  7.0}
    					};

	int instant_scan_count = 0;
	int instant_patchdep_count = 0;
	int daily_scan_count =0;
	int daily_patchdep_count =0;
	int weekly_scan_count =0;
	int weekly_patchdep_count =0;
	int monthly_scan_count =0;
	int monthly_patchdep_count =0;
    
    	SelectQuery sq = ClientCommonUtil.getDeviceScheduledTaskSQ(deviceId);
    	TableNavigatorModel tm = ClientCommonUtil.getTableModel(sq);
	
    	// A null table model is treated as zero tasks, which yields an all-zero grid.
    	int count = (tm==null) ? 0:tm.getRowCount();

	for(int i=0;i<count;i++)
    	{
          Integer taskType = (Integer)WebUtil.getFieldValue(tm,"TYPE",i);
          String strTaskType = ClientCommonUtil.getTaskTypeConstant(taskType.intValue());
	  String freq = (WebUtil.getFieldValue(tm,"REPEAT_FREQUENCY",i)).toString();
	  // The type constant is compared without regard to case. Every type that is not scan is
	  // counted in the Patch Deployment row, and frequencies other than the four listed are not
	  // counted at all.
	  if(strTaskType.equalsIgnoreCase("scan"))
	  {
            if(freq.equals("Once"))
	    {
                instant_scan_count = instant_scan_count + 1;
	    }
	    if(freq.equals("Daily"))
	    {
               daily_scan_count = daily_scan_count + 1;
	    }
	    if(freq.equals("Weekly"))
	    {
               weekly_scan_count = weekly_scan_count + 1;
	    }
	    if(freq.equals("Monthly"))
	    {
               monthly_scan_count = monthly_scan_count + 1;
	    }
	  }
	  else
	  {
	   if(freq.equals("Once"))
	   {
               instant_patchdep_count = instant_patchdep_count + 1;
	   }
	   if(freq.equals("Daily"))
	   {
               daily_patchdep_count = daily_patchdep_count + 1;
	   }
	   if(freq.equals("Weekly"))
	   {
               weekly_patchdep_count = weekly_patchdep_count + 1;
	   }
	   if(freq.equals("Monthly"))
	   {
               monthly_patchdep_count = monthly_patchdep_count + 1;
	   }
	  }
	}
	// All eight cells are assigned here, so none of the literal numbers above reach the chart. For
	// example, two Daily scans and one Once deployment give data[0][1]=2 and data[1][0]=1.
	data[0][0]=instant_scan_count;
	data[1][0]=instant_patchdep_count;
	data[0][1]=daily_scan_count;
	data[1][1]=daily_patchdep_count;
	data[0][2]=weekly_scan_count;
	data[1][2]=weekly_patchdep_count;
	data[0][3]=monthly_scan_count;
	data[1][3]=monthly_patchdep_count;

    	String[] tasktypes = new String[]{"Scan", "Patch Deployment"};
    	String[] frequency = new String[]{"Instant","Daily","Weekly","Monthly"};

    	// Scan and Patch Deployment become the series, and the frequency names become the category
    	// columns.
    	return DatasetUtilities.createCategoryDataset(tasktypes,frequency,data);
    }
}
