// Stand-in for the maker's framework (mfw) service contract: a service the host creates, starts, stops and destroys.
package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

public interface Service {

    /** Called once when the host creates the service; the DataObject holds the service's own settings rows. */
    void create(DataObject dataObject) throws Exception;

    void start() throws Exception;

    void stop() throws Exception;

    void destroy() throws Exception;
}
