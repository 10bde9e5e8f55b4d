/*
 * Answers HTTPClient authorization challenges with the HTTP proxy user and password from the proxy
 * configuration, but only for proxy challenges; all other cases get null.
 */
package com.adventnet.sd.pm.server.util;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.NVPair;

import java.util.Properties;

public class PMAuthorizationPrompter implements AuthorizationPrompter{

	public NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy) throws Exception {
		System.out.println("Getting username and password");
		Properties prop = DownloadHelper.getProxyConfiguration("http://");
		
		System.out.println("Properties# : "+DownloadHelper.withoutProxyPassword(prop));
		
		if(forProxy && prop!=null){
			String proxyUser = (String) prop.get("proxyUser");
			String proxyPass = (String) prop.get("proxyPass");
			
			proxyPass = PMUtil.getDecodedString(proxyPass);
			
			return new NVPair(proxyUser,proxyPass);
		}
		
		return null;
	}
	
}
