/*
 * Holds the settings for one subreport: its placement (x, y, width and height), its data source
 * and value expressions with their value classes, and its title, name, type, key and column
 * format. An optional graph size applies when the graph flag is set. The values are plain mutable
 * fields that callers fill through the constructors and setters and read back through the getters,
 * with no checks or derived state.
 */
package com.adventnet.sd.pm.server.jreport;

import com.adventnet.ds.query.SelectQuery;

/**
 * A class that holds all the required properties for a subreport
 */
public class SubReportParams{

	String title;
	String[][] format;
	SelectQuery sq;
	String reportName;
	String reportType;
	String reportKey;
	String dataSourceExpression;
	String expression;
	Class dataSourceExpressionValueClass;
	Class expressionValueClass;
	int xVal;
	int yVal;
	int width;
	int height;
	boolean isGraphSubReport;
	int graphWidth;
	int graphHeight;
	
	/**
	 * Sets the name, position, size and both expressions, and turns graph mode off with a zero
	 * graph size. Title, report type, format, report key and both value classes stay null until
	 * their setters are called.
	 */
	public SubReportParams(String reportName,int x, int y, int width,int height,String datasrcexpr,String expr)	
  {
		this.reportName = reportName;
		this.xVal = x;
		this.yVal = y;
		this.width = width;
		this.height = height;
		this.dataSourceExpression = datasrcexpr;
		this.expression = expr;
		this.isGraphSubReport = false;
		this.graphHeight = 0;
		this.graphWidth = 0;
	}
	
	public void setIsGraphSubReport(boolean isGraphSubReport)
	{
		this.isGraphSubReport = isGraphSubReport;
	}
	
	public boolean getIsGraphSubReport()
	{
		return this.isGraphSubReport;
	}
	
	public void setGraphWidth(int x)
	{
		this.graphWidth = x;
	}
	
	public int getGraphWidth()
	{
		return this.graphWidth;
	}
	
	public void setGraphHeight(int x)
	{
		this.graphHeight = x;
	}
	
	public int getGraphHeight()
	{
		return this.graphHeight;
	}
	
	public void setX(int x)
  {
		this.xVal = x;
	}
	public int getX()
  {
		return this.xVal;
	}
	
	public void setY(int y)
  {
		this.yVal = y;
	}
	public int getY()
  {
		return this.yVal;
	}
	
	public void setDataSourceExpression(String dataSourceExpression)
  {
		this.dataSourceExpression = dataSourceExpression;
	}
	public String getDataSourceExpression()
  {
		return this.dataSourceExpression;
	}
	
	public void setDataSourceExpressionValueClass(Class dataSourceExpressionValueClass)
  {
		this.dataSourceExpressionValueClass = dataSourceExpressionValueClass;
	}
	public Class getDataSourceExpressionValueClass()
  {
		return this.dataSourceExpressionValueClass;
	}
	
	public void setExpression(String expression)
  {
		this.expression = expression;
	}
	public String getExpression()
  {
		return this.expression;
	}
	
	public void setExpressionValueClass(Class expressionValueClass)
  {
		this.expressionValueClass = expressionValueClass;
	}
	public Class getExpressionValueClass()
  {
		return this.expressionValueClass;
	}
	
	public void setWidth(int width)
  {
		this.width = width;
	}
	public int getWidth()
  {
		return this.width;
	}
	
	public int getHeight()
  {
		return this.height;
	}
	
	public void setHeight(int height)
  {
		this.height = height;
	}
	
	public void setReportKey(String reportKey)
  {
		this.reportKey= reportKey;
	}
	public String getReportKey()
  {
		return this.reportKey;
	}
	
	/**
	 * Uses default identity values and a zero box. The data source expression and expression stay
	 * null, and graph mode is off through the Java field defaults.
	 */
	public SubReportParams()
  {
		this.title = "PatchQuest Report";
		this.sq = null;
		this.reportName = "PQReport";
		this.reportType = "html";
		this.xVal = 0;
		this.yVal = 0;
		this.width = 0;
		this.height = 0;
	}
	
	public void setFormat(String[][] format)
  {
		// Keeps the caller's array itself rather than a copy, so later changes the caller makes to
		// the rows show through getFormat.
		this.format = format;
	}
	public String[][] getFormat()
  {
		return this.format;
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
	
	public void setReportType(String reportType)
  {
		this.reportType = reportType;
	}
	public String getReportType()
  {
		return this.reportType;
	}
	
}
