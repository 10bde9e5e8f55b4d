package com.adventnet.sd.pm.server.device;

/**
 * Interface to apply filters during the communication between the PM client
 * and PM server.
 */

public interface DeviceCommunicationFilter {
  
  /**
   * Method that is called before sending any request to 
   * a device.
   * @param requestType The request type of the command
   * @param data The raw data
   * @return the filtered data
   * @see com.adventnet.sd.pm.server.device.DeviceCommunicationConstant
   */
  byte[] preRequestFilter(int requestType, byte[] data);
  
  /**
   * Method that is called on the response from a device
   * @param requestType The request type of the command
   * @param data The received data
   * @return the filtered data
   * @see com.adventnet.sd.pm.server.device.DeviceCommunicationConstant
   */
  byte[] postResponseFilter(int requestType, byte[] data);
}
