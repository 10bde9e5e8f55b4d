/*
 * Command-line entry point that dispatches on args[0] to Starter's port helpers. "checkPort"
 * checks whether a port is free. "writeWebPort" changes the web server port using a file list.
 * "writeServicePort" rewrites a named port property in a file.
 */
package com.adventnet.sd.pm.installutil;

import com.adventnet.mfw.Starter;

public class PortConfigUtil {

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("Port Configuration parameters not given properly");
			System.exit(1);
		}
		String type = args[0];
		if(type.equals("checkPort")) {
			int portNo = Integer.parseInt(args[1]);
		    Starter.isPortFree(portNo);
		    return;
		}
		
		try{
			if (type.equals("writeWebPort") && args.length > 2) {
				String filelistpath = args[1];
				int changePort = Integer.parseInt(args[2]);
				// These system properties are set before the call so that Starter picks them up
				// while checking and changing the port.
				System.setProperty("useAvailableTomcatPort", "true");
				System.setProperty("httpport.autochange", "true");
				Starter.checkAndChangeTomcatPort(filelistpath, -1,changePort);
				return;
			}
			
			if (type.equals("writeServicePort") && args.length > 3) {
				String fileUrl = args[1];
				String portPropName = args[2];
				int changePort = Integer.parseInt(args[3]);
				Starter.changePort(fileUrl, portPropName,changePort);
				return;
			}
			
		}catch(Exception ex){
			System.out.println("Error : "+ex.getMessage());
		}
		// Reached for an unknown type, too few arguments for the chosen type, or an exception from
		// parsing or from Starter. It prints the usage error and exits with status 1.
		System.out.println("Port Configuration parameters not given properly");
		System.exit(1);
	}
	
	
}
