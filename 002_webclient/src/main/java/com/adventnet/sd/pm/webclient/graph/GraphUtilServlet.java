/*
 * Servlet that renders a named JFreeChart and streams it back to the browser. doGet reads the
 * "name" parameter and builds the chart through SystemCount or ChartUtil, passing along the
 * request parameters that chart needs. pushGraph then renders the chart, either as PNG bytes or as
 * a JPEG file saved under the server's temp directory, and collects the chart's image map. It
 * answers with either the image bytes or a JavaScript snippet that passes the image map to a page
 * function named loadImageMap. If the name is missing or no chart is produced, nothing is written
 * to the response.
 */
package com.adventnet.sd.pm.webclient.graph;

import com.adventnet.sd.pm.server.message.ServerMessageListenerImpl;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;

/**
 * Used to push the graph to the client
 */
public class GraphUtilServlet extends HttpServlet{
    /**
     * Used only for the temp-directory messages in pushGraph; other diagnostics go to standard
     * output.
     */
    private Logger logger = Logger.getLogger(GraphUtilServlet.class.getName());
    public GraphUtilServlet(){

    }
    public void doGet(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{
        String name = request.getParameter("name");
        String width = request.getParameter("width");
        String height = request.getParameter("height");
        // Without a name no chart can be chosen, so the servlet returns an empty response.
        if(name == null){
            System.out.println("GraphUtilServlet: name parameter is null");
            return;
        }
        if (width == null)
        {
        	width = "500";
        	System.out.println("Assuming default value in graph - width=500");
        }
        if (height == null)
        {
        	height = "500";
        	System.out.println("Assuming default value in graph - height=500");        	
        }
        int w = 0;
        int h = 0;
        // Both sizes fall back to 500 if either one fails to parse. For example, width="300" and
        // height="x" parses w as 300, then h throws, and the catch resets both to 500.
        try 
        {
	        w = Integer.parseInt(width);
	        h = Integer.parseInt(height);			
		} 
        catch (Exception ex) 
        {
        	w = 500;
        	h = 500;
			ex.printStackTrace();
		}
        // Stays null when the name is unknown or a branch's required parameter is missing, and in
        // that case pushGraph is skipped.
        JFreeChart chart = null;
        if("SystemCount".equals(name)){
            SystemCount sc = new SystemCount();
            chart = sc.getChart();
        }
        else if("AgentCount".equals(name)){
            SystemCount sc = new SystemCount();
            chart = sc.getAgentCountChart();
        }
        else if("ScanCount".equals(name)){
            SystemCount sc = new SystemCount();
            chart = sc.getScanCountChart();
        }
        else if("HealthChart".equals(name)){
        	ChartUtil cu = new ChartUtil();
        	String[] deviceIds=null;
        	String groupName = request.getParameter("groupName");
        	// A comma-separated list of group names is turned into group IDs, then into the
        	// devices of those groups. With no groupName, deviceIds stays null and that null is
        	// passed to getHealthPieChart.
        	if(!(groupName == null || groupName.trim().equals("")))
			{
				String groupNameArr[] = (String[])ClientCommonUtil.convertAsStringList(groupName,",").toArray(new String[0]);
				String[] groupIds = PMUtil.getGroupIDs(groupNameArr);
				ArrayList systemGroupIds  = ClientCommonUtil.convertAsIntegerList(groupIds);
                ArrayList deviceIdList = PMUtil.getDeviceListFromGroups(systemGroupIds);
				Object[] tempObj = deviceIdList.toArray();
				deviceIds = ClientCommonUtil.convertAsStringArray(tempObj);
			}
        	chart = cu.getHealthPieChart(deviceIds);
        }
        else if("VulnerabilityCount".equals(name)){
        	ChartUtil cu = new ChartUtil();
            String deviceId = request.getParameter("deviceId");
            String productId = request.getParameter("productId");
            String servicePackId=request.getParameter("servicePackId");
            String groupName = request.getParameter("groupName");
            // deviceId is required for this chart; without it the response stays empty.
            if(deviceId!=null){
                chart = cu.getPieChart(deviceId,productId,servicePackId,groupName);
            }
        }
        else if("VulnerabilitySummary".equals(name)){
        	ChartUtil cu = new ChartUtil();
        	String groupName = request.getParameter("groupName");
         	chart = cu.getVulnerabilityPieChart(groupName);
        }
        else if("ScanResult".equals(name)){
        	ChartUtil cu = new ChartUtil();
            String deviceId = request.getParameter("deviceId");
            String groupName = request.getParameter("groupName");
            String productId=request.getParameter("productId");
            String servicePackId=request.getParameter("servicePackId");
            String graphTitle = request.getParameter("graphTitle");
            String updates = null;
            // updates stays null unless the parameter is present; reading it directly would give
            // the same null.
            if(request.getParameter("updates") != null)
            {
            	updates = request.getParameter("updates");
            }
            if(deviceId!=null){
                chart = cu.getSeverityPieChart(deviceId,graphTitle,productId,servicePackId,groupName,updates);
            }
        }
        else if("PatchCount".equals(name)){
            ChartUtil cu = new ChartUtil();
            String groupName = request.getParameter("groupName");
            String listNew = request.getParameter("listNew");
            String productId = request.getParameter("productId");
            String linuxGroupName = request.getParameter("linuxGroupName");
            String servicePackId = request.getParameter("servicePackId"); 
            String listObseletePatches = request.getParameter("listObseletePatches");
            String listConfigPatches = request.getParameter("listConfigPatches");
            String updates = request.getParameter("updates");
            boolean isNew ;
            boolean isConfig;
            boolean isObsolete;
            // Each list flag is true only for the exact string "true"; any other value or a
            // missing parameter gives false.
            if(listNew != null && listNew.equals("true"))
               isNew = true;
            else
               isNew = false;
            if(listObseletePatches != null && listObseletePatches.equals("true"))
            	isObsolete = true;
            else
            	isObsolete = false;
            if(listConfigPatches != null && listConfigPatches.equals("true"))
            	isConfig = true;
            else
            	isConfig = false;
            String osType = request.getParameter("osType");
            String graphTitle = request.getParameter("graphTitle");
            String selectedLanguageId = request.getParameter("selectedLanguageId");
            chart = cu.getPatchCountChart(groupName, isNew, osType, graphTitle, productId, servicePackId, linuxGroupName, selectedLanguageId, isObsolete, isConfig,updates);
        }
        else if("TaskTypeCount".equals(name)){
            String isScheduled = request.getParameter("isScheduled");
            // Only "true" selects the scheduled-task chart; anything else shows the task type
            // count chart.
            if(isScheduled != null && isScheduled.equals("true"))
                chart = ChartUtil.getScheduledTaskTypeCountChart();
            else
                chart = ChartUtil.getTaskTypeCountChart();
        }
        else if("DeviceHistoryTaskTypeCount".equals(name)){
            String deviceId = request.getParameter("deviceId");
            // deviceId must be an integer string. A missing or non-numeric value makes the
            // constructor throw NumberFormatException, and no chart is sent. The same holds for
            // the ID parameters in the branches below.
            chart = ChartUtil.getDeviceHistoryTaskTypeCountChart(new Integer(deviceId));

        }
        else if("DeviceHistoryTaskStatusCount".equals(name)){
            String deviceId = request.getParameter("deviceId");
            chart = ChartUtil.getDeviceHistoryTaskStatusCountChart(new Integer(deviceId));
        }
        else if("DeviceScheduledTaskTypeCount".equals(name)){
            String deviceId = request.getParameter("deviceId");
            chart = ChartUtil.getDeviceScheduledTaskTypeCountChart(new Integer(deviceId));
        }
        else if("PatchScheduledTaskTypeCount".equals(name)){
            String patchId = request.getParameter("patchId");
            String languageId = request.getParameter("languageId");
            // patchId is parsed as a long and languageId as an integer; both are required.
            chart = ChartUtil.getPatchScheduledTaskTypeCountChart(new Long(patchId),new Integer(languageId));
        }
        else if("PatchHistoryTaskTypeCount".equals(name)){
        	String patchId = request.getParameter("patchId");
        	String languageId = request.getParameter("languageId");
            chart = ChartUtil.getPatchHistoryTaskTypeCountChart(new Long(patchId),new Integer(languageId));
        }
        else if("PatchHistoryTaskStatusCount".equals(name)){
        	String patchId = request.getParameter("patchId");
        	String languageId = request.getParameter("languageId");
        	chart = ChartUtil.getPatchHistoryTaskStatusCountChart(new Long(patchId),new Integer(languageId));
        }
        else if("ServicePackHistoryTaskTypeCount".equals(name)){
        	String spId = request.getParameter("spId");
        	String languageId = request.getParameter("languageId");
        	chart = ChartUtil.getServicePackHistoryTaskTypeCountChart(new Integer(spId),new Integer(languageId));
        }
        else if("ServicePackHistoryTaskStatusCount".equals(name)){
        	String spId = request.getParameter("spId");
        	String languageId = request.getParameter("languageId");
        	chart = ChartUtil.getServicePackHistoryTaskStatusCountChart(new Integer(spId),new Integer(languageId));
        }
        else if("ServicePackScheduledTaskTypeCount".equals(name)){
        	String spId = request.getParameter("spId");
        	String languageId = request.getParameter("languageId");
        	chart = ChartUtil.getServicePackScheduledTaskTypeCountChart(new Integer(spId),new Integer(languageId));
        }
        else if("TaskStatusCount".equals(name)){
        	String taskType = request.getParameter("taskType");
        	String groupName = null;
        	if(request.getParameter("groupName") != null)
        		groupName = request.getParameter("groupName");
        	// A missing taskType is sent as "All", while a missing groupName is passed on as null.
        	if(taskType == null)
        		chart = ChartUtil.getTaskStatusCountChart("All",groupName);
        	else
        		chart = ChartUtil.getTaskStatusCountChart(taskType,groupName);
        }
        else if("AuditInfoCount".equals(name)){
            String taskId = request.getParameter("taskId");
            String groupName = null;
            if(request.getParameter("groupName") != null)
              groupName = request.getParameter("groupName");
            chart = ChartUtil.getAuditInfoCountChart(taskId,groupName);
        }
        else if("ThisMonthDeploymentChart".equals(name)){
            String type = request.getParameter("type");
            chart = ChartUtil.getThisMonthDeploymentChart(type);
        }
        else if("barchart".equals(name)){
        	 ChartUtil cu = new ChartUtil();
             String deviceId = request.getParameter("deviceId");
             if(deviceId!=null){
                 chart = cu.getBarChart(deviceId);
             }
        }
        else
        	System.out.println("GraphUtilServlet: Invalid parameter name - " + name);
        // getImageMap set to "true" asks for the JavaScript image-map reply instead of the
        // picture.
        if(chart != null)
        	pushGraph(chart,request,response,w,h,request.getParameter("getImageMap"));
    }

    /**
     * Renders the chart and writes either the image bytes or the image-map script to the response.
     * Rendering errors are printed, and the method still goes on to write whatever was produced.
     */
    private void pushGraph(JFreeChart chart,HttpServletRequest request,HttpServletResponse response,int w, int h, String imageMap){

        // Starts with a 50 KB buffer, which grows if the PNG is larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024);
        // info collects chart entities while the chart is drawn. getImageMap needs them, so the
        // chart must be written or saved before the map is built.
        ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
        String map = ""; String imageMapContainerId = "imageMapContainer";
        try{
            // Without savingFileName the PNG goes into the memory buffer; with it the chart is
            // written only to a JPEG file.
            if(request.getParameter("savingFileName") == null)
                ChartUtilities.writeChartAsPNG(bos,chart,w,h,info);
            else
            {
                String fileName = request.getParameter("savingFileName");
                if(fileName != null)
                {
                    String serverRoot = PMUtil.getServerRoot();
                    String tempDir = serverRoot + File.separator + "temp";
                    File tempDirFile = new File(tempDir);
                    logger.info("Temporary Directory:"+tempDir);
                    logger.info("Temporary Directory:"+tempDirFile.exists());
                    if(!tempDirFile.exists())
                    {
                        tempDirFile.mkdir();
                        logger.info("Creating Temporary Directory:"+tempDir);
                    }
                    // keep the saved file inside the temp directory
                    File f = new File(tempDir+File.separator+new File(fileName).getName());
                    // Only the last path part of fileName is kept, so the file always lands
                    // directly in <server root>/temp. For example, "a/b/c.jpg" is saved as
                    // temp/c.jpg.
                    ChartUtilities.saveChartAsJPEG(f, chart,w,h,info);
                }
            }
            String imageMapName = "chart";
            if(request.getParameter("imageMapName")!= null){
                // The map name is escaped with escapeHtml before it goes into the markup; the
                // container ID is taken as given and passed through escapeJs later.
                imageMapName = ClientCommonUtil.escapeHtml(request.getParameter("imageMapName"));
            }
            if(request.getParameter("imageMapContainerId")!= null){
                imageMapContainerId = request.getParameter("imageMapContainerId");
            }
            // If rendering threw before this line, map stays "" and the reply carries an empty
            // map.
            map = ChartUtilities.getImageMap(imageMapName,info);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        // Removes every line break so the map fits on one line inside the JavaScript string
        // literal built below.
        while(map.indexOf("\n")>=0){
            map=map.replaceAll("\n","");
        }
        while(map.indexOf("\r")>=0){
            map=map.replaceAll("\r","");
        }
        String iframeCall = request.getParameter("iframe");
        String jscon = getJavaScriptResponse(imageMapContainerId,map,iframeCall);

        byte[] b = bos.toByteArray();
        // For the image-map reply the length is the script's character count; otherwise it is the
        // buffer length.
        if(imageMap != null && imageMap.equals("true")){
            response.setContentType("text/html");
            response.setContentLength(jscon.length());
        }else{

            if(request.getParameter("savingFileName") == null){
                response.setContentType("image/png");
            } else {
                // The content type follows whether savingFileName was sent, matching the PNG or
                // JPEG branch above.
                response.setContentType("image/jpg");
            }
            response.setContentLength(b.length);
        }
        try{
            OutputStream out = response.getOutputStream();
            if(imageMap != null && imageMap.equals("true")){
                out.write(jscon.getBytes());
            }else{
                out.write(b,0,b.length);
            }
            // The buffer is closed and both references are cleared once the bytes have been
            // written.
            bos.close();
            bos=null;
            b=null;
            try{
                out.close();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        catch(Exception e2){
            e2.printStackTrace();
        }
    }
    /**
     * Builds a call to loadImageMap, made on the parent window when one exists and on the current
     * window otherwise. Both arguments go through escapeJs before being placed inside
     * single-quoted literals.
     */
    public String getJavaScriptResponse(String imageMapContainerId, String map, String iframe){
        String s="";
        s= s+ "if(window.parent){";
        // Each \' already in the map is turned back into a plain quote before escapeJs runs.
        s = s + "window.parent.loadImageMap('"+ServerMessageListenerImpl.escapeJs(imageMapContainerId)+"','"+ServerMessageListenerImpl.escapeJs(map.replace("\\'", "'"))+"');";
        s = s + "}else{";
        s = s + "loadImageMap('"+ServerMessageListenerImpl.escapeJs(imageMapContainerId)+"','"+ServerMessageListenerImpl.escapeJs(map.replace("\\'", "'"))+"');";
        s = s + "}";
        // An iframe request gets the code wrapped in a script tag so that it runs when loaded as
        // HTML; otherwise the bare JavaScript is returned.
        if(iframe!= null){
            s = "<script language=\"javascript\">"+ s + "</script>";
        }
        return s;
    }
}
