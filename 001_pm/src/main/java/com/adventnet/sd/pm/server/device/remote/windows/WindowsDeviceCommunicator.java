/*
 * Sends agent requests to a remote Windows machine over SMB and delivers the agent's responses.
 * sendRequest parses the XML request, derives a task id and a timeout for the request type, and
 * queues the request under the host IP until it holds that IP's lock. It then copies the agent
 * executables and a request file into a per-task folder under ADMIN$, clears a registry flag and
 * starts the agent. The responseCollector thread polls that flag, reads the response file once the
 * flag is set, removes the service, files and flag, and hands the result to processData, which
 * forwards it to the DataHandler and releases the lock. init must run before sendRequest, and the
 * static queues, lock map and deploymentProgressMachines are shared by every instance.
 */
package com.adventnet.sd.pm.server.device.remote.windows;

import com.adventnet.sd.pm.server.DataHandler;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFilter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WindowsDeviceCommunicator implements DeviceCommunication {
    private Logger logger = Logger.getLogger(WindowsDeviceCommunicator.class.getName());

    /**
     * Folder under ADMIN$ that holds one subfolder per task, named taskid_requestname, plus the
     * shared patches folder.
     */
    private static final String AGENT_PATH = "pqagent";
    private static final String AGENT_PATCH_DNLD_PATH = "patches";
    
    /**
     * Request file names written into the task folder; the collector reads the response from the
     * getreqType name plus ".res" in that same folder.
     */
    private static final String OSINFO_REQ_FILE = "osinfo";
    private static final String SPINST_REQ_FILE = "spinst";
    private static final String SCAN_REQ_FILE = "scan";
    private static final String INST_REQ_FILE = "install";
    private static final String INV_REQ_FILE = "inventory";

    private static final String AGENT_NAME = "miniagent.exe";
    private static final String QCHAIN_EXE = "qchain.exe";
    private static final String PQINSTALLER_EXE = "pqinstaller.exe";
    private static final String OHOTFIX_EXE = "ohotfix.exe";
    private static final String OHOTFIX_INI = "ohotfix.ini";
    private static final String OHOTFIX_DLL = "ohotfixr.dll";
    private static final String AGENT_SVC = "pqsvc.exe";

    private static final String ADMIN_ROOT = "ADMIN$";
    private static final String STARTED = "STARTED";
    private static final String COMPLETE = "COMPLETE";
    /**
     * The value name is FinishedWrite plus the task id. sendRequest sets it to FINISHED_READ
     * before starting the agent, and the collector waits until it reads FINISHED_WRITE.
     */
    private static final String AGENT_WRITE_STATE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\AdventNet\\PatchQuest\\MiniAgent";
    private static final String AGENT_WRITE_STATE_VNAME = "FinishedWrite";
    private static final String FINISHED_WRITE = "1";
    private static final String FINISHED_READ = "0";

    /**
     * SystemRoot is the local path behind ADMIN$, so the service path is built as
     * sysroot\pqagent\taskid_name.
     */
    private static final String SYSROOT_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
    private static final String SYSROOT_VNAME = "SystemRoot";

    private static final String TIME_OUT_MSG = "Time-out waiting for response from the remote machine. Please try again after sometime.";     
    private static final String GENERAL_ERROR = "Unable to perform the operation. ERROR : ";     

    /**
     * Return codes of sendRequest.
     */
    private static final int SUCCESS = 0;
    private static final int FAILURE = -1;
    /**
     * The collector compares the milliseconds it has slept against 60000 times the timeout in
     * minutes.
     */
    private static final int DEFAULT_PATCH_INST_TIME = 8; // this is in minutes
    private static final int OFFICE_PATCH_INST_TIME = 30; // this is in minutes
    private static final int OFFICE_AIP_INST_TIME = 60; // this is in minutes
    private static final int DEFAULT_SP_INSTALL_TIME = 60; // this is in minutes

    /**
     * Results of checkIfOfficePatchPush. Any value above zero prefixes "Office#" to the agent
     * argument.
     */
    private static final int OFFICE_AIP = 1;
    private static final int OFFICE_MEDIA_PUSH = 2;
    private static final int OFFICE_FULLFILE_PUSH = 3;
    private static final int NON_OFFICE_PATCH = 0;

    private static final String SCAN_REQUEST = "scan";
    private static final String OSINFO_REQUEST = "osinfo";
    private static final String INSTALL_REQUEST = "install";
    private static final String INVENTORY_REQUEST = "inventory";
    private static final String SPINSTALL_REQUEST = "spinst";
    /**
     * This has the same value as INVENTORY_REQUEST, so types 6 and 9 use the same folder and file
     * names.
     */
    private static final String INVENTORY_AND_SCAN_REQUEST = "inventory";
    
    /**
     * Maps string error codes to messages. Keys are either codes returned by createConnection or
     * internal negative codes; the table is refilled by each init.
     */
    private static Hashtable errorCodes = new Hashtable();
    /**
     * Host names with a deployment under way. Scan, inventory, install and service pack requests
     * to a listed host are answered at once with the "-3" message.
     */
    public static Vector deploymentProgressMachines = new Vector();
    private WDCUtils wdcu;
    private Hashtable conprop = new Hashtable();
    private String host;
    private String hostip;
    private String uname;
    private String taskid;
    private String deviceid;
    private String pwd;
    private String domain = null;
    private DataHandler dh = null;
    private int reqType = 0;
    /**
     * Timeout in minutes. Types 5 and 8 set it from the patch count or Office type, and type 12
     * may take it from the request.
     */
    private int timeout = 20;
    /**
     * The parsed request, kept so the collector thread can build error responses.
     */
    private Element _req = null;
    private String downloadMethod = null;
    private static DeviceCommunicationFilter filter;
	private int simulatorPort = 9001;
    private String simulatorHost = "localhost";

    /**
     * Maps a host IP to a Vector of request keys ("taskid_requestname") in arrival order.
     */
    private static Hashtable allMachineRequestQueue = new Hashtable();
    /**
     * Appends the key; a null or empty host or a null id is ignored. A duplicate key is appended
     * again, and removeFromQueue takes out only its first occurrence.
     */
    private static synchronized void queueRequest(String mc, String id) {
		if( mc == null || mc.length() == 0 || id == null ) return;
		Vector rq = (Vector)allMachineRequestQueue.get(mc);
		if(rq == null) rq = new Vector();
		rq.add(id);
		allMachineRequestQueue.put(mc, rq);
    }

    private static synchronized void removeFromQueue(String mc, String id) {
		if( mc == null || mc.length() == 0 || id == null || allMachineRequestQueue.size() == 0 ) return;
		Vector rq = (Vector)allMachineRequestQueue.get(mc);
		if(rq == null) return;
		rq.remove(id);
		allMachineRequestQueue.put(mc,rq);
    }
    /**
     * Peeks at the head of the host's queue without removing it; returns null when there is
     * nothing queued.
     */
    private static synchronized String getNextFromQueue(String mc) {
		if( mc == null || mc.length() == 0  || allMachineRequestQueue.size() == 0 ) return null;

		Vector rq = (Vector)allMachineRequestQueue.get(mc);
		if(rq == null) return null;
		if( rq.size() == 0 ) return null;

		return (String)rq.firstElement();
    }
    /**
     * Maps a host IP to the request key that currently holds that host's lock.
     */
    private static Hashtable currentRequests = new Hashtable();
    /**
     * When no key holds the lock, the head of the queue becomes the holder. The method returns
     * whether id is the holder. Example: with queue [A,B] and no holder, A becomes the holder and
     * obtainLock(B) stays false until A releases.
     */
    private static synchronized boolean obtainLock(String mc, String id) {
		if( id == null || mc == null ) return false;

	    String req = null;
		String i = (String) currentRequests.get(mc);
		if(i == null) {
			req = getNextFromQueue(mc);
			currentRequests.put(mc,req);
		}
		else {
			req = i;
		}
		return id.equals(req);

    }
    /**
     * Only the holder can release. It is removed from the queue and the lock passes to the new
     * head, or the entry is cleared when the queue is empty. Example: holder A, queue [A,B] gives
     * queue [B] and holder B.
     */
    private static synchronized void releaseLock(String mc, String id) {
		if( id == null || mc == null || currentRequests.size() == 0 ) return ;
		String i = (String) currentRequests.get(mc);
		if(i != null && i.equals(id) ) {
			removeFromQueue(mc,id);
			String req = getNextFromQueue(mc);
			if( req == null ) currentRequests.remove(mc);
			else	currentRequests.put(mc,req);
		}
    }
    /**
     * Polls every 500 ms with no upper bound. If the sleep is interrupted, the method stops
     * waiting and returns without the lock.
     */
    private static void waitForLockToBeReleasedFor(String mc, String id) {
			if( id == null || mc == null ) return;
			while (true) {
				if(obtainLock(mc, id)) break;
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				    e.printStackTrace();
					break;
				}
			}
    }

    /**
     * Two separate monitors shared by all instances. syncObj1 serialises the collectors' flag
     * reads; syncObj2 serialises the registry setup and agent start in sendRequest.
     */
    private static class SyncObject1{}
    private static class SyncObject2{}
    private static SyncObject1 syncObj1 = new SyncObject1();
    private static SyncObject2 syncObj2 = new SyncObject2();

    private static Random randSleep = new Random();
    private static int sleptTime = 0;

    /**
     * Sleeps a randomised polling interval and returns the milliseconds slept. Types 1, 2, 6 and 9
     * sleep 1000–1999 ms; types 3, 4, 5 and 8 sleep 1000–3999 ms; type 12 sleeps 60000–69999 ms.
     * Any other type, or an exception, returns -1.
     */
    long ResponseCollectorSleep(int reqType) {
		try {
		    switch (reqType) {
		    case 1:
		    case 2:
		    case 6:
		    case 9: {
		    	int delta = randSleep.nextInt(1000);
		    	Thread.sleep(1000 + delta);
		    	return 1000+delta;
		    }

		    case 3:
		    case 4:
		    case 5:
		    case 8: {
		    	int delta = randSleep.nextInt(3000);
		    	Thread.sleep(1000 + delta);
		    	return 1000+delta;
		    }
	
		    case 12: {
		    	int delta = randSleep.nextInt(10000);
		    	Thread.sleep(60000 + delta);
		        return 60000+delta;
		    }

		    default:
		    	return -1;
		    }
		}
		catch (Exception x) {
		    x.printStackTrace();
			return -1;
		}
    }

    /**
     * Current hour plus two and the minute, with no zero padding and no wrap past midnight; for
     * example 9:05 gives "11:5".
     */
    String getCompletionTime() {
    	Calendar calendar = Calendar.getInstance();
    	String ctime = (calendar.get(Calendar.HOUR_OF_DAY)+2) + ":" + calendar.get(Calendar.MINUTE);
    	return ctime;
    }

    /**
     * One collector per instance, started only after runscan succeeds. A Thread can be started
     * only once, so each instance serves a single successful request.
     */
    Thread responseCollector = new Thread() {
		public void run() {
			logger.log(Level.INFO, "Waiting for Response : ");
			// SMB URL of the task folder; the request and response files inside it are used by
			// both polling and cleanup.
			String url = wdcu.createSMBURL(domain, hostip, uname, pwd, ADMIN_ROOT + "/" + AGENT_PATH + "/" + taskid + "_"
				       + getreqType(reqType) + "/");
			String resURL = url + getreqType(reqType) + ".res";
		    String reqURL = url + getreqType(reqType);
		    long sleptTime = 0;

		    boolean finalChance = false;

		    String timeout_msg = TIME_OUT_MSG;
		    String username = (domain != null && domain.length() != 0) ? domain + "\\" + uname : uname;
		    try {
				while (true) {
				    // Reconnects on every poll so that each registry read has a session.
				    wdcu.createConnection("\\\\" + hostip, username, pwd);
				    // start check
				    String ws = null;
				    synchronized (syncObj1) {
				    	ws = wdcu.readRegistry(hostip, username, pwd, AGENT_WRITE_STATE_KEY, AGENT_WRITE_STATE_VNAME+taskid);
				    }
				    // A null or "-1" means the registry read failed. The exception goes to the
				    // outer catch, which reports a failure and cleans up.
				    if (ws == null || ws.equals("-1")) {
				    	throw new Exception("Failed to connect to remote registry. Retry after sometime.");
				    }
				    else if (ws.equals(FINISHED_WRITE)) {
				    	logger.log(Level.FINE, "RESPONSE : " + resURL);
				    	// Wraps the raw response file contents into the response XML for this
				    	// request type.
				    	String resp = wdcu.createResponseXML(reqType, wdcu.smbread(resURL), "Remote");
				    	logger.log(Level.FINE, "Got the response from " + host + ":" + resp);
			
				    	// Cleanup failures are only printed, so the response is still delivered.
				    	try {
							// remove service
							String sysroot = wdcu.readRegistry(hostip, username, pwd, SYSROOT_KEY, SYSROOT_VNAME);
						    logger.log(Level.INFO, "removing service.." + sysroot + "\\" + AGENT_PATH + "\\" + taskid + "_"
						         + getreqType(reqType));
						    wdcu.removeService(hostip, username, pwd, sysroot + "\\" + AGENT_PATH + "\\" + taskid + "_"
					           + getreqType(reqType));
						    wdcu.delete(reqURL);
						    wdcu.delete(resURL);
						    wdcu.delete(url);
							wdcu.deleteRegistry(hostip, username, pwd, AGENT_WRITE_STATE_KEY, AGENT_WRITE_STATE_VNAME+taskid);
				    	} catch (Exception e) {
				    	    e.printStackTrace();
				    	}
				
				    	// The filter sees the response after cleanup and before delivery.
				    	byte[] response = resp.getBytes();
				    	if (filter != null) {
				    		response = filter.postResponseFilter(reqType, response);
				    	}
				    	// processData also releases this request's host lock, letting the next
				    	// queued request proceed.
				    	processData(response);
				    	break;
				    } else {
					    // The agent has not finished yet. The sleep is added to the elapsed total
					    // before the timeout check.
					    sleptTime += ResponseCollectorSleep(reqType); 	
					    // For example, a timeout of 20 minutes fails once more than 1,200,000 ms
					    // have been slept.
					    if (sleptTime > (60000 * timeout)) // time out
					    {
					    	// A service pack install gets one extension. A "Running" status is
					    	// sent, 120 minutes are added, and the next timeout ends as Failed
					    	// with the updated message. Example: 60 becomes 180.
					    	if (reqType == 12 && !finalChance) // give another 2 hours
					    	{
					    		String msg = "Default timeout value of "
					    						+ " (" + timeout + " min" + ") "
					    						+ "elapsed." + 
					    						"Servicepack installation is still in progress. " +
					    						"If the installation " +
					    						"process takes longer than 2 hours ("
					    						+ getCompletionTime() + ")" + 
					    						"to complete" +
					    						" from now, it will be terminated with a 'Failed' status !!";
					    						
					    		String err = wdcu.createErrorResponse(reqType, _req, taskid, deviceid, host, msg, "Running");
					    		processData(err.getBytes());
					    		timeout+=120;
					    		finalChance = true;
								timeout_msg = "Task aborted! Servicepack installation was running for more than " + timeout + " minutes. Contact support@vendor.example for more help.";
					    		continue;
					    	}
					    	// Final timeout: the service and files are removed before the Failed
					    	// response is delivered.
					    	String err = wdcu.createErrorResponse(reqType, _req, taskid, deviceid, host, timeout_msg, "Failed");
							// remove service
							String sysroot = wdcu.readRegistry(hostip, username, pwd, SYSROOT_KEY, SYSROOT_VNAME);
						    logger.log(Level.INFO, "removing service.." + sysroot + "\\" + AGENT_PATH + "\\" + taskid + "_"
						         + getreqType(reqType));
						    wdcu.removeService(hostip, username, pwd, sysroot + "\\" + AGENT_PATH + "\\" + taskid + "_"
					           + getreqType(reqType));
						    wdcu.delete(reqURL);
						    wdcu.delete(resURL);
						    wdcu.delete(url);
							wdcu.deleteRegistry(hostip, username, pwd, AGENT_WRITE_STATE_KEY, AGENT_WRITE_STATE_VNAME+taskid);
					    	processData(err.getBytes());
					    	break;
					    }
				    }
				}	
		    }
		    catch (Exception e) {
		        e.printStackTrace();
				// The lock is released here, and the processData call below tries again. By then
				// another key holds the lock or none does, so the second release does nothing.
				releaseLock(hostip, taskid + "_" + getreqType(reqType));
				String err_msg = GENERAL_ERROR + e.getMessage();
				String err = wdcu.createErrorResponse(reqType, _req, taskid, deviceid, host, err_msg, "Failed");
				processData(err.getBytes());		
		    	try {
					// remove service
					String sysroot = wdcu.readRegistry(hostip, username, pwd, SYSROOT_KEY, SYSROOT_VNAME);
				    logger.log(Level.INFO, "removing service.." + sysroot + "\\" + AGENT_PATH + "\\" + taskid + "_"
				         + getreqType(reqType));
				    wdcu.removeService(hostip, username, pwd, sysroot + "\\" + AGENT_PATH + "\\" + taskid + "_"
			           + getreqType(reqType));
				    wdcu.delete(reqURL);
				    wdcu.delete(resURL);
				    wdcu.delete(url);
					wdcu.deleteRegistry(hostip, username, pwd, AGENT_WRITE_STATE_KEY, AGENT_WRITE_STATE_VNAME+taskid);
		    	} 
		    	catch (Exception xx) { }
		    }
		    // Reached after success, timeout or error, so the IPC connection is always cancelled.
		    wdcu.cancelConnection("\\\\" + hostip);
		    
			// deployment request types
			if ((reqType == 12) || (reqType == 3)
	 			  || (reqType == 4) || (reqType == 8)
				  || (reqType == 5)) {
					
			    // Only deployment types remove the host, which lets later scan or inventory
			    // requests to it run again.
			    logger.log(Level.INFO, "Deployment comlete.. removing the host "+host+" from the list");
				deploymentProgressMachines.remove(host);	
			}
		}
    };

    private void fillErrorCodes() {
	errorCodes.put("-5", "No SAMBA installation found in Server!");
	errorCodes.put("-6", "Unable to create connection. The problem may be due to SAMBA library not loaded");
	errorCodes.put("-1", "General SAMBA Failure");
	errorCodes.put("-2", "SAMBA Connection Failure");
	errorCodes.put("-3", "Patch deployment in progress. Hence unable to process the request. Kindly try after sometime.");
	errorCodes.put("5", "Access is Denied");
	errorCodes.put("170", "The requested resource is in use");
	errorCodes.put("86", "The specified network password is not correct");
	errorCodes.put("1232", "Host unreachable");
	errorCodes.put("1222", "The network is not present or not started");
	errorCodes.put("1060", "The specified service does not exist as an installed service");
	errorCodes.put("1057", "The account name is invalid or does not exist, or the password is invalid for the account name specified. ");
	errorCodes.put("1312", "The PatchQuest Server service was added with local username/password. Refer product documentation (Troubleshooting Tips section) for more information");
	errorCodes.put("1326", "Logon failure: unknown user name or bad password");
	errorCodes.put("1072", "Failed to retrive information from client");
	errorCodes.put("1243", "The specified service does not exist.");
    }
    /**
     * Resolves the host to an IP, falling back to the name itself. The login is split at the first
     * backslash into domain and user, and the download method defaults to "pull". The login must
     * be non-null.
     */
    public void init(Properties prop) {
    	host = (String) prop.get("host");
    	try {
	    	hostip = InetAddress.getByName(host).getHostAddress();
	    }
	    catch (UnknownHostException e) {
	    	hostip = host;
	    } 
    	uname = (String) prop.get("admin_loginname");
		pwd = (String) prop.get("admin_password");
		if (uname.indexOf('\\') != -1) {
		    domain = uname.substring(0, uname.indexOf('\\'));
		    uname = uname.substring(uname.indexOf('\\') + 1);
		}
		downloadMethod = (String) prop.get("downloadMechanism");
		if (downloadMethod == null) // default
	        downloadMethod = "pull";
		logger.log(Level.INFO, "Download method is " +  downloadMethod);

		wdcu = new WDCUtils(host);

		fillErrorCodes();
    }

    /**
     * Sends one frame to the simulator: an int host length, the host bytes, an int request length,
     * then the request bytes. The port comes from SIMULATOR_PORT when set, otherwise 9001.
     */
    public int sendSimulatorRequest(byte[] request) throws Exception {
	int len = new String(request).length();	
		try {

			String tmp = System.getenv("SIMULATOR_PORT");
			if(tmp != null)
				simulatorPort = Integer.parseInt(tmp);
			logger.log(Level.INFO, "Simulator port is " +  simulatorPort);
		    Socket socket = new Socket(simulatorHost, simulatorPort);

		    DataOutputStream output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		    output.writeInt(host.length());
		    logger.log(Level.INFO, "THE TARGET HOST IS : " + host);
		    output.write(host.getBytes());
		    output.writeInt(len);
		    output.write(request);
		    output.flush();
		    
		}
		catch(Exception e) {
			throw e;
		}
		return len;		
	}

    /**
     * Returns SUCCESS both when the agent was started and when the request was answered at once
     * with an error. FAILURE covers unsupported types, an empty request and failed setup.
     */
    public int sendRequest(int reqType, byte[] request, DataHandler dataHandler, int flag) throws Exception {
    	int patchType = NON_OFFICE_PATCH;
		// The filter may replace the request bytes before anything else uses them.
		if(filter != null) {
				request = filter.preRequestFilter(reqType, request);
		}
		dh = dataHandler;
		this.reqType = reqType;
		NodeList downloadlist = null;
		
		// Demo-user requests go to the simulator and are retried once after 500–1499 ms. SUCCESS
		// is returned even if both attempts fail.
		if (uname.equals("pqdemouser")) { // to handle the pqdemouser requests.
		    try {
		        sendSimulatorRequest(request);
		    }
		    catch(Exception sime) {
		        sime.printStackTrace();
		        logger.log(Level.SEVERE, "Sending request again");
		        java.util.Random r = new java.util.Random();
				Thread.sleep(r.nextInt(1000) + 500);
		        try {
					sendSimulatorRequest(request);
		        }
		        catch(Exception sime1) {
		            sime1.printStackTrace();
		            logger.log(Level.SEVERE, "Failed to send the request");
		        }
		    }
			return SUCCESS;
		}
		Element r = null;
		// A null or empty request skips everything and falls through to FAILURE.
		if (((request != null) && (request.length != 0))) {
			r = wdcu.parseMessage(request);
			_req = r;
		    try {
			String req = "";
			String file = "";
			switch (reqType) {
			// For os info, the generated request file string itself serves as the task id.
			case 1: // os info
				String scan = wdcu.createAgentInfoRequestFileString(r);
				taskid = scan;
				req = scan;
				file = OSINFO_REQ_FILE;
				break;

			case 2: // scan
				Node n = r.getElementsByTagName("DeviceToScanInfo").item(0);
				taskid = wdcu.getAttributeFromElement(n, "taskid");
				deviceid = wdcu.getAttributeFromElement(n, "deviceid");
				file = SCAN_REQ_FILE;
				// The refusal goes through processData. Its releaseLock does nothing, because this
				// key was never queued.
				if (deploymentProgressMachines.contains(host))
				{
					String err_msg = (String) errorCodes.get("-3");
					String err = wdcu.createErrorResponse(reqType, r, taskid, deviceid, host, err_msg, "Failed");
					processData(err.getBytes());
    				return SUCCESS;
				}
				req = wdcu.createScanRequestFileString(r);
				break;

			// Types 3 and 4 are not handled.
			case 3:
		            	return FAILURE; 

			case 4:
		            	return FAILURE;

			case 5: // install
			case 8: // uninstall

				if (reqType == 8)
				{
					req = wdcu.createUninstallRequestFileString(r);
					// For uninstall, patchType stays NON_OFFICE_PATCH, so the timeout is always
					// count times 8.
					downloadlist = r.getElementsByTagName("PatchUnInstallInfo");
				}
				else
				{
					req = wdcu.createInstallRequestFileString(r);
					downloadlist = r.getElementsByTagName("PatchWebUrl");
					patchType = checkIfOfficePatchPush(r);
				}
				// With no listed patches the count is taken as one. Example: three PatchWebUrl
				// elements for a non-Office patch give 3 × 8 = 24 minutes; an Office AIP gives 60.
				int count = downloadlist.getLength();
				if (count == 0)
					count = 1;
				switch(patchType) {
					case NON_OFFICE_PATCH: timeout = count * DEFAULT_PATCH_INST_TIME; break;
					case OFFICE_AIP: timeout = OFFICE_AIP_INST_TIME; break;
					case OFFICE_MEDIA_PUSH:
					case OFFICE_FULLFILE_PUSH: timeout = OFFICE_PATCH_INST_TIME; break;
				}
				
				n = r.getElementsByTagName("TaskInfo").item(0);
				taskid = wdcu.getAttributeFromElement(n, "taskid");
				deviceid = wdcu.getAttributeFromElement(n, "deviceid");
				file = INST_REQ_FILE;
				if (deploymentProgressMachines.contains(host))
				{
					String err_msg = (String) errorCodes.get("-3");
					String err = wdcu.createErrorResponse(reqType, r, taskid, deviceid, host, err_msg, "Failed");
					processData(err.getBytes());
    				return SUCCESS;
				}
				break;

			case 6: // inventory
			case 9:
			{
				n = r.getElementsByTagName("DeviceToScanInfo").item(0);
				taskid = wdcu.getAttributeFromElement(n, "taskid");
				deviceid = wdcu.getAttributeFromElement(n, "deviceid");
				file = INV_REQ_FILE;
				
				if (deploymentProgressMachines.contains(host))
				{
					String err_msg = (String) errorCodes.get("-3");
					String err = wdcu.createErrorResponse(reqType, r, taskid, deviceid, host, err_msg, "Failed");
					logger.log(Level.SEVERE, "sending error response here... ERROR:"+err_msg);
					processData(err.getBytes());
	    		   return SUCCESS;
				}
				
				req = wdcu.createInventoryRequest(r);
				break;
			}
			
			case 12: // service pack install
			{
				downloadlist = r.getElementsByTagName("SPInstall");
				logger.log(Level.FINE, "Download list : " + downloadlist);
				req = wdcu.createSPInstallRequest(r);
				
				Node sp = r.getElementsByTagName("SPInstall").item(0);
				if (sp != null) {
					// The timeout attribute replaces the default of 20. A non-numeric value throws
					// NumberFormatException, which the outer catch reports as a failure.
					String t = wdcu.getAttributeFromElement(sp, "timeout");
					if (t != null) {
						timeout = Integer.parseInt(t);
						logger.log(Level.INFO, "Timeout is " + timeout);
					}
				}
				patchType = checkIfOfficePatchPush(r);
				n = r.getElementsByTagName("TaskInfo").item(0);
				taskid = wdcu.getAttributeFromElement(n, "taskid");
				deviceid = wdcu.getAttributeFromElement(n, "deviceid");
				file = SPINST_REQ_FILE;
				
				if (deploymentProgressMachines.contains(host))
				{
					String err_msg = (String) errorCodes.get("-3");
					String err = wdcu.createErrorResponse(reqType, r, taskid, deviceid, host, err_msg, "Failed");
					processData(err.getBytes());
    				return SUCCESS;
				}
				break;
			}
			default:
			    return FAILURE; // Just return
			}
			
			// processing request
			queueRequest(hostip, taskid + "_" + getreqType(this.reqType)); // for the multi user - current user handling
			waitForLockToBeReleasedFor(hostip, taskid + "_" + getreqType(this.reqType));	 // for the multi user - current user handling

			String username = (domain != null && domain.length() != 0) ? domain + "\\" + uname : uname;
			String smburl = wdcu.createSMBURL(domain, hostip, uname, pwd, ADMIN_ROOT);
			
			try {
			    // If the share is missing, the lock is released and FAILURE is returned without an
			    // error response.
			    if (!wdcu.isExist(smburl)) {
			    	releaseLock(hostip, taskid + "_" + getreqType(reqType));
			    	return FAILURE;
			    }
			}
			catch (SmbException e) {
			    e.printStackTrace();
			    releaseLock(hostip, taskid + "_" + getreqType(reqType));
			    // Authentication errors keep their SMB message; other SMB errors get a generic
			    // one.
			    if(e instanceof SmbAuthException) throw new Exception(e.getMessage());
			    else throw new Exception("Unable to establish connection with the host "+host);
			}
			try {
			    int res = 0;
					
				 logger.log(Level.SEVERE,"Trying to establish connection with " + hostip + " with USERNAME:" + username + ". ");
			    // createConnection returns 1 on success. Other codes are mapped through
			    // errorCodes, for example 1326, and otherwise shown as "ERROR CODE: n".
			    // processData releases the lock.
			    if ((res = wdcu.createConnection("\\\\" + hostip, username, pwd)) != 1) {
					logger.log(Level.SEVERE,"Connection to " + host + " Failed! (ERROR CODE: " + res + ")");
					String errstr = "Unable to establish connection with " + host + ".";
					String err = null;
					String code =  (String) errorCodes.get(Integer.toString(res));
					errstr += code == null ? "ERROR CODE: " + Integer.toString(res): code;
					err = wdcu.createErrorResponse(reqType, r, taskid, deviceid, host, errstr, "Failed");
					processData(err.getBytes());
					return FAILURE;
			    }
			} catch (java.lang.UnsatisfiedLinkError ex) {
				logger.log(Level.SEVERE,"Problem in getting connection to the hostname " + host);
				ex.printStackTrace();
				String errstr = (String) errorCodes.get("-6");
				String err = null;
				err = wdcu.createErrorResponse(reqType, r, taskid, deviceid, host, errstr, "Failed");
				processData(err.getBytes());
				return FAILURE;
			}

		    String smbARootPath = smburl + "/" + AGENT_PATH;
		    // A null or empty task id becomes "0000" in the folder name.
		    String smbAPath = smbARootPath + "/" + ((taskid == null || "".equals(taskid)) ? "0000" : taskid) + "_"
			    			  + getreqType(reqType);
		    String smbPatchDnldPath = smbARootPath + "/" + AGENT_PATCH_DNLD_PATH + "/";
		    String agentFile = smbAPath + "/" + AGENT_NAME;
		    String qchainFile = smbAPath + "/" + QCHAIN_EXE;
		    String ohotfixEXEFile = smbPatchDnldPath + OHOTFIX_EXE;
		    String ohotfixINIFile = smbPatchDnldPath + OHOTFIX_INI;
		    String ohotfixDLLFile = smbPatchDnldPath + OHOTFIX_DLL;
		    String pqinstallerFile = smbAPath + "/" + PQINSTALLER_EXE;			
		    String aService = smbAPath + "/" + AGENT_SVC;
		    file = smbAPath + "/" + file;
					
		    // Folders are created parent first, because the task and patches folders live under
		    // the agent root.
		    if (!wdcu.isExist(smbARootPath)) {
				wdcu.mkdir(smbARootPath);
			}
			
			
			if (!wdcu.isExist(smbAPath)) {
				wdcu.mkdir(smbAPath);
			}
					
					
			if (!wdcu.isExist(smbPatchDnldPath)) {
			    wdcu.mkdir(smbPatchDnldPath);
			}
					
			// The ohotfix files are copied only when the executable is missing from the shared
			// patches folder.
			if (!wdcu.isExist(ohotfixEXEFile))
			{
			    wdcu.put(OHOTFIX_EXE, ohotfixEXEFile);
			    wdcu.put(OHOTFIX_DLL, ohotfixDLLFile);
			    wdcu.put(OHOTFIX_INI, ohotfixINIFile);
			}
			// In push mode, each webpath is copied into the patches folder. The file name is the
			// last segment by the server's separator plus the task id, except for service packs.
			// Example: C:\p\KB1.exe with task 77 gives KB1.exe77 on a Windows server.
			if ("push".equals(downloadMethod) && downloadlist != null)
			{
			    int len = downloadlist.getLength();
	
			    for (int i = 0; i < len; i++) {
			    	String append = (reqType == 12) ? "" : taskid;
			    	Node n = downloadlist.item(i);
			    	String path = wdcu.getAttributeFromElement(n, "webpath");
					String sep = File.separator;
			    	String f = path.substring(path.lastIndexOf(sep) + 1) + append;
			    	logger.log(Level.FINE, "File to push : " + smbPatchDnldPath + "/" + f);
			    	wdcu.put(path, smbPatchDnldPath + "/" + f);
			    }
			}
			// The agent executables are copied for every request, and the request file is written
			// last.
			wdcu.put(AGENT_NAME, agentFile);
			wdcu.put(QCHAIN_EXE, qchainFile);
			wdcu.put(PQINSTALLER_EXE, pqinstallerFile);
			wdcu.smbwrite(file, req);
			String res = null;
			
			// deployment request types
			if ((reqType == 12) || (reqType == 3)
				|| (reqType == 4) || (reqType == 8)
				|| (reqType == 5))
			{
				// The host is marked before the agent starts, so requests that arrive meanwhile
				// are refused.
				deploymentProgressMachines.add(host);
			}

			logger.log(Level.INFO, hostip + "," + username);

			synchronized (syncObj2) {
			       String sysroot = wdcu.readRegistry(hostip, username, pwd, SYSROOT_KEY, SYSROOT_VNAME);
			       // Resets the finish flag to FINISHED_READ so the collector waits for this run
			       // instead of seeing an earlier state.
			       wdcu.writeRegistry(hostip, username, pwd, AGENT_WRITE_STATE_KEY, AGENT_WRITE_STATE_VNAME+taskid, "", FINISHED_READ);
			       logger.log(Level.INFO,"patch type " + patchType);
			       // Starts the agent from the task folder's local path, with an argument such as
			       // "install" or "Office#install".
			       res = wdcu.runscan(hostip, username, pwd, sysroot + "\\" + AGENT_PATH + "\\" + taskid + "_"
					       + getreqType(reqType), AGENT_NAME, (patchType > 0 ? "Office#" : "" )+getreqType(reqType));
			}

			if ("SUCCESS".equals(res)) {
				   logger.log(Level.INFO,"Finished runscan");			     
			   responseCollector.start();
			   return SUCCESS;

			} else {
			   logger.log(Level.SEVERE,"OPERATION ON " + host + " FAILED! (" + res + ")");			     
			   String err = null;
			   err = wdcu.createErrorResponse(reqType, r, taskid, deviceid, host, res, "Failed");
			   processData(err.getBytes());
			   // Removes the host's mark so it is not left blocked after a failed start.
			   deploymentProgressMachines.remove(host);
			   return FAILURE;
			}
		    } catch (Exception e) {
		        e.printStackTrace();
				String err = null;
				err = wdcu.createErrorResponse(reqType, r, taskid, deviceid, host, e.getMessage(), "Failed");
				processData(err.getBytes());
				logger.log(Level.SEVERE, err);
				deploymentProgressMachines.remove(host);
				return FAILURE;
		    }
		}
		return FAILURE;
    }

    /**
     * Every response path goes through here, so the lock is released only after the DataHandler
     * has the data.
     */
    public void processData(byte[] data) {
		dh.processData(data);
		releaseLock(hostip, taskid + "_" + getreqType(reqType)); // for the multi user - current user handling
    }

    /**
     * Maps a request type to the name used for folders, files and lock keys. Type 8 maps to
     * "install", so uninstall shares install's names; an unknown type gives "".
     */
    private String getreqType(int reqType) {
	switch (reqType) {
	case 1:
	    return OSINFO_REQUEST;
	case 2:
	    return SCAN_REQUEST;
	case 5:
	    return INSTALL_REQUEST;
	case 6:
	    return INVENTORY_REQUEST;
	case 8:
		return INSTALL_REQUEST;
	case 9:
	    return INVENTORY_AND_SCAN_REQUEST;
	case 12:
	    return SPINSTALL_REQUEST;
	default:
	    return "";
	}
    }

    /**
     * Rewrites the prompt on the console every millisecond so typed characters are overwritten,
     * until stopMasking is called.
     */
    class MaskingThread extends Thread {
        private boolean stop = false;
        private int index;
        private String prompt;

        public MaskingThread(String prompt) {
        	this.prompt = prompt;
        }

        public void run() {
			while (!stop) {
			    try {
			        this.sleep(1);
			    } catch (InterruptedException iex) {
			        iex.printStackTrace();
			    }
			    if (!stop)
			    	System.out.print("\r" + prompt + " \r" + prompt);
			    System.out.flush();
			}
		}

		// called by the controlling thread.
		public void stopMasking() {
		    this.stop = true;
		}
    }

    /**
     * Reads single bytes from System.in until LF or CRLF and returns the characters before them. A
     * CR followed by anything other than LF drops both characters.
     */
    String getPassword(String prompt) throws Exception {
    	String password = "";
    	MaskingThread maskingthread = new MaskingThread(prompt);
    	Thread thread = new Thread(maskingthread);
    	thread.start();
    	char ch;
		while (true) {
		    ch = (char) System.in.read();
		    maskingthread.stopMasking();
		    if (ch == 13) {
		    	ch = (char) System.in.read();
		    	if (ch == 10)
		    		break;
		    }
		    else if (ch == 10)
		    	break;
		    else
		    	password = password + ch;
		}
		return password;
    }

    /**
     * Arguments are the request file path, the host and the login; the password is read from the
     * console. The request type is picked by comparing the file path with "scan", "osinfo" or
     * "install" and defaults to scan, and responses are printed.
     */
    public static void main(String args[]) throws Exception {
		
			int requestType;
			String request = "";
			String line = null;
			BufferedReader in = new BufferedReader(new FileReader(args[0]));
			while ((line = in.readLine()) != null)
				request += line;

			in.close();
	
			WindowsDeviceCommunicator wdc1 = new WindowsDeviceCommunicator();

			Properties prop = new Properties();
			prop.put("admin_loginname", args[2]);
			prop.put("host", args[1]);
			prop.put("admin_password", wdc1.getPassword("Type Password:"));

			wdc1.init(prop);
			requestType = 2;
			if (args[0].equals(SCAN_REQUEST))
				requestType = 2;
			else if (args[0].equals(OSINFO_REQUEST))
				requestType = 1;
			else if (args[0].equals(INSTALL_REQUEST))
				requestType = 5;
			wdc1.sendRequest(requestType, request.getBytes(), new DataHandler() {
				public void processData(byte[] data) {
					System.out.println(new String(data));
				}
			}, 0);
	}

    /**
     * The filter is static, so it applies to every instance.
     */
    public static void setFilter(DeviceCommunicationFilter f) {
		filter = f;
    }

    /**
     * Looks only at the first OfficeMedia element. With none, the result is 0. A type containing
     * "AIP" gives 1, "Media-Client" gives 2 and "Media-Fullfile" gives 3 (case-insensitive). A
     * missing or other type gives 2.
     */
    private static int checkIfOfficePatchPush(Element r)
    {
        if(r==null) return 0;
    	int patchType = 0;
    	NodeList list = r.getElementsByTagName("OfficeMedia");
    	if(list != null && list.getLength() != 0) {
    	
	    NamedNodeMap attributes = list.item(0).getAttributes();
	    String type = null;
	    patchType=2;
	    if(attributes == null) return patchType;
	    Attr typeAttr = (Attr)attributes.getNamedItem("type");
	    if(typeAttr == null) return patchType;
	    type = typeAttr.getValue();
	
	    if(type != null)
		    if( type.indexOf("AIP") != -1) patchType = 1;
		    else if( type.equalsIgnoreCase("Media-Client") ) patchType = 2;
		    else if( type.equalsIgnoreCase("Media-Fullfile") ) patchType = 3;
    	}

	    Logger.getLogger(WindowsDeviceCommunicator.class.getName()).log(Level.FINE, "Returning :"+patchType);
		return patchType;
	}

}
