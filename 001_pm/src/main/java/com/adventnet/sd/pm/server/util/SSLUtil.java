/*
 * Opens HTTPS connections to remote URLs and routes them through a configured proxy.
 * getHttpsConnection sets up the HTTPClient library once per JVM, guarded by the static
 * isProviderSet flag: host properties, a security provider, and authorization handlers. It then
 * returns an HTTPConnection with the proxy from DownloadHelper applied. getHttpsConnection_old
 * instead opens a standard URLConnection whose socket factory and Proxy-Authorization header come
 * from the ProxyConfiguration row read by setSSLProxyProp. initSSLFactory replaces the JVM-wide
 * default HttpsURLConnection socket factory, and main with its test methods opens a connection and
 * prints what it reads.
 */
package com.adventnet.sd.pm.server.util;

import HTTPClient.AuthorizationHandler;
import HTTPClient.AuthorizationInfo;
import HTTPClient.CookieModule;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.NTLMAuthorizationHandler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLUtil 
{
	/**
	 * Becomes true after the first getHttpsConnection call even if the provider setup threw,
	 * because that failure is only printed, so the one-time setup is never retried.
	 */
	private static boolean isProviderSet = false;
	private static Logger logger = Logger.getLogger(SSLUtil.class.getName());
	/**
	 * The returned HTTPConnection is not yet connected. A proxy is applied only when
	 * DownloadHelper returns properties with a proxyHost.
	 */
	public static HTTPConnection getHttpsConnection(String connectionURL) throws Exception 
	{
		if(!SSLUtil.isProviderSet)
		{
			String securityProviderClassName = "cryptix.jce.provider.CryptixCrypto";
			try
	        {
	        	// Makes java.net.URL look for protocol handlers in the HTTPClient package, so
	        	// https URLs built later resolve to that library's handler.
	        	System.setProperty( "java.protocol.handler.pkgs","HTTPClient");
	            String os =System.getProperty("os.name");
	        
	            InetAddress localHost=InetAddress.getLocalHost();
	            System.setProperty("HTTPClient.host",localHost.getHostName());
	            if(os.indexOf("Windows")!= -1) 
	            {
	                // Keeps everything after the first dot of the canonical name, so
	                // "pc1.corp.local" gives "corp.local". A name with no dot is kept whole.
	                String domain=localHost.getCanonicalHostName();
	                int ind=domain.indexOf('.');
	                if(ind!=-1){
	                    domain=domain.substring(ind+1);
	                }
	                System.setProperty("HTTPClient.hostDomain",domain);
	            }
	            else
	            {
	                System.setProperty("HTTPClient.hostDomain","");
	            }
	            if(securityProviderClassName != null) 
	            {
	            	Class securityProvider = Class.forName(securityProviderClassName);
	            	Security.addProvider((Provider)securityProvider.newInstance());
	            	// Creates a second instance only to read its name, then looks the provider up
	            	// by that name and prints it to show it was registered.
	            	System.out.println("Provider :: "+Security.getProvider(((Provider)securityProvider.newInstance()).getName()));
	            }
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }
			SSLUtil.isProviderSet =true;
			// Installs one NTLM handler as HTTPClient's authorization handler. Both it and the
			// default handler get a new PMAuthorizationPrompter to ask for credentials when a
			// server or proxy challenges.
			AuthorizationHandler ntlm = new NTLMAuthorizationHandler();
        	NTLMAuthorizationHandler.setAuthorizationPrompter(new PMAuthorizationPrompter());
        	AuthorizationInfo.setAuthHandler(ntlm);
        	DefaultAuthHandler.setAuthorizationPrompter(new PMAuthorizationPrompter());
		}
		// Runs on every call, not only the first, so each connection is built under this cookie
		// policy handler.
		CookieModule.setCookiePolicyHandler(new PQCookiePolicyHandler());
		// Set again on every call because getHttpsConnection_old and the test methods switch this
		// property to the sun handler package.
		System.getProperties().put("java.protocol.handler.pkgs","HTTPClient");
		URL url=new URL(connectionURL);  
		HTTPConnection connection = new HTTPConnection(url);
		// A null result means no proxy, and the connection goes direct.
		Properties proxyConf =  DownloadHelper.getProxyConfiguration(connectionURL);
		System.out.println("Property : "+proxyConf);
		if(proxyConf != null) 
		{
			String proxyHost = (String) proxyConf.get("proxyHost");
			String proxyPort = (String) proxyConf.get("proxyPort");
			System.out.println("Connection "+connection+","+proxyHost +","+proxyPort);
			if(proxyHost != null) 
			{	 
				// proxyPort must be a numeric string whenever proxyHost is set. Otherwise new
				// Integer throws NumberFormatException, which reaches the caller.
				connection.setCurrentProxy(proxyHost, new Integer(proxyPort));
			}
		}
		return connection;
	}
  
  
	/**
	 * Builds the connection with the JDK's URL handling, choosing a PMSSLSocketFactory constructor
	 * by which proxy properties setSSLProxyProp returned.
	 */
	public static URLConnection getHttpsConnection_old(String connectionURL) throws Exception {
		Properties proxyProp = SSLUtil.setSSLProxyProp();
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		URL myURL = new URL(connectionURL);
		   URLConnection myConnection = myURL.openConnection();
		   if (myConnection instanceof HttpsURLConnection) {
		      HttpsURLConnection httpsConn = (HttpsURLConnection) myConnection;
		      httpsConn.setHostnameVerifier(new HostnameVerifier() {
		             public boolean verify(String rserver, javax.net.ssl.SSLSession server) {
		                System.out.println("rserver : " + rserver);
		                System.out.println("server : " + server);
		                  return true;
		             }
		          }
		      );
		    // No host means a direct factory. A host without a user means a proxy factory without
		    // credentials. A host with a user means a factory with credentials plus a Basic
		    // header.
		    if(proxyProp.getProperty("proxyHost") == null){
		       ((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory());
		    }
		   
		    else if(proxyProp.getProperty("proxyUsername") == null){
		        ((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory(proxyProp.getProperty("proxyHost"),proxyProp.getProperty("proxyPort")));
		    }
			else{
			   ((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory(proxyProp.getProperty("proxyHost"),proxyProp.getProperty("proxyPort"),proxyProp.getProperty("proxyUsername"),proxyProp.getProperty("proxyPassword")));
			   String proxyUsername = proxyProp.getProperty("proxyUsername");
  			   String proxyPassword = proxyProp.getProperty("proxyPassword");
  			   // setSSLProxyProp stores the user only together with a non-empty password, so this
  			   // holds whenever this branch is reached.
  			   if ( (proxyUsername != null) && (proxyPassword != null) )
			   {
			        //setting the authorization property
			        java.util.Base64.Encoder enc = java.util.Base64.getEncoder();
			        // Basic credentials are base64 of "user:password". For user "u" and password
			        // "p", "u:p" encodes to "dTpw", giving "Basic dTpw".
			        String encodedPassword = enc.encodeToString( (proxyUsername + ":" + proxyPassword).getBytes());
  			        myConnection.setRequestProperty("Proxy-Authorization", "Basic " + encodedPassword );
			   } 
			}    
		  } 
		   // Both flags have to be set before the connection is opened, since URLConnection throws
		   // IllegalStateException once connected.
		   myConnection.setDoInput(true);
		   myConnection.setDoOutput(true);
		   return myConnection;
	}
	
	/**
	 * Reads only the first ProxyConfiguration row. An empty table returns empty Properties and
	 * leaves the system properties untouched. A DataAccessException is logged and the empty
	 * Properties are returned, while other exceptions go to the caller.
	 */
	private static Properties setSSLProxyProp()
	{
		Properties prop = new Properties();
		String proxyPassword = null;
		String proxyUsername = null;
		String proxyHost = null;
		String proxyPort = null;
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("ProxyConfiguration"));
			Column col2 = new Column("ProxyConfiguration","*");
			sq.addSelectColumn(col2);
			DataObject dobj = DataAccess.get(sq);
				if(!dobj.isEmpty())
				{	
					Row row = dobj.getFirstRow("ProxyConfiguration");
					proxyHost = (String) row.get("HTTPPROXYHOST");				
					proxyPort = ((row.get("HTTPPROXYPORT")).toString());
					proxyUsername = (String)(row.get("HTTPPROXYUSER"));
					proxyPassword = (String) row.get("HTTPPROXYPASSWORD");
					
					// The stored password goes through PMUtil.getDecodedString before it is used
					// or returned.
					proxyPassword = PMUtil.getDecodedString(proxyPassword);
					// These standard proxy properties are JVM-wide, so they also affect later
					// HttpURLConnections elsewhere in the process, not just this one.
					System.setProperty("https.proxyHost",proxyHost);
					System.setProperty("https.proxyPort",proxyPort);
					System.setProperty("proxyHost",proxyHost);
					System.setProperty("proxyPort",proxyPort);
					System.setProperty("proxySet","true");
					System.setProperty("http.proxyHost",proxyHost);
					System.setProperty("http.proxyPort",proxyPort);
					System.setProperty("http.proxySet","true");
				

							
		 			// Host and port enter the result only as a pair of non-empty strings. The
		 			// caller tests proxyHost alone to decide whether a proxy is used.
		 			if(proxyHost != null && !proxyHost.equals("") && proxyPort != null && !proxyPort.equals("")){
					
						prop.put("proxyHost",proxyHost);
						prop.put("proxyPort",proxyPort);
				
					}
		 			
		 			// Credentials are likewise added only as a non-empty pair, which is why the
		 			// caller can test proxyUsername alone.
		 			if(proxyUsername != null && !proxyUsername.equals("") && proxyPassword != null && !proxyPassword.equals("")){
						prop.put("proxyUsername",proxyUsername);
						prop.put("proxyPassword",proxyPassword);
			
					}
				}
		} catch (DataAccessException dae) {
			logger.log(Level.INFO,"Error : ",dae);
		}	
		return prop;					
	}
	
	/**
	 * Entry point for manual runs. It calls only testWebConnection.
	 */
	public static void main(String[] args) throws Exception {
		testWebConnection();
	}
	
	/**
	 * Opens a connection with a direct PMSSLSocketFactory and reads the response byte by byte to
	 * the end, discarding it. It prints available() before and after the read.
	 */
	private static void testDownloadPatch() throws Exception {
		String connectionURL = "https://patchstore.example:8443/store/894-Windows2000-KB828741-x86-ENU.EXE";
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		URL myURL = new URL(connectionURL);
		URLConnection myConnection = myURL.openConnection();
		if (myConnection instanceof HttpsURLConnection) {
		   HttpsURLConnection httpsConn = (HttpsURLConnection) myConnection;
		   httpsConn.setHostnameVerifier(new HostnameVerifier() {
		          public boolean verify(String rserver, javax.net.ssl.SSLSession sses) {
		             System.out.println("rserver : " + rserver);
		             System.out.println("sses : " + sses);
		             return true;
		          }
		       }
		   );
		   
		 ((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory());
		}	    
		 
		myConnection.setDoInput(true);
		myConnection.setDoOutput(true);
		try{
			BufferedInputStream in1 = new BufferedInputStream(myConnection.getInputStream());
			int read = 0;
			System.out.println("2 : "+in1.available());
			while((read = in1.read()) != -1){
			}
			System.out.println("2 : "+in1.available());
			in1.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Sets every proxy system property to an empty string and passes those values and the empty
	 * credentials into the PMSSLSocketFactory.
	 */
	private static void testWebConnection() throws Exception {
		BufferedReader in1;
		String proxyPassword = "";
		String proxyUsername =  "";
		String proxyHost = "";
		String proxyPort = "";
		String connectionURL = "https://192.168.100.247/crs/updates.do?version=0.0.0.0&ostype=Windows";
		 
		System.setProperty("https.proxyHost",proxyHost);
		System.setProperty("https.proxyPort",proxyPort);
		System.setProperty("proxyHost",proxyHost);
		System.setProperty("proxyPort",proxyPort);
		System.setProperty("proxySet","true");
		System.setProperty("http.proxyHost",proxyHost);
		System.setProperty("http.proxyPort",proxyPort);
		System.setProperty("http.proxySet","true");
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		URL myURL = new URL(connectionURL);
		URLConnection myConnection = myURL.openConnection();
		if (myConnection instanceof HttpsURLConnection) {
			HttpsURLConnection httpsConn = (HttpsURLConnection) myConnection;
		   	httpsConn.setHostnameVerifier(new HostnameVerifier() {
		   			public boolean verify(String rserver, javax.net.ssl.SSLSession sses) {
		             System.out.println("rserver : " + rserver);
		             System.out.println("sses : " + sses);
		             return true;
		          }
		   		}
		   		);
		   	System.out.println("Here 11");
		  	((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory(System.getProperty("proxyHost"),System.getProperty("proxyPort"),proxyUsername,proxyPassword));
		}	
		// Both values are non-null literals, so the header is always sent. The empty pair ":"
		// encodes to "Og==".
		if ( (proxyUsername != null) && (proxyPassword != null) )
		   {
		        //setting the authorization property
		        java.util.Base64.Encoder enc = java.util.Base64.getEncoder();
		        String encodedPassword = enc.encodeToString( (proxyUsername + ":" + proxyPassword).getBytes());
		        myConnection.setRequestProperty("Proxy-Authorization", "Basic " + encodedPassword );
		   } 
		myConnection.setDoInput(true);
		myConnection.setDoOutput(true);
		try
		{
			System.err.println("opening Input stream1");
			in1 = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
			System.err.println("Input stream is Open1");
			String inputLine;
			while ((inputLine = in1.readLine()) != null)
				System.err.println(inputLine);
			in1.close();
			System.err.println("Input stream is Closed1");
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		// Looks for a status code after "http" in the exception message. For a message containing
		// "HTTP/1.0 407 Proxy", the text from "http" is "http/1.0 407 proxy". Dropping 8
		// characters and trimming leaves "407 proxy", which matches the check below.
		String tmp = e.getMessage().toLowerCase().trim();
		System.err.println("tmp *"+tmp+"*");
		if(tmp.indexOf("http")>-1)
		{
			tmp = tmp.substring(tmp.indexOf("http")).trim();
			System.err.println("tmp *"+tmp+"*");
			tmp = tmp.substring(8).trim();
			System.err.println("tmp *"+tmp+"*");
			if(tmp.startsWith("407"))
			{
			// The retry opens a fresh connection with the same factory arguments, but sets no
			// hostname verifier or Proxy-Authorization header, and prints the body to stdout
			// instead of stderr.
			myURL = new URL(connectionURL);
			myConnection = myURL.openConnection();
			if (myConnection instanceof HttpsURLConnection) {
				   ((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory(System.getProperty("proxyHost"),System.getProperty("proxyPort"),proxyUsername,proxyPassword));
			}		
			myConnection.setDoInput(true);
			myConnection.setDoOutput(true);
			try{
				System.err.println("opening Input stream 2");
				in1 = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
				System.err.println("Input stream is Open 2");
					String inputLine;
					while ((inputLine = in1.readLine()) != null)
                            System.out.println(inputLine);
                        in1.close();
						System.err.println("Input stream is closed 2");
				}
				catch(Exception ex){
					System.err.println(ex.getMessage());
					ex.printStackTrace(System.err);
				}
			}
		}
		}
	}
	/**
	 * Builds an SSLContext whose only trust manager has empty check methods and no accepted
	 * issuers. Its socket factory becomes the default for every HttpsURLConnection created
	 * afterwards in the JVM, unless a connection sets its own, as the methods above do. Setup
	 * errors are only printed.
	 */
	public static void initSSLFactory() {
		// Create a trust manager that does not validate certificate chains   	

		TrustManager[] trustAllCerts = new TrustManager[] {
				new X509TrustManager() {
					public java.security.cert.X509Certificate[] getAcceptedIssuers() {return null;}  
					public boolean isClientTrusted(X509Certificate[] certs) {return true;} 
					public boolean isServerTrusted(X509Certificate[] certs) {return true;} 
					public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {}
					public void checkServerTrusted(java.security.cert.X509Certificate[] certs,String authtype) {}
					}
				};

		// Init the SSL context     
		try  { 
			// Passing null key managers to init leaves key selection to the installed providers'
			// defaults.
			SSLContext sc = SSLContext.getInstance("SSL");      
			sc.init(null, trustAllCerts, new java.security.SecureRandom()); 
			// Set the default HTTPConnection SSLSocketFactory 	
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory()); 
			} catch (Exception e) { 
				e.printStackTrace();  
				}
			}  
}
