/*
 * Contract for a device diagnosis run. Callers register a TestEventHandler for progress events,
 * then run a test group and receive a Vector of results. The constants are the group and test
 * codes stored in TestResult.
 */
package com.adventnet.sd.pm.server.device.diagnosis;

import java.util.Vector;

public interface DeviceTest {

    public static final int TEST_GROUP_GENERAL			= 0;	
    public static final int TEST_GROUP_DISCOVERY			= 1;
    public static final int TEST_GROUP_SCAN				= 2;
    public static final int TEST_GROUP_DEPLOYMENT			= 3;	
    
    public static final int TEST_GENERAL					= 0;
    public static final int TEST_PING						= 1;
    public static final int TEST_SHARES					= 2;
    public static final int TEST_REGISTRY					= 3;
    public static final int TEST_SERVICE					= 4;
    public static final int TEST_CLI						= 5;	
    
    public void setHandler(TestEventHandler teh);
    public Vector run(int testGroup);
}
