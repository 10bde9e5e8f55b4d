/*
 * Declares the ping, share, registry and service checks for a Windows device, each returning a
 * TestResult.
 */
package com.adventnet.sd.pm.server.device.diagnosis;

public interface WindowsDeviceTest extends DeviceTest {	
	
	public TestResult testPing();
	public TestResult testShares();
	public TestResult testRegistry();
	public TestResult testService();	
}
