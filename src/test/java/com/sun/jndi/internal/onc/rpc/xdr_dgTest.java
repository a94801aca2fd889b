/*
 * Runs xdr_dg against a local UDP socket to check that calls are resent, that replies with the
 * wrong xid are dropped, and that a call times out when nothing answers.
 */
package com.sun.jndi.internal.onc.rpc;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

public class xdr_dgTest {

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Test
    public void resendsAndDropsRepliesToOtherCalls() throws Exception {
	DatagramSocket server = new DatagramSocket(0, LOOPBACK);
	xdr_dg clnt = new xdr_dg(LOOPBACK, server.getLocalPort(), 1, 1);
	Thread answer = new Thread(() -> {
	    try {
		DatagramPacket call = new DatagramPacket(new byte[100], 100);
		server.receive(call);	// the first try goes unanswered
		server.receive(call);
		int xid = ByteBuffer.wrap(call.getData()).getInt();
		// The reply is seven ints: xid, reply 1, accepted 0, verifier flavor 0 and length 0,
		// accept status 0, then the result; this first copy carries xid + 1 and must be dropped.
		ByteBuffer reply = ByteBuffer.allocate(28);
		reply.putInt(xid + 1).putInt(1).putInt(0).putInt(0).putInt(0).putInt(0).putInt(42);
		server.send(new DatagramPacket(reply.array(), 28, call.getSocketAddress()));
		// The absolute puts set the right xid and put 7 in the result at byte 24, which is the
		// value call must accept.
		reply.putInt(0, xid).putInt(24, 7);
		server.send(new DatagramPacket(reply.array(), 28, call.getSocketAddress()));
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	});
	answer.start();
	try {
	    clnt.call_begin(0);
	    clnt.call();
	    assertEquals(7, clnt.get_int());
	} finally {
	    clnt.closeit();
	    server.close();
	}
    }

    @Test
    public void callThatNobodyAnswersTimesOut() throws Exception {
	DatagramSocket silent = new DatagramSocket(0, LOOPBACK);
	xdr_dg clnt = new xdr_dg(LOOPBACK, silent.getLocalPort(), 1, 1);
	try {
	    clnt.call_begin(0);
	    // No reply ever comes, so call gives up after all its tries with TimeoutException.
	    clnt.call();
	    fail("answered");
	} catch (TimeoutException e) {
	} finally {
	    clnt.closeit();
	    silent.close();
	}
    }
}
