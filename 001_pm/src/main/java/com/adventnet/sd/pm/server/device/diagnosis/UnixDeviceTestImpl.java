/*
 * Diagnoses a Unix or Linux host in two steps. First a reachability ping runs through
 * DiagnosisUtil, then a command-line login runs through RemoteCommandProcessor, which also
 * switches to the superuser and checks command exit status. run chains the two tests and reports
 * each start and finish to the registered TestEventHandler. The class also implements that handler
 * itself, printing events to the console, which main uses. The device Properties given to the
 * constructor are stored by reference and get prompt defaults written into them.
 */
package com.adventnet.sd.pm.server.device.diagnosis;

import com.adventnet.cli.MaxConnectionException;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.sd.pm.agent.unix.RemoteCommandProcessor;
import com.adventnet.sd.pm.agent.unix.util.CommandUtil;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnixDeviceTestImpl implements UnixDeviceTest ,TestEventHandler {

    private String machine= "localhost";
    private String suPassword = "";
    private String protocol = "";
    private String protocolPort = "";
    private String prompts = "";
    private Properties deviceProps = null;
    private TestEventHandler teh = null;
    private RemoteCommandProcessor rcp = null;
    private static Logger logger = Logger.getLogger(UnixDeviceTestImpl.class.getName());
    /**
     * Text appended to the comment when the login works but the OS is reported as unsupported.
     */
    public String customComment = "";
  
    public UnixDeviceTestImpl(final Properties prop)
    {
      // Each prompt key keeps any value already set and otherwise gets the default. The caller's
      // Properties gains these keys before it is passed to RemoteCommandProcessor.init.
      prop.setProperty("userPrompt",prop.getProperty("userPrompt","$"));
      prop.setProperty("loginPrompt",prop.getProperty("loginPrompt","login:"));
      prop.setProperty("passwordPrompt",prop.getProperty("passwordPrompt","Password:"));
      prop.setProperty("suPasswordPrompt",prop.getProperty("suPasswordPrompt","Password:"));
      prop.setProperty("suPrompt",prop.getProperty("suPrompt","#"));
      this.deviceProps = prop;
      this.machine = prop.getProperty("host");
      this.suPassword = prop.getProperty("admin_password");
      this.protocol = prop.getProperty("protocol");
      this.protocolPort = prop.getProperty("protocolPort");
      this.prompts = prop.getProperty("prompts");
    }
    
    public void setHandler(TestEventHandler teh)
    {
      this.teh=teh;  
    }
    /**
     * Always reports TEST_COMPLETED. Any exception from the ping turns into a failed result whose
     * comment carries the exception message.
     */
    public TestResult testPing()
    {
      TestResult tr = new TestResult(DeviceTest.TEST_PING,DeviceTest.TEST_GROUP_DISCOVERY,TestResult.TEST_COMPLETED);
      try
      { 
        int pingResult = DiagnosisUtil.ping(machine);
        tr.result = DiagnosisUtil.getPingResult(pingResult);
        tr.comment = DiagnosisUtil.getPingComment(machine,pingResult);
      }
      catch(Exception e)
      {
        tr.result = TestResult.TEST_RESULT_FAILED;
        tr.comment = "Ping test failed due to the following internal exception in the server :"+e.getMessage();
        e.printStackTrace();
      }    
      logger.log(Level.INFO,machine + ": "+tr.comment);
      return tr;
    }
    /**
     * Runs testConnection, and if it throws, turns the exception into a failed result. Its comment
     * names the protocol and port, followed by a hint chosen by exception type and message text.
     * The protocol parameter is used only in that text; the connection itself is made from the
     * device properties.
     */
    public TestResult testCLIConnection(String protocol)
    {
       TestResult tr = new TestResult(DeviceTest.TEST_CLI,DeviceTest.TEST_GROUP_DISCOVERY,TestResult.TEST_COMPLETED);
      try{        
        testConnection(tr);        
      }
      catch(Exception exe) {
            exe.printStackTrace();
            String remarks = "";
            if(exe instanceof LoginException) {
                String firstline = exe.getMessage();
                if(firstline.indexOf("Read timed out") >= 0 ) {
                    remarks = "Timed out while contacting the system. Normal Username/Password may be wrong. Or System prompt may be different than the given prompt " + deviceProps.getProperty("userPrompt") + ".  If the prompt,username and password are correct, try after some time.";
                }else {
                    remarks = "Login failure. Normal Username/Password is wrong. Give correct Normal Username/Password. ";
                }
            }else if(exe instanceof ConnectException) {
                // A connect failure matching none of these texts leaves the remarks empty, so only
                // the protocol and port line is shown.
                String firstline = exe.getMessage();
                if(firstline.indexOf("Connection timed out") >= 0) {
                    remarks = "Connection timed out. System may be down ";
                }else if(firstline.indexOf("Connection refused") >= 0) {
                    // Example: protocol "telnet", port "23" and a refused connection give "telnet
                    // test at port '23' failed. telnet may not be running at the port 23 in the
                    // device or OS type may not be Linux".
                    remarks = protocol + " may not be running at the port "+protocolPort +" in the device or OS type may not be Linux";
                }else if(firstline.indexOf("UnknownHost") >= 0) {
                    remarks = "System name may be wrong. ";
                }else if(firstline.indexOf("No route to host") >= 0) {
                    remarks = "Not reachable. System may be down. ";
                }else if (firstline.indexOf("Unable to connect") >= 0) {
                    remarks = "Not reachable. System name may be wrong. ";
                }
            }
            else if(exe instanceof MaxConnectionException) {
                remarks = "Max Connections for this device exceeded the limit. Try after some time. ";
            }
            else {
              // Other exceptions use their message, or their string form if there is none. Texts
              // naming the SSH library classes are replaced by a version-incompatibility hint.
              remarks = exe.getMessage() != null ? exe.getMessage() : exe.toString();
              if ( remarks.indexOf("sshtools-j2ssh") >= 0 || remarks.indexOf("SshToolsProviderImpl") >= 0)
                  remarks = "(Due to ssh version incompatibility). To proceed with the addition/scan/installation, refer the Troubleshooting Tips section of the help documentation ";  
            }
            tr.result = TestResult.TEST_RESULT_FAILED;
            tr.comment = protocol + " test at port '"+protocolPort+"' failed. " + remarks;
            return tr;
        }
        // Reached only when testConnection returned normally, and its result can still be failed
        // with its own comment.
        logger.log(Level.INFO,machine + ": "+tr.comment);
        return tr;
    }
    
    /**
     * Each check fills tr and returns false on the first failure. getOS may give null, a name with
     * an "UnknownOS:" prefix, or "incorrectLogin" for a failed normal login. Otherwise the exit
     * status must be 0 before switching to the superuser. After the switch, the processor must
     * report an admin login and the exit status must again be 0. Returns true with a success
     * comment only when every step passes; exceptions from the processor propagate to
     * testCLIConnection.
     */
    public boolean testConnection(TestResult tr) throws Exception{
		rcp=new RemoteCommandProcessor();
		rcp.init(deviceProps);
		CommandUtil cmdUtil=new CommandUtil("false");
		String osName = cmdUtil.getOS(rcp);
		if(osName == null) {
			tr.result = TestResult.TEST_RESULT_FAILED;
			tr.comment = "Login test for Normal user failed. OS name is null. ";
			return false;
		}
		if(osName.startsWith("UnknownOS:")) {
			tr.result = TestResult.TEST_RESULT_FAILED;
			// The OS name is the text after the first colon, so "UnknownOS:Foo" reports 'Foo'.
			tr.comment = "Login test for Normal User successful. But Operating System '"+ osName.substring(osName.indexOf(":")+1) + "' is not supported. ";
			tr.comment+=customComment;
 			return false;
		}
		if("incorrectLogin".equals(osName))
		{
		    System.out.println("Incorrect login ");
		    tr.result=TestResult.TEST_RESULT_FAILED;
		    tr.comment="Login test for Normal user failed. Username/password"+
		    			" may be wrong. Please give the correct Username/password and " +
		    			"try again. ";
		    return false;  
		}
		if(checkStatus(cmdUtil,osName)) { 
			String result = rcp.loginWithAdminCredential(suPassword);
			if(!(rcp.isLoggedInAsAdmin()) || (!checkStatus(cmdUtil,osName))){
				tr.result = TestResult.TEST_RESULT_FAILED;
				// The more specific advice is given only when the switch output contains
				// "incorrect password"; both branches blame the superuser password.
				if(result!=null && !result.equals("") && (result.indexOf("incorrect password")>=0)) 
					tr.comment = "Login test for Super user failed. Super user password is wrong. " +
							"Please give the correct password and try again.";
				else 
					tr.comment = "Login test for Super user failed. Super user password is wrong. ";
				return false;
			}
		}
		else {
			tr.result=TestResult.TEST_RESULT_FAILED;
			tr.comment="Login test for Normal user failed. ";
			return false;
			
		}
		tr.result=TestResult.TEST_RESULT_SUCCESSFUL;
		tr.comment="Login test for Normal user and Super user successful.";
		return true;
    }
    /**
     * Runs the OS's exit-status command through rcp, so testConnection must have created and
     * initialised rcp first. The output is trimmed and its first whitespace-separated token is
     * parsed. "0" or "0 done" gives true and "1" gives false, while empty or non-numeric output
     * throws, which testCLIConnection reports as a failure.
     */
    public boolean checkStatus(CommandUtil cmdUtil,String osName) throws Exception
		{ 
    	   	// 20 selects the EXIT_STATUS command mapping
    	   	String []cmd=cmdUtil.formCommand(osName,20);
    	   	// A missing command mapping is raised as an exception rather than treated as a failed
    	   	// status.
    	   	if(cmd==null) {
    	   	  System.out.println("Proper command mapping not found  for "+osName);
    	   	  throw new Exception("Command mapping for EXIT_STATUS not found for the OS: "+osName);
    	   	}
		   	String exitValue =  rcp.execute(cmdUtil.formCommand(osName,20)); 
		   	exitValue = exitValue.trim();
		   	StringTokenizer st = new StringTokenizer(exitValue);
		   	exitValue = st.nextToken();
		   	System.out.println("Exit value "+exitValue);
		   	int intExitValue=Integer.parseInt(exitValue);  
		   	if(intExitValue==0) 		   	
		   		return true;
		   	else return false;  	
		}  
        public void testingStarted()       
        {
          System.out.println("TEST STARTED... ");  
        }
        /**
         * Console handler used by main. It prints a started or completed line for ping and CLI
         * tests, then the comment, and always returns 1.
         */
        public int testEvent(TestResult tr)
        {
          if(tr.runningStatus==TestResult.TEST_STARTED)
          {
            if(tr.test==DeviceTest.TEST_PING)
              System.out.println("Ping test"+" for "+machine+" started.");
            else if(tr.test==DeviceTest.TEST_CLI){
            	System.out.println("CLI test for "+machine+" started.");
            }
          }  
          if(tr.runningStatus==TestResult.TEST_COMPLETED)
          {
            if(tr.test==DeviceTest.TEST_PING)
              System.out.println("Ping test for "+machine+" completed.");
            else if(tr.test==DeviceTest.TEST_CLI){
            	System.out.println("CLI test for "+machine+" completed.");
            }
          }  
          System.out.println();
          System.out.println("TEST COMMENT :"+tr.comment);
          System.out.println();
          return 1;
        }
        public void testingCompleted()
        {
          System.out.println("TEST COMPLETED. ");
        }
        /**
         * Runs ping, then the login test, adding each result to the returned Vector. With a
         * handler set, each test is preceded by a cleared TEST_STARTED event and followed by its
         * completed result. A failed test then stops the run after calling testingCompleted, so
         * the Vector holds one or two entries. With no handler, both tests always run.
         */
        public Vector run(int testGroup)
        {
          Vector results = new Vector();
          TestResult tr=new TestResult();
          if(teh!=null) {
            teh.testingStarted();
          }
          if(teh!=null)
          {
            tr.clear();
            tr.test=DeviceTest.TEST_PING;
            tr.testGroup=DeviceTest.TEST_GROUP_DISCOVERY;
            tr.runningStatus=TestResult.TEST_STARTED;
            teh.testEvent(tr);
          }
          tr=testPing();
          results.add(tr);
          if(teh!=null)
          {
            teh.testEvent(tr);
            if(tr.result==TestResult.TEST_RESULT_FAILED)
            {
              teh.testingCompleted();
              return results;
            }
          }
          
          if(teh!=null)
          {
            tr=new TestResult();
            tr.clear();
            tr.test=DeviceTest.TEST_CLI;
            tr.testGroup=DeviceTest.TEST_GROUP_DISCOVERY;
            tr.runningStatus=TestResult.TEST_STARTED;
            teh.testEvent(tr);
          }
          tr=testCLIConnection(protocol);                    
          results.add(tr);
          if(teh!=null)
          {
            teh.testEvent(tr);
            if(tr.result==TestResult.TEST_RESULT_FAILED)
            {
              teh.testingCompleted();
              return results;
            }
          }
          if(teh!=null) {
            teh.testingCompleted();
          }
          return results;
        }
        
        /**
         * Expects eight arguments in order: host, guest login name, guest password, admin
         * password, protocol, user prompt, protocol port and prompts. It registers itself as
         * handler, so progress goes to the console.
         */
        public static void main(String args[]) throws Exception
  	  { 
  		Properties p=new Properties();
  		p.setProperty("host",args[0]);
  		p.setProperty("guest_loginname",args[1]);
  		p.setProperty("guest_password",args[2]);
  		p.setProperty("admin_password",args[3]);
  		p.setProperty("protocol",args[4]);
  		p.setProperty("userPrompt",args[5]);
  		p.setProperty("protocolPort",args[6]);
  		p.setProperty("prompts",args[7]);
  		UnixDeviceTestImpl udt=new UnixDeviceTestImpl(p);
  		udt.setHandler(udt);
  		udt.run(DeviceTest.TEST_GROUP_DISCOVERY);
  		System.exit(0);
  	  }
        
}
