/*
 * Runs remote diagnosis tests on the hosts in a comma-separated list and streams progress to the
 * requesting page as small script blocks that call functions on window.parent. doGet gathers the
 * connection and credential parameters into one Properties object. Then, for each host, it
 * announces the host, gets a DeviceTest from the factory and runs it with a TestEventHandlerImpl
 * that writes each result back through setTestResultContent. Each write is flushed at once, so the
 * page can update while later hosts are still being tested.
 */
package com.adventnet.sd.pm.webclient.system;

import com.adventnet.sd.pm.server.device.diagnosis.DeviceTest;
import com.adventnet.sd.pm.server.device.diagnosis.DeviceTestFactory;
import com.adventnet.sd.pm.server.device.diagnosis.TestEventHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 *
 * This class is class which diagnose the device and writes the output in popup window
 */

public class DiagnoseDeviceServlet extends HttpServlet  {

	public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String deviceListStr = request.getParameter("deviceList");
		String type = request.getParameter("type");
		String protocol = request.getParameter("protocol");
		String protocolPort = request.getParameter("protocolPort");
		String prompts = request.getParameter("prompts");

		String admin_loginname = request.getParameter("admin_loginname");
		String admin_password = request.getParameter("admin_password");

		String guest_loginname = "";
		String guest_password = "";

		// Guest credentials are read only for Linux; for any other type they stay empty strings,
		// so the properties still carry both guest keys.
		if ( type.equals("Linux") ) {
			guest_loginname = request.getParameter("guest_loginname");
			guest_password = request.getParameter("guest_password");
		}

		Properties prop = new Properties();

		prop.setProperty("type",type);
		if ( protocol != null ) {
			prop.setProperty("protocol",protocol);
		}
		if ( protocolPort != null ) {
			prop.setProperty("protocolPort",protocolPort);
		}
		if ( prompts != null ) {
			prop.setProperty("prompts",prompts);
		}

		prop.setProperty("admin_loginname",admin_loginname);
		prop.setProperty("admin_password",admin_password);
		prop.setProperty("guest_loginname",guest_loginname);
		prop.setProperty("guest_password",guest_password);

		response.setContentType("text/html");
		PrintWriter out = new PrintWriter(response.getOutputStream());

		// StringTokenizer drops empty tokens, so "a,,b," gives the two hosts a and b.
		ArrayList list = convertAsList(deviceListStr,",");
		int size = list.size();

		for (int i = 0; i< size ;i++) {
			String host = (String)list.get(i);

			setSystemName(out, host);

			// The same Properties object is reused for every host, and only host changes between
			// iterations, so each test sees the shared type, protocol and credential settings.
			prop.setProperty("host", host);
			DeviceTest dTest = DeviceTestFactory.getDeviceTest(prop);
			TestEventHandler eventHandler = new TestEventHandlerImpl(this, out);
			dTest.setHandler(eventHandler);
			dTest.run(1);
		}

		setDiagnoseCompleted(out);
		out.flush();
		out.close();
	}

	private void setSystemName(PrintWriter out, String host) {
		// Escape the host so it stays inside the script string literal
		String escapedHost = host.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("<", "\\\\x3c");
		out.write("<script> window.parent.setSystemName(" + "'" + escapedHost + "'" + "); </script>");
		out.flush();
	}

	private void setDiagnoseCompleted(PrintWriter out) {
		out.write("<script> window.parent.setDiagnoseCompleted(); </script>");
		out.flush();
	}

	public void setTestResultContent(PrintWriter out,String testType,String comment, String result) {


		//		Escape the special characteres
		comment = comment.replaceAll("\\\\", "\\\\\\\\");
		// Backslashes are doubled first so that the backslashes added before quotes here are not
		// doubled again; for example a'b becomes a\'b.
		comment = comment.replaceAll("\\'", "\\\\'");
		// Line breaks become spaces because a quoted script string cannot span lines, and <
		// becomes \x3c so text such as </script> in a comment cannot end the block early.
		comment = comment.replaceAll("[\r\n]" , " " ).replaceAll("<", "\\\\x3c");

		out.write("<script> window.parent.setTestResultContent(" + "'" + testType + "'" + "," + "'" + comment + "'" + "," + "'" + result + "'" + "); </script>");
		out.flush();

	}

	private ArrayList convertAsList (String deviceList,String delim) {
		StringTokenizer stt = new StringTokenizer(deviceList,delim);
		ArrayList list = new ArrayList();
		while ( stt.hasMoreTokens() ) {
			list.add(stt.nextToken());
		}
		return list;
	}

}
