/*
 * Fetches a file by URL into a store directory, names it after a file id and the URL's last path
 * segment, and returns properties with the stored path and a web path. On first use it sets JVM
 * properties, registers a security provider and installs NTLM and default authorization prompters
 * for HTTPClient. FTP URLs go through a URLConnection with a Basic proxy header; all others use an
 * HTTPClient connection routed through the proxy read from the ProxyConfiguration table.
 * checkFileAvailable builds the same file name and directory to test whether a download already
 * exists.
 */
package com.adventnet.sd.pm.server.util;

import HTTPClient.AuthorizationHandler;
import HTTPClient.AuthorizationInfo;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NTLMAuthorizationHandler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class helps in downloading the files from vendor website to the local server
 */

public class DownloadHelper {
	private  static Logger logger = Logger.getLogger(DownloadHelper.class.getName());

	public static final String STATUS_AVAILABLE = "AVAILABLE";
	public static final String STATUS_NOT_AVAILABLE = "NOT_AVAILABLE";
	public static final String STATUS_DLOAD_SCHEDULED = "DLOAD_SCHEDULED";
	public static final String STATUS_DLOAD_FAILED = "DLOAD_FAILED";
	public static final String STATUS_DLOAD_RUNNING = "DLOAD_RUNNING";

	/**
	 * Set to true after the setup block even when provider loading throws, so setup is not retried
	 * in this JVM.
	 */
	private static boolean isProviderSet = false;

