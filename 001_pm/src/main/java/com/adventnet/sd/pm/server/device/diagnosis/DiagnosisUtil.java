/*
 * Helpers for device diagnosis. A reachability check returns one of the PING_ status codes, and
 * those codes are turned into user-facing comments and TestResult outcome codes. Display names are
 * looked up for the test group, test and result codes used by DeviceTest and TestResult, and these
 * lookups return null for codes they don't know. main runs the reachability check from the command
 * line.
 */
package com.adventnet.sd.pm.server.device.diagnosis;

import java.io.InputStream;
import java.net.InetAddress;

public class DiagnosisUtil {

    private static final int PING_SUCCESSFUL = 0;
    private static final int PING_UNKNOWN_HOST = 1;
    private static final int PING_NORESPONSE = 2;
    private static final int PING_TIMEOUT = 3;
    private static final int PING_UNKNOWN_ERROR = 4;

    /**
     * Uses InetAddress.isReachable with a 10000 ms timeout. Reachable gives PING_SUCCESSFUL and
     * unreachable gives PING_TIMEOUT. Any exception, such as a name that can't be resolved, gives
     * PING_UNKNOWN_HOST, so only codes 0, 1 and 3 come back from here.
     */
    public static int ping(String machine) throws Exception {
       boolean result=false;
       try{
        result=InetAddress.getByName(machine).isReachable(10000);
            return result?PING_SUCCESSFUL:PING_TIMEOUT;
       }
       catch(Exception e){
    	   return PING_UNKNOWN_HOST;
       }
    }

    /**
     * Runs the system ping for one packet and waits for it to finish. An exit value above 1 counts
     * as an unknown host. Otherwise the output is checked for a reply line, and if no output is
     * ready the result is PING_NORESPONSE.
     */
    private static int pingFromLinuxMachine(String machine) throws Exception {
        Runtime rt = Runtime.getRuntime();
        String pingCmd = "ping -c 1 " + machine;
        Process p = null;
        byte[] b;
        int a = 0;

        try {
             p = rt.exec(pingCmd);
            p.waitFor();
            if (p.exitValue() > 1) {
                return PING_UNKNOWN_HOST;
            }
            InputStream i = p.getInputStream();
            b = new byte[65535];
            // Only bytes already available after the process ends are read, in a single read call,
            // into a buffer of up to 65535 bytes.
            if (i.available() > 0) {
                i.read(b);
                String r = (new String(b)).trim();
                if(r.indexOf("64 bytes from") == -1) {
                    return PING_TIMEOUT;
                }else {
                    return PING_SUCCESSFUL;
                }
            }
        } catch(Exception e) {
            throw e;
        }
        b = null;
        return PING_NORESPONSE;
    }

    /**
     * Same steps as the Linux variant, using the one-packet option for Windows. Here any non-zero
     * exit value counts as an unknown host, and success needs both "Reply from" and "bytes=" in
     * the output.
     */
    private static int pingFromWindowsMachine(String machine) throws Exception {
        Runtime rt = Runtime.getRuntime();
        String pingCmd = "ping -n 1 " + machine;
        Process p = null;
        byte[] b;
        int a = 0;

        try {
             p = rt.exec(pingCmd);
            p.waitFor();
            if (p.exitValue() > 0) {
                return PING_UNKNOWN_HOST;
            }
            InputStream i = p.getInputStream();
            b = new byte[65535];
            if (i.available() > 0) {
                i.read(b);
                String r = (new String(b)).trim();
                if(r.indexOf("Reply from") == -1 || r.indexOf("bytes=") == -1) {
                    return PING_TIMEOUT;
                }else {
                    return PING_SUCCESSFUL;
                }
            }
        } catch(Exception e) {
            throw e;
        }
        b = null;
        return PING_NORESPONSE;
    }

    /**
     * Builds the message shown with a ping test. The unknown-host text includes the machine name,
     * and the default text includes the unexpected code.
     */
    public static String getPingComment(String machine, int pingResult) {
        String pingComment = "";

        switch(pingResult) {
            case PING_SUCCESSFUL:
                pingComment = "Ping to the system successful.";
                break;
            case PING_UNKNOWN_HOST:
                pingComment = "Unknown host. The system '"+ machine +"' may not exist in the network. ";
                break;
            case PING_NORESPONSE:
                pingComment = "There was no response for the ping request from the system. The system may either be down or not in network.";
                break;
            case PING_TIMEOUT:
                pingComment = "Ping to the system failed (Request time-out). The system may either be down or not in network.";
                break;
            case PING_UNKNOWN_ERROR:
                pingComment = "Unknown error occured while processing the ping request for the system. ";
                break;
            default:
                pingComment = "Unknown status '" + pingResult + "' returned while pinging the system. ";
                break;
        }
        return pingComment;
    }
    
    /**
     * Maps ping codes to test outcomes: only PING_SUCCESSFUL succeeds, and every other known or
     * unknown code fails.
     */
    public static int getPingResult(int pingResult) {
    	
    	switch(pingResult) {
    	
    		case PING_SUCCESSFUL:
    			return TestResult.TEST_RESULT_SUCCESSFUL;
    		case PING_UNKNOWN_HOST:
    		case PING_NORESPONSE:
    		case PING_TIMEOUT:
    		case PING_UNKNOWN_ERROR:
    			return TestResult.TEST_RESULT_FAILED;
    		default:
    			return TestResult.TEST_RESULT_FAILED;
    	}
    }
    
    public static String getTestGroupStringValue(int type) {
    	switch(type) {
    	  case DeviceTest.TEST_GROUP_GENERAL:
    	    return "General";
    	  case DeviceTest.TEST_GROUP_DISCOVERY:
    	    return "Discovery";
    	  case DeviceTest.TEST_GROUP_SCAN:
    	    return "Scan";
    	  case DeviceTest.TEST_GROUP_DEPLOYMENT:
    	    return "Deployment";
    	}
    	return null;
    }
    
    public static String getTestStringValue(int type) {
    	switch(type) {
    		case DeviceTest.TEST_GENERAL:
    			return "General";
    		case DeviceTest.TEST_PING:
    			return "Ping";
    		case DeviceTest.TEST_SHARES:
    			return "Shares";
    		case DeviceTest.TEST_REGISTRY:
    		    return "Registry";
    		case DeviceTest.TEST_SERVICE:
    		    return "Service";
    		case DeviceTest.TEST_CLI:
    			return "Login Test";
    	}
    	return null;
    }
    /**
     * TEST_RESULT_UNKNOWN and any other code give null.
     */
    public static String getTestResultStringValue(int type)
    {
    	switch(type) {
    		case TestResult.TEST_RESULT_FAILED:
    			return "Failed";
    		case TestResult.TEST_RESULT_SUCCESSFUL:
    		    return "Success";
     	}
    	return null;
	}

    public static void main(String args[]) throws Exception {
        String usage = "java DiagnosisUtil <machinename>";
        // Exactly one argument, the machine name, is required; otherwise usage is printed and the
        // JVM exits with status 1.
        if (args.length != 1) {
            System.out.println(usage);
            System.exit(1);
        }
        int result = ping(args[0]);

        if ( result == PING_SUCCESSFUL ) {
            System.out.println("Ping successful");
        }else if( result == PING_UNKNOWN_HOST) {
            System.out.println("Unknown host");
        }else if( result == PING_NORESPONSE ) {
            System.out.println("No response");
        }else if ( result == PING_TIMEOUT ) {
            System.out.println("Request time out");
        }else if ( result == PING_UNKNOWN_ERROR ) {
            System.out.println("Unknow error");
        }
    }
}
