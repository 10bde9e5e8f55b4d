/*
 * Callback for test progress: start, one event per test update, completion.
 */
package com.adventnet.sd.pm.server.device.diagnosis;

public interface TestEventHandler {
  public void testingStarted();
  public int testEvent(TestResult event);
  public void testingCompleted();
}
