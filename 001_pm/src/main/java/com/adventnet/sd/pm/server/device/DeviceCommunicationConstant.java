/*
 * Shared codes for device communication. The integers 1 to 16 are request types for
 * DeviceCommunication.sendRequest and the filter hooks. The strings are the values of the "mode"
 * and "type" properties that DeviceCommunicationFactory compares with equals, so their case must
 * match exactly. The private constructor keeps the class from being instantiated.
 */
package com.adventnet.sd.pm.server.device;

public class DeviceCommunicationConstant {
  
	private DeviceCommunicationConstant() {
		
	}
	
  public static final int DEVICE_INFO = 1;
  public static final int SCAN = 2;
  public static final int PATCH_DOWNLOAD = 3;
  public static final int PATCH_INSTALL = 4;
  public static final int PATCH_DOWNLOAD_AND_INSTALL = 5;
  public static final int INVENTORY = 6;
  public static final int EXTERNAL_PATCH_DOWNLOAD = 7;
  public static final int PATCH_UNINSTALL = 8;
  public static final int INVENTORY_AND_SCAN = 9;
  public static final int UPDATE_DB = 10;
  public static final int EXTERNAL_SP_DOWNLOAD = 11;
  public static final int SP_DOWNLOAD_AND_INSTALL = 12;
  public static final int DEVICE_INFO_AND_SCAN = 13;
  public static final int DEVICE_AGENT_KILL_REQUEST = 14;
  public static final int DEVICE_AGENT_UPDATE = 15;
  public static final int DEVICE_AGENT_CONFIG = 16;
  public static final String AGENT_MODE = "Agent";
  public static final String AGENTLESS_MODE = "Remote";
  public static final String WINDOWS_PLATFORM = "Windows";
  public static final String LINUX_PLATFORM = "Linux";
}
