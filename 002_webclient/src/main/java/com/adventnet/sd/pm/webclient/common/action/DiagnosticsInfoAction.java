/*
 * Gathers diagnostics into four Properties objects, heap, system, product and server, and puts
 * them in the request as heapinfo, sysinfo, productinfo and serverinfo before forwarding to
 * "success". Heap figures come from Runtime in whole megabytes. System and server details come
 * from system properties, the local host and the request. Product name and version come from
 * Wield. convertTimeFormat turns a millisecond count held as text into Date.toString form, both
 * for the server start time and for the current system time.
 */
package com.adventnet.sd.pm.webclient.common.action;

import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DiagnosticsInfoAction extends Action
{

	private Logger logger = Logger.getLogger(DiagnosticsInfoAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		Properties heapinfo = new Properties();
		loadHeapInfo(heapinfo);
		request.setAttribute("heapinfo",heapinfo);
		
		Properties sysinfo = new Properties();
		loadSystemInfo(sysinfo);
		request.setAttribute("sysinfo",sysinfo);
		
		
		Properties productinfo = new Properties();
		Wield w = Wield.getInstance();
		productinfo.setProperty("productname",w.getProductName());
		productinfo.setProperty("productversion",w.getProductVersion());
		productinfo.setProperty("vendor","Example Vendor Inc.");
		productinfo.setProperty("vendorurl","http://www.vendor.example");
		request.setAttribute("productinfo",productinfo);
		
		Properties serverinfo = new Properties();
		serverinfo.setProperty("javaversion",System.getProperty("java.vm.version"));
		String str = System.getProperty("serverstarttime");
		// The serverstarttime system property must hold epoch milliseconds as text; if it is
		// missing or not numeric, new Long throws NumberFormatException out of execute.
		serverinfo.setProperty("serverstarttime",convertTimeFormat(str));
		serverinfo.setProperty("port",request.getServerPort()+"");
		try
		{
			// The canonical path resolves "." and any links, and its parent is reported, so a
			// process started in /opt/app/bin reports /opt/app.
			File f = new File(".");
			String path = f.getCanonicalPath();
			File f1 = new File(path);
			path = f1.getParent();
			serverinfo.setProperty("workingdir",path);
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Exception while finding working directory ",e);
		}
		request.setAttribute("serverinfo",serverinfo);
		
		return(mapping.findForward("success"));
	}
	
	/**
	 * Parses str as epoch milliseconds and renders it with Date.toString in the JVM's default time
	 * zone.
	 */
	private String convertTimeFormat(String str)
	{
		  Calendar cal= Calendar.getInstance();
		  Long serverstarttime = new Long(str);
		  cal.setTimeInMillis(serverstarttime.longValue());
		  Date date =cal.getTime();
		  return(date.toString());
	}
	
	private void loadHeapInfo(Properties heapinfo)
	{
		Runtime heap = Runtime.getRuntime();
		long total = heap.totalMemory();
		long MB = 1024*1024;
		// Total and free are each truncated to whole megabytes before the subtraction, so total
		// 100.9 MB and free 20.6 MB report 100, 20 and used 80. totalMemory is the heap the JVM
		// currently holds, not its maximum.
		total = total/MB;
		long free = heap.freeMemory();
		free= free/MB;
		long used = total - free;
		
		heapinfo.setProperty("totalmemory",new Long(total).toString());
		heapinfo.setProperty("usedmemory",new Long(used).toString());
		heapinfo.setProperty("freememory",new Long(free).toString());
	}
	
	private void loadSystemInfo(Properties sysinfo)
	{
			try
			{
			    // If the local host cannot be resolved, the exception is only logged and hostname
			    // is left out of sysinfo while the OS entries are still filled.
			    InetAddress add  = InetAddress.getLocalHost();
				sysinfo.setProperty("hostname",add.getHostName());
			}
			catch(Exception e)
			{
				logger.log(Level.INFO,"Exception ",e);
				
			}
			sysinfo.setProperty("osname",System.getProperty("os.name"));
			sysinfo.setProperty("osversion",System.getProperty("os.version"));
			sysinfo.setProperty("osarch",System.getProperty("os.arch"));
			// The current time is turned into text so that it can go through the same conversion
			// as the server start time.
			sysinfo.setProperty("systemtime",convertTimeFormat(System.currentTimeMillis()+""));
		
	}
	
}
