// Stand-in for the maker's Windows domain discovery (fills DiscoveredDomains / DiscoveredHosts on Windows servers).
package com.adventnet.sa.server;

import java.util.logging.Logger;

public class DomainDiscovery {

    private static Logger logger = Logger.getLogger(DomainDiscovery.class.getName());

    public void start() {
        logger.info("No Windows domain discovery runs here: DiscoveredDomains and DiscoveredHosts stay as they are.");
    }
}
