/*
 * A shared result slot: getFirstContext waits on this object until first is set.
 */
package com.sun.jndi.url.nis;

import com.sun.jndi.nis.NISDomainServerPair;

/**
 * What the QueryThreads of one query share: the first domain found with its server.
 */
class QueryResults {
    NISDomainServerPair first = null;
}