	/**
	 * Writes the file to the disk from the given URL
	 */
	public static Properties downloadFile(String fileId,String languageId,String storeDir,String webUrl,String path) throws Exception{

		// Adding the security provider and HTTPClient authorization handlers on first use
		if(!isProviderSet) {
			String securityProviderClassName = "cryptix.jce.provider.CryptixCrypto";

			try {
				// With this package prefix, URL looks up protocol handlers as
				// HTTPClient.<protocol>.Handler.
				System.setProperty(
						"java.protocol.handler.pkgs", "HTTPClient");

				// Local host and domain used for NTLM credentials
				String os = System.getProperty("os.name");
				InetAddress localHost = InetAddress
						.getLocalHost();

				System.setProperty("HTTPClient.host", localHost.getHostName());
				// On Windows the NTLM domain is the canonical host name minus its first label, so
				// a name a.b.c yields b.c; a name with no dot is used whole.
				if (os.indexOf("Windows") != -1) {
					String domain = localHost.getCanonicalHostName();
					int ind = domain.indexOf('.');
					if (ind != -1) {
						domain = domain.substring(ind + 1);
					}
					System.setProperty("HTTPClient.hostDomain", domain);
				}

				if (securityProviderClassName != null){
					Class securityProvider = Class.forName(securityProviderClassName);
					Security.addProvider((Provider)securityProvider.newInstance());
					System.out.println("Provider :: "+Security.getProvider(((Provider)securityProvider.newInstance()).getName()));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			isProviderSet = true;
			// Both prompters are PMAuthorizationPrompter, which answers only proxy challenges.
			AuthorizationHandler ntlm = new NTLMAuthorizationHandler();

			NTLMAuthorizationHandler.setAuthorizationPrompter(new PMAuthorizationPrompter());
			AuthorizationInfo.setAuthHandler(ntlm);
			DefaultAuthHandler.setAuthorizationPrompter(new PMAuthorizationPrompter());
		}

		boolean isDownloaded = false;

		// Every exception in the download is rethrown, so a normal return always carries
		// isDownloaded "true" together with webPathUrl and storeFilePath.
		Properties prop = new Properties();
		prop.put("isDownloaded", String.valueOf(isDownloaded));
		InputStream in= null;
		FileOutputStream out = null;

		// Takes the text after the last '/', so ".../dir/x.exe" gives "x.exe"; a path with no '/'
		// is used whole.
		String fileName = path.substring(path.lastIndexOf('/')+1);

		try {

			URL url = new URL(path);

			URLConnection connection = null;
			// Only a case-insensitive "ftp" prefix takes the URLConnection path; http, https and
			// everything else go through HTTPClient.
			if(path.toLowerCase().startsWith("ftp")){
				connection = url.openConnection();
				connection = setProxyAuthForConnection(connection, path);

				connection.setDoInput(true);
				logger.log(Level.INFO, "Trying Reading and Writing to the file ..." + url);

				in = connection.getInputStream();
			} else {

				HTTPConnection connection1=new HTTPConnection(url);

				// This call also writes the proxy settings into the JVM system properties.
				Properties proxyConf = getProxyConfiguration(path);
				System.out.println("proxy Property : "+withoutProxyPassword(proxyConf));

				if(proxyConf!=null){
					String proxyHost = (String)proxyConf.get("proxyHost");
					String proxyPort = (String)proxyConf.get("proxyPort");

					System.out.println("Connection "+connection1+","+proxyHost+","+proxyPort);
					if(proxyHost!=null){
						connection1.setCurrentProxy(proxyHost ,new Integer(proxyPort));
					}
				}

				// getFile keeps the path and any query string, and the host comes from the
				// connection.
				HTTPResponse rsp=connection1.Get(url.getFile());

				in = rsp.getInputStream();
			}

			try{
				if(in!=null){
					logger.log(Level.INFO, "Reading the stream of the url ..." + url);

					// Wait up to a minute for the stream to have data
					int loopCounter = 0;
					// Waits at most six 10-second sleeps, one minute in all, for the stream to
					// report data; an interrupt becomes a plain Exception.
					while(in.available() < 1 && loopCounter < 6){
						loopCounter++;
						Thread.sleep(10000);
					}
				}
			}catch(InterruptedException iex){
				System.out.println("The Patch Download thread in sleep exception : "+iex.getMessage());
				throw new Exception(iex.getMessage());
			}

			if(in == null || in.available() <= 0){

				if(in == null){
					logger.log(Level.INFO, "The in stream is null for the url "+url);
					throw new Exception("The in stream is null for the url "+url);
				}

				logger.log(Level.INFO, "The in stream is empty for the url "+url);
				throw new Exception("The in stream is empty for the url "+url);
			}

			// Same naming rule as checkFileAvailable: file id "42" and "x.exe" give "42-x.exe".
			fileName = fileId+"-"+fileName;
			storeDir = getStoreDirForLanguage(storeDir,languageId);

			File f = new File(storeDir, fileName);

			// An existing file of the same name is overwritten.
			out = new FileOutputStream(f);

			final int BUFSIZE = 1024;
			final byte[] buf = new byte[BUFSIZE];
			StringBuffer content = new StringBuffer();
			int len;
			while( (len = in.read(buf) ) != -1){
				out.write(buf,0,len);
			}

			// The web path joins the name and language with '$', for example webUrl?f=42-x.exe$3.
			String webPathUrl = webUrl+"?f="+fileName+"$"+languageId;
			String storeFilePath = storeDir+File.separator+fileName;

			isDownloaded = true;
			prop.put("isDownloaded", String.valueOf(isDownloaded));
			prop.put("webPathUrl", webPathUrl);
			prop.put("storeFilePath", storeFilePath);

			logger.log(Level.INFO, "Writing completed for the file ..." + fileName);

		}catch(FileNotFoundException fex){

			logger.log(Level.INFO, "\n$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ START");
			logger.log(Level.INFO, "File is not found in the server : "+ fileName + " : " + fex.getMessage());
			logger.log(Level.INFO, "\n$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ END");

			fex.printStackTrace();
			throw new Exception(fex.getMessage());
		} catch(Exception ex){
			logger.log(Level.INFO, "\n$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ START");
			logger.log(Level.INFO, "Error in reading & writing : "+ fileName + " : "+ex.getMessage());
			logger.log(Level.INFO, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ END\n");
			throw new Exception(ex.getMessage());
		} finally {
			try {
				if(in!=null){
					in.close();
				}
				if(out!=null){
					out.close();
				}
			} catch (Exception ex) {
				logger.log(Level.INFO, "Error while closing streams "+ex.getMessage());
			}
		}
		return prop;
	}


	/**
	 * Checks whether the file is already available for the given URL
	 */
	public static boolean checkFileAvailable(String fileId, String languageId, String storeDir, String path) {

		String file = null;

		// An "Available..." status string names the file after its last ':' (so "Available: x.exe"
		// gives "x.exe"); any other path uses its last '/' segment, as in downloadFile.
		if(path.startsWith("Available")){
			file = path.substring(path.lastIndexOf(':')+1);
			file = file.trim();
		} else {
			file = path.substring(path.lastIndexOf('/')+1);
		}

		String fileName = fileId+"-"+file;

		// This may create the language directory as a side effect of the check.
		storeDir = getStoreDirForLanguage(storeDir,languageId);
		File f = new File(storeDir, fileName);

		if(f.exists()) {
			logger.log(Level.INFO, "The file is already available in the store : "+ fileName);
			return true;
		}

		return false;
	}


	/**
	 * Set ProxyAuthentication for URL connection
	 */
	public static URLConnection setProxyAuthForConnection(URLConnection connection, String path) throws UnknownHostException, DataAccessException, Exception{
		Properties prop = getProxyConfiguration(path);

		if(prop!=null){
			String proxyUser = (String) prop.get("proxyUser");
			String proxyPass = (String) prop.get("proxyPass");

			// The stored password is decoded before it goes into the header and the authenticator.
			proxyPass = PMUtil.getDecodedString(proxyPass);

			// Basic scheme: Base64 of "user:password" after the "Basic " prefix.
			String login = proxyUser+":"+proxyPass;
			String encoded = BASE64Encoder.encode(login);
			connection.setRequestProperty("Proxy-Authorization", "Basic " + encoded);

			// This replaces the JVM-wide default Authenticator, which affects every later
			// connection that asks for credentials.
			Authenticator.setDefault(new MyAuthenticator(proxyUser,proxyPass));
		}
		return connection;
	}

	/**
	 * To get the Proxy configured user for HTTP and FTP
	 */
	public static Properties getProxyConfiguration(String path) throws Exception{
		Properties prop = null;
		try{
			// Reads only the first row of ProxyConfiguration and returns null when the table is
			// empty.
			SelectQuery sq = new SelectQueryImpl(new Table("ProxyConfiguration"));
			Column col2 = new Column ("ProxyConfiguration", "*");
			sq.addSelectColumn(col2);

			DataObject dobj = DataAccess.get(sq);

			if(dobj.isEmpty()){
				return null;
			}

			Row row = dobj.getFirstRow("ProxyConfiguration");
			if(row ==null)
			{
				return null;
			}

			String proxyHost = null,proxyPort = null,proxyUser = null,proxyPass = null;
			// The returned object is the live system properties, so every put below changes the
			// JVM's proxy settings for all later connections.
			prop = System.getProperties();

			if(path.toLowerCase().startsWith("ftp")){
				// For FTP only the host and port are published; the decoded user and password stay
				// local to this call.
				proxyHost = row.get("FTPPROXYHOST").toString();
				proxyPort = row.get("FTPPROXYPORT").toString();
				proxyUser = row.get("FTPPROXYUSER").toString();
				proxyPass = row.get("FTPPROXYPASSWORD").toString();

				proxyPass = PMUtil.getDecodedString(proxyPass);

				if(proxyHost.trim().equals("")){
					prop.put("ftp.proxySet", "false");
				} else {
					prop.put("ftp.proxySet", "true");
					prop.put("ftp.proxyHost", proxyHost);
					prop.put("ftp.proxyPort", proxyPort);
				}

			} else {
				proxyHost = row.get("HTTPPROXYHOST").toString();
				proxyPort = row.get("HTTPPROXYPORT").toString();
				proxyUser = row.get("HTTPPROXYUSER").toString();
				// The HTTP password is stored still encoded, which is why callers decode proxyPass
				// themselves.
				proxyPass = row.get("HTTPPROXYPASSWORD").toString();

				// With a blank host proxySet is "false", but the host, port, user and password
				// keys are still written.
				if(proxyHost.trim().equals("")){
					prop.put("proxySet", "false");
					prop.put("proxyHost", proxyHost);
					prop.put("proxyPort", proxyPort);
					prop.put("proxyUser", proxyUser);
					prop.put("proxyPass", proxyPass);
				} else {
					prop.put("proxySet", "true");
					prop.put("proxyHost", proxyHost);
					prop.put("proxyPort", proxyPort);
					prop.put("proxyUser", proxyUser);
					prop.put("proxyPass", proxyPass);
				}

			}
			System.out.println("PROPERTIES : "+withoutProxyPassword(prop));

		} catch(DataAccessException dae){
			logger.log(Level.INFO, "Excpetion : ",dae);
			// Only DataAccessException is caught here; any other exception reaches the caller
			// unchanged.
			throw new DataAccessException(dae.getMessage());
		}

		return prop;
	}

	/**
	 * Copy of the given properties without the proxy password, for printing
	 */
	static Properties withoutProxyPassword(Properties prop){
		// Copies before removing, so printing never strips proxyPass from the system properties
		// passed in.
		if(prop == null){
			return null;
		}
		Properties printable = new Properties();
		printable.putAll(prop);
		printable.remove("proxyPass");
		return printable;
	}

	/**
	 * to return the folder path in the file system where the file will be stored for the given Language and Store path
	 */
	public static String getStoreDirForLanguage(String storeDir, String languageId){
		// Language id 1 is stored directly in the store directory
		if(new Integer(languageId).intValue() != 1){
			String langDir = PMUtil.getLanguageAbbreviation(new Integer(languageId));
			storeDir = storeDir+File.separator+langDir;
			File f = new File(storeDir);
			if(!f.isDirectory()){
				f.mkdirs();
			}
		}

		return storeDir;
	}

}
