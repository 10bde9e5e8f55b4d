/*
 * Builds three pie charts for the web client: systems per DeviceInfo TYPE, agent versus remote
 * mode, and scanned versus not scanned. Each public getter pairs one private dataset builder with
 * ChartUtil.createPieChart, a chart name and two slice colours, then sets a background. The
 * builders catch any failure, print its stack trace and return whatever the dataset already holds,
 * so a failed query gives fewer slices or none instead of an exception reaching the caller.
 */
package com.adventnet.sd.pm.webclient.graph;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class SystemCount {

    private Logger logger = Logger.getLogger(SystemCount.class.getName());

    public JFreeChart getChart()
    {
        PieDataset dataset = createDataset();

		JFreeChart chart = ChartUtil.createPieChart("SystemCount", dataset, "No systems available",
			new Color[]{Color.orange,new Color(16,158,255)});   // #109EFF
        // Both gradient endpoints are white, so the background paints as plain white.
        chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
        return chart;
    }

	public JFreeChart getAgentCountChart()
	{
		PieDataset dataset = createAgentCountDataset();
		JFreeChart chart = ChartUtil.createPieChart("AgentCount", dataset, "No systems available",
			new Color[]{Color.orange,new Color(16,158,255)});   // #109EFF
		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
		return chart;
	}

	public JFreeChart getScanCountChart()
	{
		PieDataset dataset = createScanCountDataset();
		JFreeChart chart = ChartUtil.createPieChart("ScanCount", dataset, "No systems available",
			new Color[]{Color.green,Color.red});  
		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 0, 0, Color.white));
		return chart;
	}


    private PieDataset createDataset(){
        DefaultPieDataset dataset = new DefaultPieDataset();
        RelationalAPI relAPI = null; 
		Connection con = null;
		DataSet ds = null;

		try{
            relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
           	
			// Groups DeviceInfo rows by TYPE and counts each group; two rows of type A and one of
			// type B give slices A=2 and B=1.
			SelectQuery sq = new SelectQueryImpl(new Table("DeviceInfo"));
			Column col1 = new Column("DeviceInfo", "TYPE");
			Column col2 = new Column(null, "*");
			sq.addSelectColumn(col1);
			sq.addSelectColumn(col2.count());
 			sq.addGroupByColumn(col1);

			ds = relAPI.executeQuery((Query)sq, con);
            while(ds.next()) { 
                String type = (String)ds.getValue(1);
                // The count is cast straight to Integer, so a ClassCastException here is caught
                // below and keeps only the slices set before it.
                Integer s =(Integer)ds.getValue(2);
                dataset.setValue(type,s);
            }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Runs after the catch, so the connection and data set are closed whether or not the query
		// succeeded.
		try{
			if (con != null){
				con.close();
			}
			if (ds != null){
				ds.close();
			}
		}catch(SQLException se){
			se.printStackTrace();
		}

        return dataset;
    }

	private PieDataset createAgentCountDataset()
	{
		DefaultPieDataset dataset = new DefaultPieDataset();

		try{
			Integer count1 = ClientCommonUtil.getSystemCount("Agent");
			Integer count2 = ClientCommonUtil.getSystemCount("Remote");
			dataset.setValue("Agent Mode",count1);
			dataset.setValue("Remote Mode",count2);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return dataset;
	}
									
	private PieDataset createScanCountDataset()
	{
		DefaultPieDataset dataset = new DefaultPieDataset();

		try{
			Integer scanned_count= ClientCommonUtil.getSystemCount("Scanned");
			// The empty type argument supplies the total; with a total of 10 and 4 scanned, the
			// NotScanned slice gets 6.
			Integer total_count = ClientCommonUtil.getSystemCount("");
			// If either count is null, intValue throws before any setValue call, and the catch
			// leaves the dataset empty.
			Integer not_scanned = new Integer(total_count.intValue()-scanned_count.intValue());
			dataset.setValue("Scanned",scanned_count);
			dataset.setValue("NotScanned",not_scanned);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return dataset;
	}


}
