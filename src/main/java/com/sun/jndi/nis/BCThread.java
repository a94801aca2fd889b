/*
 * Asks ypbind, on its own thread, for the servers bound to one NIS domain and keeps the first
 * host's IP address as text. getServer returns null until that succeeds, and a timeout or I/O
 * error leaves it null.
 */
package com.sun.jndi.nis;

import com.sun.jndi.internal.onc.rpc.InetEndpoint;
import com.sun.jndi.internal.onc.rpc.TimeoutException;
import com.sun.jndi.internal.onc.yp.service2;

import java.io.IOException;

class BCThread extends Thread {

    private String server = null;
    private String domain;

    BCThread(String domain) {
	this.domain = domain;
    }

    synchronized String getServer() {
	return server;
    }

    public void run() {
	try {
	    InetEndpoint[] hosts = service2.ypbind_check(domain);
	    if (hosts.length >= 1) {
		setServer(hosts[0].ip.getHostAddress());
	    }
	} catch (TimeoutException e) {
	    ;
	} catch (IOException e) {
	    ;
	}
    }

    private synchronized void setServer(String server) {
	this.server = server;
    }
}
