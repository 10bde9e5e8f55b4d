/*
 * Runs a fixed sequence of remote checks against one Windows host: ping reachability, a
 * write-read-delete of a registry value, presence of the ADMIN$ share over SMB, and installing
 * then removing a service from an executable copied onto that share. Every check shares the same
 * fields: the host, a user name that may carry a domain prefix, a password, and a WDCUtils bound
 * to the host. Each check builds its own TestResult and turns failures into a failed result with a
 * message instead of throwing. run calls the checks in that order and, when a TestEventHandler is
 * set, reports the start and completion of each. The class also implements that handler itself,
 * printing progress to the console for main.
 */
package com.adventnet.sd.pm.server.device.diagnosis;

import com.adventnet.sd.pm.server.device.remote.windows.WDCUtils;

import java.net.InetAddress;
import java.util.Vector;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class WindowsDeviceTestImpl implements WindowsDeviceTest, TestEventHandler 
{
	private String machine;
	private String userName; 
	private String password;
	/**
	 * Optional progress listener; while it is null, run sends no events and never stops early, so
	 * all four checks run.
	 */
	private TestEventHandler trh; 
	/**
	 * Helper bound to the machine name it was built with; only the constructors that take a
	 * machine and setDeviceParameters create it.
	 */
	private WDCUtils wdcu;
	
	public WindowsDeviceTestImpl() {
		machine= "localhost";
		userName= "administrator";
		password= "";
		trh = null;
	}
	public WindowsDeviceTestImpl(String mc) 
	{
		machine= "localhost";
		userName= "administrator";
		password= "";
		trh = null;
		machine = mc;
		wdcu = new WDCUtils(machine);
	}
	
	public WindowsDeviceTestImpl(String mc, String u, String p) {
		machine= "localhost";
		userName= "administrator";
		password= "";
		trh = null;		
		machine = mc;
		userName = u;
		password = p;
		wdcu = new WDCUtils(machine);
	}
	public void setHandler(TestEventHandler trh) {
		this.trh = trh;
	}
	public void setDeviceParameters(String machine, String userName, String password) {
		this.machine = machine;
		this.userName = userName;
		this.password = password;
		wdcu = new WDCUtils(machine);
	}
	/**
	 * Changes only the machine field; wdcu keeps the host it was built for.
	 */
	public void setTarget(String machine) {
		this.machine = machine;
	}
	
	public void setCredentials(String u, String p) {
		userName = u;
		password = p;
	}
	
	/**
	 * DiagnosisUtil maps the raw ping code to both the result and the message; any exception
	 * becomes a failed result that carries the exception message.
	 */
	public TestResult testPing()
	{		
		TestResult tr = new TestResult(1, 1, 2);
		try
		{
			int pingResult = DiagnosisUtil.ping(machine);
			tr.result = DiagnosisUtil.getPingResult(pingResult);
			tr.comment = DiagnosisUtil.getPingComment(machine, pingResult);
			
		}
		catch(Exception e)
		{
			tr.result = TestResult.TEST_RESULT_FAILED;
			tr.comment = "Ping test for the machine '" + machine + "' failed due to the following" +
					" internal exception in the server :" + e.getMessage();
		}
		return tr;
	}
	
	
	public TestResult testShares()
	{
		TestResult tr = new TestResult(2, 1, 2);
		
		String d = null;
		String u = null;  
		// A name such as CORP\admin splits at the first backslash into domain CORP and user admin;
		// with no backslash, or one at index 0, the whole name is used as the user with no domain.
		int ind = userName.indexOf('\\');
		if(ind > 0)
		{
			d = userName.substring(0, ind);
			u = userName.substring(ind+1);
		}
		else
		{
			d = null;
			u = userName;
		}
		String url  = wdcu.createSMBURL(d, machine, u, password, "ADMIN$");
		try
		{
			SmbFile ts = new SmbFile(url);
			// A reachable ADMIN$ root counts as success; a root that does not exist is reported
			// the same way as an SMB error.
			if(ts.exists())
			{
				tr.result = TestResult.TEST_RESULT_SUCCESSFUL;
				tr.comment = "Admin shares are enabled in the machine'" + machine + "'.";
			}
			else		
			{
				tr.result = TestResult.TEST_RESULT_FAILED;
				tr.comment = "Admin share(ADMIN$)/NetBIOS over TCP is disabled in the machine '" + machine +
					"' which is required for remote administration.";
			}
				
		}
		catch(SmbAuthException ae)
		{
			// In jcifs, SmbAuthException extends SmbException, so it must be caught first; a
			// rejected login keeps the library's own message instead of the generic share message.
			tr.result = TestResult.TEST_RESULT_FAILED;
			tr.comment = ae.getMessage();
		}
		catch(SmbException e)
		{
			tr.result = TestResult.TEST_RESULT_FAILED;
			tr.comment = "Admin share(ADMIN$)/NetBIOS over TCP is disabled in the machine '" + machine +
					"' which is required for remote administration.";
		}
		catch(Exception e)
		{
			tr.result = TestResult.TEST_RESULT_FAILED;
			tr.comment = "Internal error occured in the server while trying to check";
		}
		return tr;						
	}

	
	/**
	 * Writes a fixed test value, reads it back and deletes it to prove remote registry access;
	 * once a connection exists, every path below cancels it before returning.
	 */
	public TestResult testRegistry()
	{
		final String TEST_REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\AdventNet\\PatchQuest\\MiniAgent", 
		TEST_REG_VALNAME="Test_Val", TEST_REG_DATA="Test_Data"; 
		TestResult tr = new TestResult(3, 1, 2);
		
		String testData = null;
		int res = wdcu.createConnection("\\\\"+machine, userName, password);				
		// createConnection signals success with 1; any other code ends the test before any
		// registry access, and no connection is cancelled.
		if(res != 1)
		{
			tr.result = TestResult.TEST_RESULT_FAILED;
			tr.comment = "Unable to establish connection with the machine '" + machine +"' with the" +
					" specified username ('"+userName+"') and password.";
			return tr;
		}
		testData = wdcu.writeRegistry(machine, userName, password,
				TEST_REG_KEY,
				TEST_REG_VALNAME, 
				"", 
				TEST_REG_DATA);
		// The helper reports failure either as null or as the string "-1".
		if(testData==null || testData.equals("-1"))
		{
			tr.result = TestResult.TEST_RESULT_FAILED;
			tr.comment = "Unable to access (write) remote registry (of '"+ machine +"')." +
					" Either the remote registry service (regsvc.exe) is not running in '" +
					machine + "' or" + " the user '"+userName+"' does not have enough permissions to" +
					" write to the registry of '" + machine + "'.";
			// deleting the new connection
			wdcu.cancelConnection("\\\\"+machine);
			return tr;		
		}
		testData = wdcu.readRegistry(machine, userName, password,
				TEST_REG_KEY,TEST_REG_VALNAME);
		if(testData==null || testData.equals("-1"))
		{
			tr.result = TestResult.TEST_RESULT_FAILED;
			tr.comment = "Unable to access (write) remote registry (of '"+machine+"')." +
					" Either the remote registry service (regsvc.exe) is not running in '" +
					machine + "' or" + " the user '"+userName+
					"' does not have enough permissions to read the registry of '" +
					machine + "'.";
			// deleting the new connection
			wdcu.cancelConnection("\\\\"+machine);
			return tr;
		}
		else
		{
			// The value read back is not compared with the data written; any reply that is not a
			// failure counts as success, and the test value is then removed.
			wdcu.deleteRegistry(machine, userName, password,
					TEST_REG_KEY,
					TEST_REG_VALNAME);
			
			tr.result = TestResult.TEST_RESULT_SUCCESSFUL;			
			tr.comment = "Remote registry test was successful. The test confirms that remote" +
					" registry service (regsvc.exe) is running in '"+machine+"' and the user '" + 
					userName+
					"' has enough permissions to manipulate (read/write) the registry of this machine.";
			// deleting the new connection
			wdcu.cancelConnection("\\\\"+machine);
			return tr;
		}
	}
	
	/**
	 * Copies miniagent.exe into a pqagent folder under ADMIN$ and runs it as a service through
	 * runscan, then always tries to remove the service and delete the file.
	 */
	public TestResult testService()
	{		
		TestResult tr = new TestResult(4, 1, 2);
		String SYSROOT_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
		String SYSROOT_VNAME = "SystemRoot";
		String d = null;
		String u = null;
		String hostip= null;
		try
		{
			// Every later call uses the resolved address; if resolution throws, the original name
			// is used unchanged.
			hostip = InetAddress.getByName(machine).getHostAddress();
		}catch(Exception e)
		{
			hostip = this.machine;
		}
		int ind = userName.indexOf('\\');
		if(ind > 0)
		{
			d = userName.substring(0, ind);
			u = userName.substring(ind+1);
		}
		else
		{	
			d = null;
			u = userName;
		}
		// The return code is not checked, so the steps below run whether or not the connection was
		// made.
		wdcu.createConnection("\\\\"+hostip, userName, password);
		
		System.out.println("domain: "+d+", user:"+u+", fullname :"+userName);
		
		// ADMIN$ is the Windows share of the system root folder, so this URL and sysroot\pqagent,
		// built from the SystemRoot registry value, name the same folder: once over SMB and once
		// as a local path on the remote host.
		String url  = wdcu.createSMBURL(d, hostip, u, password, "ADMIN$")+"/pqagent"; 
		
		String file = url+"/miniagent.exe";
		// copying mini agent in to remote machine.
		try
		{
			if(!wdcu.isExist(url))
			{
				wdcu.mkdir(url);
			}
			wdcu.put("miniagent.exe", file);		       
			String sysroot = wdcu.readRegistry(hostip, userName, password, SYSROOT_KEY, SYSROOT_VNAME);
			String res = wdcu.runscan(hostip, userName, password, sysroot+"\\pqagent", "miniagent.exe", "test");
			// Only the exact reply SUCCESS passes; any other reply, including null, fails and is
			// printed.
			if ("SUCCESS".equals(res))
			{
				tr.result = TestResult.TEST_RESULT_SUCCESSFUL;
				tr.comment = "Test for creation of services in the remote machine succeeded"; 
			}
			else
			{
				tr.result = TestResult.TEST_RESULT_FAILED;
				tr.comment = "Unable to create service in the remote machine." +
				" Check if the user has enough permissions";
				System.out.println("RES is "+res);
			}
		}
		catch(Exception e)
		{
			tr.result = TestResult.TEST_RESULT_FAILED;
			tr.comment = "Unable to access the admin shares in the remote machine." +
			" Admin shares are required to perform remote management."; 
			e.printStackTrace();
		}
				
		// Removing the Service if installed 
		try{
		// Cleanup runs whatever the outcome above, even when the copy failed, so removal and
		// deletion may each throw; such errors are only printed. SystemRoot is read again because
		// the earlier value is scoped to the try block.
		String sysroot = wdcu.readRegistry(hostip, userName, password, SYSROOT_KEY, SYSROOT_VNAME);
		System.out.println("removing service.."+sysroot+"\\pqagent");
		wdcu.removeService(hostip, userName, password, sysroot+"\\pqagent");
		Thread.sleep(1000);
		wdcu.delete(file);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// deleting the new connection
		wdcu.cancelConnection("\\\\"+hostip);
		return tr;
	}
	
	/**
	 *  An implementation of TestEventHandler to support testing 
	 *  */ 
	public void testingStarted()
	{
		System.out.println("Test Started..");
	}
	/**
	 * Chooses between a start line and a completion line with outcome and comment, based on
	 * runningStatus and test. Any result other than TEST_RESULT_FAILED prints as Success, and the
	 * result code is returned unchanged.
	 */
	public int testEvent(TestResult tr)
	{
		System.out.println("----------");
		if(tr.runningStatus == TestResult.TEST_STARTED)
		{
			if(tr.test == DeviceTest.TEST_PING)
			{
				System.out.println("Ping test started..");
			}
			else if(tr.test == DeviceTest.TEST_REGISTRY)
			{
				System.out.println("REgistry test started..");
			}
			else if(tr.test == DeviceTest.TEST_SHARES)
			{
				System.out.println("Shares test started..");
			}
			else if(tr.test == DeviceTest.TEST_SERVICE)
			{
				System.out.println("Service test started..");
			}
		}
		else if(tr.runningStatus == TestResult.TEST_COMPLETED)
		{
			if(tr.test == DeviceTest.TEST_PING)
			{
				System.out.println("Ping test Completed..");
				System.out.println("Result :"+((tr.result!=TestResult.TEST_RESULT_FAILED)? "Success" : "Failed"));
				System.out.println("Comment :"+tr.comment);
			}
			else if(tr.test == DeviceTest.TEST_REGISTRY)
			{
				System.out.println("Registry test Completed..");
				System.out.println("Result :"+((tr.result!=TestResult.TEST_RESULT_FAILED)? "Success" : "Failed"));
				System.out.println("Comment :"+tr.comment);
			}
			else if(tr.test == DeviceTest.TEST_SHARES)
			{
				System.out.println("Shares test Completed..");
				System.out.println("Result :"+((tr.result!=TestResult.TEST_RESULT_FAILED)? "Success" : "Failed"));
				System.out.println("Comment :"+tr.comment);
			}
			else if(tr.test == DeviceTest.TEST_SERVICE)
			{
				System.out.println("Service test Completed..");
				System.out.println("Result :"+((tr.result!=TestResult.TEST_RESULT_FAILED)? "Success" : "Failed"));
				System.out.println("Comment :"+tr.comment);
			}
		}	
		return tr.result;		
	}
	
	public void testingCompleted()
	{
		System.out.println("Test Completed.");
	}
	
	/**
	 * Runs ping, registry, shares and service in that order, adding each result to the returned
	 * Vector. Early return happens only with a handler set: a failed ping, shares or service check
	 * calls testingCompleted and returns, while a failed registry check does not. For example,
	 * with a handler and a failing shares check, the Vector holds three results and the service
	 * check never runs.
	 */
	public Vector run(int group)
	{
		Vector results = new Vector();
		TestResult tr = new TestResult();
		
		if(trh!=null)	
			trh.testingStarted();
		
		if(trh!=null)	
		{
			// The first start event reuses the empty TestResult after clear(), and later start
			// events use fresh objects; start events are never added to results.
			tr.clear();
			tr.test = DeviceTest.TEST_PING;
			tr.testGroup = DeviceTest.TEST_GROUP_DISCOVERY;
			tr.runningStatus = TestResult.TEST_STARTED;
			trh.testEvent(tr);
		}
					
		tr = testPing();
		results.add(tr);
		
		if(trh!=null)
		{
			trh.testEvent(tr);
			if(tr.result == TestResult.TEST_RESULT_FAILED)
			{
				trh.testingCompleted();
				return results;
			}
		}
		
		if(trh!=null)	
		{
			tr = new TestResult();
			tr.test = DeviceTest.TEST_REGISTRY;
			tr.testGroup = DeviceTest.TEST_GROUP_DISCOVERY;
			tr.runningStatus = TestResult.TEST_STARTED;
			trh.testEvent(tr);
		}
					
		tr = testRegistry();
		results.add(tr);
		if(trh!=null)
		{
			trh.testEvent(tr);
		}
				
		if(trh!=null)
		{
			tr = new TestResult();
			tr.test = DeviceTest.TEST_SHARES;
			tr.testGroup = DeviceTest.TEST_GROUP_DISCOVERY;
			tr.runningStatus = TestResult.TEST_STARTED;
			trh.testEvent(tr);
		}

		tr = testShares();
		results.add(tr);
		if(trh!=null)
		{
			trh.testEvent(tr);
			if(tr.result == TestResult.TEST_RESULT_FAILED)
			{
				trh.testingCompleted();
				return results;
			}
		}
		if(trh!=null)
		{
			tr = new TestResult();
			tr.test = DeviceTest.TEST_SERVICE;
			tr.testGroup = DeviceTest.TEST_GROUP_DISCOVERY;
			tr.runningStatus = TestResult.TEST_STARTED;
			trh.testEvent(tr);
		}

		tr = testService();
		results.add(tr);
		if(trh!=null)
		{
			trh.testEvent(tr);
			if(tr.result == TestResult.TEST_RESULT_FAILED)
			{
				trh.testingCompleted();
				return results;
			}
		}
		if(trh!=null)
			trh.testingCompleted();
		return results;
	}
	
	/**
	 * Expects machine, user name and password as the three arguments. The instance handles its own
	 * events, so progress prints to the console and failures stop the run.
	 */
	public static void main(String args[]) throws Exception
	{
		WindowsDeviceTestImpl tc = new WindowsDeviceTestImpl(args[0], args[1], args[2]);
		tc.setHandler(tc);
		tc.run(DeviceTest.TEST_GROUP_DISCOVERY);
	}

}
