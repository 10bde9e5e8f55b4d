package com.adventnet.sd.pm.server.device;

import com.adventnet.sd.pm.server.DataHandler;

import java.util.Properties;

/**
 * Channel to one managed device. The factory calls init before returning an instance. Replies come
 * in through processData and go to the DataHandler given with the request.
 */
public interface DeviceCommunication {
  /**
   * Initialize with properties
   * @param initProp - The initialization properties
   */
  void init(Properties initProp);

  /**
   * Send a request to a device
   * @param requestType - The type of request, one of the request types in DeviceCommunicationConstant
   * @param data - The request data
   * @param cb - The data handler to process the response sent by the device
   * @param timeout - The timeout till which the request will be serviced
   * @return the requestID
   * @throws Exception if the request could not be sent
   */
  int sendRequest(int requestType, byte[] data, DataHandler cb, int timeout)
      throws Exception;

  /**
   * Send the received data to the DataHandler
   * @param data the received bytes
   */
  void processData(byte[] data);
}
