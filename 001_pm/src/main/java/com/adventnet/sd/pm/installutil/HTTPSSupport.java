/*
 * Switches HTTPS on or off by rewriting two configuration files in place, found through paths
 * relative to the parent of the working directory: a server connector file under conf and a web
 * application's web.xml. changeSERVER_XML and changeWEB_XML each read their file line by line into
 * a buffer, patch the lines that match, and then overwrite the same file. enableHTTPS and
 * disableHTTPS run the server step first and then the web step. If the web step fails, they call
 * the server step again with the opposite flag to undo it. main maps "enable" (with an optional
 * port) and "disable" onto those two calls.
 */
package com.adventnet.sd.pm.installutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class HTTPSSupport {

	/**
	 * When enable is true, the line after the marker comment line turns "<!--    <Connector" into
	 * "<!--   --> <Connector". The keystore attribute is swapped, and "<!--" is appended to the
	 * keystore line. Disable swaps these back and strips "<!--" from the keystore line. The
	 * patterns go through replaceAll, so they are read as regular expressions, and "." matches any
	 * character.
	 */
	private boolean changeSERVER_XML(boolean enable, String port) {

		File s_file = new File(".." + File.separator + "conf" + File.separator
				+ "server.xml");
		File d_file = new File(".." + File.separator + "conf" + File.separator
				+ "server.xml");
		if (!s_file.exists()) {
			System.out.println("File " + s_file + " not found");
			return false;
		}

		String olddata0 = "<!--    <Connector port=\"";
		String oldData1 = "<!--   --> <Connector port=\"";
		String oldData2 = "keystoreFile=\".keystore\"";
		String oldData3 = "keystoreFile=\"conf/server.keystore\" keystorePass=\"KEYSTORE_PASSWORD\"";
		String oldData4 = "Define a SSL Coyote HTTP/1.1 Connector on port 8443";
		String oldData5 = "redirectPort=\"";

		String toFind = null;
		String toReplace = null;
		String toReplaceWith = null;
		String toFindKey = null;
		String toReplaceKey = null;

		if (enable) {
			toFind = oldData4;
			toReplace = olddata0;
			toReplaceWith = oldData1;
			toFindKey = oldData2;
			toReplaceKey = oldData3;
		} else {
			toFind = oldData4;
			toReplace = oldData1;
			toReplaceWith = olddata0;
			toFindKey = oldData3;
			toReplaceKey = oldData2;
		}

		StringBuffer sb = new StringBuffer();
		FileOutputStream fos = null;
		try {
			BufferedReader bf = new BufferedReader(new FileReader(s_file));
			String str = bf.readLine();
			while (str != null) {
				
				// Any line with redirectPort=" has its quoted value replaced when a port is given.
				// For example, redirectPort="8443" with port "9443" gives j just past the opening
				// quote and k at the closing quote, so the line becomes redirectPort="9443".
				int i = str.indexOf(oldData5);
				if (i != -1 && port != null) {
					int j = i + oldData5.length();
					int k = str.indexOf("\"", j);
					if (k != -1) {
						str = str.substring(0, j) + port + str.substring(k);
					}
				}
				
				// The marker line is stored unchanged, and the next line is read and patched in
				// its place. That next line then goes through the keystore check and the append at
				// the bottom. If the marker is the last line, readLine returns null, the
				// replaceAll call throws, and the method returns false.
				if (str.indexOf(toFind) != -1) {
					sb.append(str + "\n");
					str = bf.readLine();
					str = str.replaceAll(toReplace, toReplaceWith);
					if (port != null) {
						String portKey = "<Connector port=\"";
						int p = str.indexOf(portKey);
						if (p != -1) {
							int s = p + portKey.length();
							int e = str.indexOf("\"", s);
							if (e != -1) {
								str = str.substring(0, s) + port + str.substring(e);
							}
						}
					}
				}
				// This check also runs on the connector line just read, so a keystore attribute on
				// that same line is swapped too.
				if (str.indexOf(toFindKey) != -1) {
					str = str.replaceAll(toFindKey, toReplaceKey);
					if (enable) {
						str = str + "<!--";
					} else {
						str = str.replaceAll("<!--", "");
					}
				}
				sb.append(str + "\n");
				str = bf.readLine();
			}
			bf.close();
			// The output is opened only after the whole file has been read and the reader closed.
			// The source and destination are the same path, and opening the output earlier would
			// empty the file before it was read.
			fos = new FileOutputStream(d_file);
			fos.write(sb.toString().getBytes());

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			try{fos.close();}catch(Exception e){}
		}
		return true;
	}

	/**
	 * Enabling appends the INTEGRAL user-data-constraint to every line that contains
	 * "auth-constraint", which includes lines with only the opening tag or only the closing tag.
	 * Running enable twice appends a second copy, because the patched line still matches.
	 * Disabling deletes every copy on a line.
	 */
	private boolean changeWEB_XML(boolean enable) {

		File s_file = new File(".." + File.separator + "webapps"
				+ File.separator + "pqclient" + File.separator + "WEB-INF"
				+ File.separator + "web.xml");
		File d_file = new File(".." + File.separator + "webapps"
				+ File.separator + "pqclient" + File.separator + "WEB-INF"
				+ File.separator + "web.xml");
		if (!s_file.exists()) {
			System.out.println("File " + s_file + " not found");
			return false;
		}
		String oldData0 = "auth-constraint";
		String oldData1 = "<user-data-constraint><transport-guarantee>INTEGRAL</transport-guarantee></user-data-constraint>";
		String oldData2 = "";

		String toFindKey = null;
		String toReplaceKey = null;

		if (enable) {
			toFindKey = oldData0;
			toReplaceKey = oldData1;
		} else {
			toFindKey = oldData1;
			toReplaceKey = oldData2;
		}

		StringBuffer sb = new StringBuffer();
		FileOutputStream fos = null;
		try {
			BufferedReader bf = new BufferedReader(new FileReader(s_file));
			String str = bf.readLine();
			while (str != null) {
				if (str.indexOf(toFindKey) != -1) {
					if (enable) {
						str = str + toReplaceKey;
					} else {
						str = str.replaceAll(toFindKey, toReplaceKey);
					}
				}
				sb.append(str + "\n");
				str = bf.readLine();
			}
			bf.close();
			fos = new FileOutputStream(d_file);
			fos.write(sb.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			try{fos.close();}catch(Exception e){}
		}
		return true;
	}

	public boolean enableHTTPS(String port) {
		boolean b = changeSERVER_XML(true, port);
		if (!b) {
			return false;
		}
		b = changeWEB_XML(true);
		if (!b) {
			// The rollback reuses the same port, so the redirect and connector ports stay set
			// while the connector is commented out again.
			changeSERVER_XML(false, port);
			return false;
		}
		return true;
	}

	public boolean disableHTTPS() {
		boolean b = changeSERVER_XML(false, null);
		if (!b) {
			System.out.println("Failed to change server.xml");
			return false;
		}
		b = changeWEB_XML(false);
		if (!b) {
			changeSERVER_XML(true, null);
			System.out.println("Failed to change web.xml");
			return false;
		}
		return true;
	}

	/**
	 * args[0] is required. Any value other than "enable" or "disable" does nothing.
	 */
	public static void main(String[] args) {
		HTTPSSupport hs = new HTTPSSupport();
		if (args[0].equalsIgnoreCase("enable")) {
			String port = null;
			if (args.length > 1){
				port = args[1];
			}
			boolean b = hs.enableHTTPS(port);
			if (!b) {
				System.out.println("Failed to enable HTTPS Support");
			} else {
				System.out.println("Successfully enabled HTTPS support");
			}
		} else if (args[0].equalsIgnoreCase("disable")) {
			boolean b = hs.disableHTTPS();
			if (!b) {
				System.out.println("Failed to disable HTTPS Support");
			} else {
				System.out.println("Successfully disabled HTTPS support");
			}
		}
	}

}
