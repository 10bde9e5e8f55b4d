/*
 * Mutable record of one diagnosis test. Public fields hold the test and group codes from
 * DeviceTest, the outcome code, a message and the running status. Runners fill it in, pass it to
 * TestEventHandler.testEvent and collect it in the Vector returned by DeviceTest.run. clear resets
 * it before a start event is reported.
 */
package com.adventnet.sd.pm.server.device.diagnosis;

import java.util.Properties;

/**
 * Class to hold the status information for each test.
 *
 **/
public class TestResult {
    /*
    * Static variables for test result types
    * <ul>
  	* <li> TEST_RESULT_FAILED
  	* <li> TEST_RESULT_SUCCESSFUL
  	* <li> TEST_RESULT_UNKNOWN
  	* </ul>
    */
    public static final int TEST_RESULT_FAILED = 0;
    public static final int TEST_RESULT_SUCCESSFUL = 1;
    public static final int TEST_RESULT_UNKNOWN = -1;
    
    /*
    * Static variables for test running status
    * <ul>
  	* <li> TEST_NOT_STARTED
  	* <li> TEST_STARTED
  	* <li> TEST_COMPLETED
  	* </ul>
    */
    public static final int TEST_NOT_STARTED = 0;
    public static final int TEST_STARTED	= 1;	
    public static final int TEST_COMPLETED	= 2;

    
    public int result = TEST_RESULT_FAILED;
    public String comment = null;
    public int test = 0;
    public int testGroup = 0;
    public int runningStatus = 0;

   public TestResult() {
        this.result = TEST_RESULT_FAILED;
        this.comment = "Operation Failed";
        this.test = 0;
        this.testGroup = 0;
        this.runningStatus = 0;
    }

    /**
     * Leaves result at TEST_RESULT_FAILED from the field initialiser and leaves comment null, so
     * callers set both after running the test.
     */
    public TestResult(int testType, int testGroup, int testStatus) {
        this.test = testType;
        this.testGroup = testGroup;
        this.runningStatus = testStatus;
    }

    public TestResult(int result, String comment, int testType, int testGroup, int testStatus) {
        this.result = result;
        this.comment = comment;
        this.test = testType;
        this.testGroup = testGroup;
        this.runningStatus = testStatus; 
    }
    
    public void setValues(int result, String comment, int testType, int testGroup, int testStatus) {
        this.result = result;
        this.comment = comment;
        this.test = testType;
        this.testGroup = testGroup;
        this.runningStatus = testStatus; 
    }

      /**
       * Reads the keys result, testtype, testgroup, comment and runningstatus. For example, result
       * "1" and testtype "5" give a successful TEST_CLI entry.
       */
      public void setValues(java.util.Properties prop) {
          if(prop == null) {
              return;
          }
          // missing or malformed values leave the current field unchanged
          try{
              String result = prop.getProperty("result");
              this.result = Integer.parseInt(result);
          }catch(Exception e) {
          }
          try{
              String test = prop.getProperty("testtype");
              this.test = Integer.parseInt(test);

          }catch(Exception e) {
          }
          try{
              String testGroup = prop.getProperty("testgroup");
              this.testGroup = Integer.parseInt(testGroup);

          }catch(Exception e) {
          }
          // Unlike the numeric keys, comment is always overwritten, so it becomes null when the
          // key is absent.
          String comment = prop.getProperty("comment");
          this.comment = comment;

          try{
              String rstatus = prop.getProperty("runningstatus");
              this.runningStatus = Integer.parseInt(rstatus);

          }catch(Exception e) {
          }
      }
      
      /**
       * Keeps test and testGroup, so a reused object still names the same test. result becomes
       * TEST_RESULT_UNKNOWN rather than failed.
       */
      public void clear() {
        this.result = TestResult.TEST_RESULT_UNKNOWN;
        this.runningStatus=TestResult.TEST_NOT_STARTED;
        this.comment = "";
    } 
}
