package com.sun.jndi.url.nis;

import com.sun.jndi.internal.onc.rpc.InetEndpoint;
import com.sun.jndi.internal.onc.rpc.TimeoutException;
import com.sun.jndi.internal.onc.yp.service2;
import com.sun.jndi.nis.NISDomainServerPair;

import java.io.IOException;

/**
 * Helper class implementing a threaded YP query. Used to asynchronously
 * determine which of a list of YP domains has a reachable YP server.
 * Each QueryThread gets a domain name and asks ypbind for a YP server
 * of that domain. The first QueryThread that finds a server stores the
 * domain name and server address in the shared results and notifies
 * a waiting caller.
 */
class QueryThread extends Thread {

    static final boolean trace = false;

    // initialized by constructor
    private QueryResults result;
    private String dom;

    /**
     * Constructor. Creates a new QueryThread. Initializes local fields.
     * @param result encapsulates results of the current query
     * @param dom domain name
     */
    public QueryThread(QueryResults result, String dom) {
        this.result = result;
        this.dom = dom;
    }

    /**
     * Main body of this thread.
     * Uses ypbind_check to locate a YP server for the given domain. If a
     * server exists and no result has been stored yet, the domain and
     * server address are stored and a waiting thread is notified.
     */
    public void run() {

        try {

            // ypbind_check throws a TimeoutException if ypbind does not
            // find a YPSERVER for the given domain name
            InetEndpoint[] ypservers = service2.ypbind_check(dom);

            // An empty server array falls through, so nothing is stored and no thread is notified.
            if (ypservers.length >= 1) {
                // Every query thread shares this result object, so locking it makes the null check
                // and the store one atomic step. Only the first thread to answer gets its pair
                // kept.
                synchronized(result) {

                    // don't submit result unless current query hasn't
                    // been answered yet
                    if (result.first == null) {
                        // Only the first returned server's address is kept.
                        result.first = new NISDomainServerPair(dom,
                                            ypservers[0].ip.getHostAddress());
                        // notify must run while holding the monitor of result, or Java throws
                        // IllegalMonitorStateException. It wakes at most one waiting thread.
                        result.notify();
                    }
                }
            }

        } catch (TimeoutException e) {
            // On timeout or I/O failure this thread also stores nothing and notifies no one.
            System.err.println("no YP servers for domain <" +
                dom + ">");
        } catch (IOException e) {
            System.err.println("Query Thread failed");
            e.printStackTrace();
        }
    }
}
