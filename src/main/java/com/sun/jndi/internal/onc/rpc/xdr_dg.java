/*
 * Sends ONC RPC calls over UDP and decodes their replies in XDR. The constructor opens a socket
 * and starts a ReadThread on it, and call() takes incoming datagrams from that reader; clnt_create
 * first asks the portmapper which port to use. One 8800-byte output buffer is reused for every
 * call, so the order is always call_begin, then the put_ methods, then call, then the get_ methods
 * on that reply until the next call. closeit passes on to the reader's closeit.
 */
package com.sun.jndi.internal.onc.rpc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * An ONC RPC client over UDP for one program and version on one host. A call is built with
 * call_begin() and the put_ methods, sent with call(), and its results read with the get_
 * methods, all in XDR. closeit() ends the client.
 */
public class xdr_dg {
    private static final int PMAP_PORT = 111;
    private static final int WAIT = 1000;	// ms to wait for a reply before sending again
    private static final int TRIES = 4;

    /**
     * Shared by every client and seeded from the clock; call_begin takes and increments it under
     * the class lock, so two clients in this JVM never take the same xid at once.
     */
    private static int next_xid = (int) System.currentTimeMillis();

    private InetAddress ip;
    private int port, prog, vers, xid;
    private DatagramSocket sock;
    private ReadThread reader;
    private ByteBuffer out = ByteBuffer.allocate(8800);
    private ByteBuffer in;

    xdr_dg(InetAddress ip, int port, int prog, int vers) throws IOException {
	this.ip = ip;
	this.port = port;
	this.prog = prog;
	this.vers = vers;
	sock = new DatagramSocket();
	reader = new ReadThread(this, sock);
	reader.start();
    }

    /**
     * A client for prog and vers on ip, at the UDP port that ip's portmapper gives for them.
     */
    public static xdr_dg clnt_create(InetAddress ip, int prog, int vers)
	throws IOException {
	xdr_dg pmap = new xdr_dg(ip, PMAP_PORT, 100000, 2);
	int port;
	try {
	    pmap.call_begin(3);	// PMAPPROC_GETPORT
	    pmap.put_int(prog);
	    pmap.put_int(vers);
	    pmap.put_int(17);	// UDP
	    pmap.put_int(0);
	    pmap.call();
	    port = pmap.get_int();
	} finally {
	    pmap.closeit();
	}
	if (port == 0) {
	    throw new IOException("program " + prog + " version " + vers +
				  " is not registered on " + ip.getHostAddress());
	}
	return new xdr_dg(ip, port, prog, vers);
    }

    public void call_begin(int proc) {
	synchronized (xdr_dg.class) {
	    xid = next_xid++;
	}
	out.clear();
	out.putInt(xid).putInt(0).putInt(2).putInt(prog).putInt(vers).putInt(proc);
	out.putInt(0).putInt(0).putInt(0).putInt(0);	// AUTH_NULL credential and verifier
    }

    public void put_int(int v) {
	out.putInt(v);
    }

    public void put_string(String s) {
	byte b[] = s.getBytes();
	out.putInt(b.length);
	out.put(b);
	// Pads to a multiple of four bytes as XDR requires: a 5-byte string gets -5 & 3 = 3 zero
	// bytes, a 4-byte string none; the bytes come from the platform's default charset.
	out.put(new byte[-b.length & 3]);
    }

    /**
     * Sends the call and waits for its reply, sending again when none comes. Replies to other
     * calls are dropped.
     */
    public void call() throws IOException {
	DatagramPacket pkt = new DatagramPacket(out.array(), out.position(), ip, port);
	for (int i = 0; i < TRIES; i++) {
	    sock.send(pkt);
	    byte data[];
	    // A reply with another xid only moves on to the next datagram from the reader; the call is
	    // sent again only once get_or_wait returns null.
	    while ((data = reader.get_or_wait(WAIT)) != null) {
		in = ByteBuffer.wrap(data);
		if (in.getInt() != xid) {
		    continue;
		}
		// After the xid, the message type must be 1 (reply) and the reply status 0 (accepted); any
		// other pair is reported as a denial.
		if (in.getInt() != 1 || in.getInt() != 0) {
		    throw new IOException("RPC call denied by " + ip.getHostAddress());
		}
		in.getInt();	// verifier
		get_opaque();
		int stat = in.getInt();
		if (stat != 0) {
		    throw new IOException("RPC call failed with accept status " + stat);
		}
		return;
	    }
	}
	throw new TimeoutException("no answer from " + ip.getHostAddress() + " port " + port);
    }

    public int get_int() {
	return in.getInt();
    }

    public byte[] get_bytes(int n) {
	byte b[] = new byte[n];
	in.get(b);
	// Skips the XDR padding after n bytes, so get_bytes(2) consumes four bytes and the next read
	// starts aligned.
	in.position(in.position() + (-n & 3));
	return b;
    }

    public byte[] get_opaque() {
	return get_bytes(in.getInt());
    }

    public String get_string() {
	return new String(get_opaque());
    }

    public void closeit() {
	reader.closeit();
    }
}
