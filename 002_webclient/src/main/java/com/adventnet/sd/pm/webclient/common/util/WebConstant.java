package com.adventnet.sd.pm.webclient.common.util;

/**
 * <p>
 * This class is created to hold the constants used in the web client.
 * </p>
 * It holds some constants like dashboard group constants etc.,
 * 
 */
public class WebConstant {
	
	/**
	 * Dashboard group name constants; the strings contain spaces and capitals, so they must be
	 * used exactly as written.
	 */
	public static final String GROUP_ALL_SYSTEMS = "All Systems";
	
	public static final String GROUP_WINDOWS_SYSTEMS = "Windows";
	
	public static final String GROUP_LINUX_SYSTEMS = "Linux";

}
