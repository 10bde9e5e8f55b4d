/*
 * Chooses the diagnosis implementation from the "type" property, which must be present. Linux gets
 * the whole Properties object, Windows gets host, admin login name and password, and any other
 * type gets null.
 */
package com.adventnet.sd.pm.server.device.diagnosis;

import com.adventnet.sd.pm.server.device.DeviceCommunicationConstant;

import java.util.Properties;

public class DeviceTestFactory
{
  public static DeviceTest getDeviceTest(Properties prop) {
    String type = prop.getProperty("type");
    String host = prop.getProperty("host");
    String uname = prop.getProperty("admin_loginname");
    String pwd = prop.getProperty("admin_password");
    Properties hostProp = prop;
    if(type.equals(DeviceCommunicationConstant.LINUX_PLATFORM))
    {
      return new UnixDeviceTestImpl(hostProp);
    }
    else if(type.equals(DeviceCommunicationConstant.WINDOWS_PLATFORM))
    {
      return new WindowsDeviceTestImpl(host,uname,pwd);
    }
    return null;
  }
}
