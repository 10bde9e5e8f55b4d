/*
 * Saves proxy settings to a properties file and tests whether a URL can be reached through a
 * proxy. checkConnection packs its arguments into Properties and hands them to
 * setProxyAuthForConnection. That method sets JVM-wide proxy system properties and, when
 * credentials are given, a Basic Proxy-Authorization header on the connection. checkConnection
 * then opens the input stream. main dispatches on "write" or "check" and needs at least six
 * arguments: the type plus five values.
 */
package com.adventnet.sd.pm.installutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import java.util.Base64;

public class ProxyConfigUtil {

	/**
	 * Writes the proxy settings to the given properties file.
	 */
	public static void writeProxyConfiguration( String filePath, String proxyHost , String proxyPort , String userName , String password ){
		FileOutputStream fos = null;
		try{
			Properties prop = new Properties();
			// Properties rejects null values, so any null argument throws. The exception is caught
			// below, and only its message is printed.
			prop.put("PROXYHOST",proxyHost);
			prop.put("PROXYPORT",proxyPort);
			prop.put("USERNAME",userName);
			prop.put("PASSWORD",password);		
			File f = new File(filePath);
			if (!f.exists()) {		    	
		    	 f.createNewFile();		    	 
		    }		
			fos = new FileOutputStream(f);
			// The second argument is just a header comment. Storing to a byte stream writes ISO
			// 8859-1 whatever that argument says.
			prop.store(fos, "ISO 8859-1");
		}catch(Exception ex){
			System.out.println("Writing proxy configuration failed : "+ex.getMessage());
		}finally{
			try{
				fos.close();
			}catch(Exception ex){
			}
		}	
	}

	/**
	 * @return True if connection is successful, False otherwise
	 */
	public static boolean checkConnection( String proxyHost , String proxyPort , String userName , String password, String urlStr){
		URL url;
		URLConnection conn;
		InputStream in = null;
        try {
			url = new URL(urlStr);
			conn = url.openConnection();

			//Set up proxy Auth info for connection.
			Properties proxyProp = new Properties();
			proxyProp.put("PROXYHOST",proxyHost);
			proxyProp.put("PROXYPORT",proxyPort);
			proxyProp.put("USERNAME",userName);
			proxyProp.put("PASSWORD",password);
			conn = setProxyAuthForConnection( conn, proxyProp );
			conn.setUseCaches(false);
			// Opening the input stream establishes the connection
			in = conn.getInputStream();
			// The URL is only opened, not read. For an HTTP URL, an error status makes
			// getInputStream throw, and the method returns false.
			return true;
		}catch(Exception ex){
			System.out.println("Checking connection to "+urlStr+" failed. "+ex.getMessage());
			return false;
		}finally{
			try{
				in.close();
			}catch(Exception ex){								
			}
		}
	}

	/**
	 * Sets the proxy system properties and, if credentials are given, the proxy authorization header.
	 */
	private static URLConnection setProxyAuthForConnection(URLConnection connection, Properties proxyProp) {
		try {
			String proxyHost = proxyProp.getProperty("PROXYHOST");
			String proxyPort = proxyProp.getProperty("PROXYPORT");
			String userName = proxyProp.getProperty("USERNAME");
			String password = proxyProp.getProperty("PASSWORD");
			// These are system properties, so they stay set for every later connection in the same
			// JVM.
			java.util.Properties prop = System.getProperties();
			prop.put("ftp.proxySet", "true");
		    prop.put("ftp.proxyHost", proxyHost);
		    prop.put("ftp.proxyPort", proxyPort);
			prop.put("proxySet", "true");
			prop.put("proxyHost", proxyHost);
			prop.put("proxyPort", proxyPort);
			// The header is added only when both the user name and the password are non-empty. A
			// null user name throws, and the empty catch swallows it, so the connection comes back
			// without the header.
			if (!userName.equals("")&& !password.equals("")) {
				Base64.Encoder enc = Base64.getEncoder();
				String login = userName + ":" + password;
				// For example, the login "u:p" encodes to "dTpw", so the header becomes "Basic
				// dTpw". getBytes uses the platform's default charset.
				String encoded = enc.encodeToString(login.getBytes());
				connection.setRequestProperty("Proxy-Authorization", "Basic "+ encoded);
			} 
		} catch (Exception e) {
		}
		return connection;
	}

	/**
	 * write  -- filePath, proxyHost, proxyPort, userName, password
	 * check  -- proxyHost, proxyPort, userName, password, urlStr
	 */
	public static void main(String[] args) {
		// With six or more arguments but a type that is neither "write" nor "check", nothing runs
		// and the program ends normally.
		if (args.length < 6) {
			System.out.println("Proxy Configuration parameters not given properly");
			System.exit(1);
		}
		String type = args[0];		
		if(type.equalsIgnoreCase("write")){
			writeProxyConfiguration( args[1], args[2], args[3] , args[4] , args[5] );
		}else if(type.equalsIgnoreCase("check")) {
			boolean check = checkConnection(args[1], args[2], args[3] , args[4],args[5]);
			if (check){
				 System.exit(0);
			}else{
				System.out.println("Proxy connection check failed.");
				System.exit(1);
			}
		}
	}
	
}
