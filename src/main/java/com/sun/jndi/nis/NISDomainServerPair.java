/*
 * A public holder whose domain and server nisURLContextFactory reads from QueryResults.first.
 */
package com.sun.jndi.nis;

/**
 * A NIS domain and the address of a server that serves it.
 */
public class NISDomainServerPair {
    public String domain;
    public String server;

    public NISDomainServerPair(String domain, String server) {
	this.domain = domain;
	this.server = server;
    }
}
