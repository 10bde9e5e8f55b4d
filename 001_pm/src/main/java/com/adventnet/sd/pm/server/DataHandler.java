package com.adventnet.sd.pm.server;

/**
 * Interface for receiving data.
 */

public interface DataHandler {
  
  /**
   * Accept the received data
   * @param data the received bytes
   */
  void processData(byte[] data);
}
