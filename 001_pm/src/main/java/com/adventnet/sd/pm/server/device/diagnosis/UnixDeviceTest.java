/*
 * Unix-host diagnosis with separate reachability and command-line login tests.
 */
package com.adventnet.sd.pm.server.device.diagnosis;

public interface UnixDeviceTest extends DeviceTest
{
  public TestResult testPing();
  public TestResult testCLIConnection(String protocol);  
}
