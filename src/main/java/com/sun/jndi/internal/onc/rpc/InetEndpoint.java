/*
 * Pairs an address with a port; ypbind_check builds one from the address and port bytes of
 * ypbind's reply.
 */
package com.sun.jndi.internal.onc.rpc;

import java.net.InetAddress;

/**
 * An address and port, as ypbind reports a server.
 */
public class InetEndpoint {
    public InetAddress ip;
    public int port;

    public InetEndpoint(InetAddress ip, int port) {
	this.ip = ip;
	this.port = port;
    }
}
