/*
 * A daemon thread reads UDP datagrams from a DatagramSocket one at a time, but only while a
 * consumer is waiting for one. It hands each payload and its sender to that consumer through
 * fields guarded by this. The two sides meet through wait/notify on read_lock, and the
 * producer_waiting and consumer_waiting flags tell each side whether the other needs a notify.
 * closeit sets hangup, wakes the producer and closes the socket so a blocked receive returns. A
 * read error is kept and rethrown to consumers.
 */
package com.sun.jndi.internal.onc.rpc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

//
// This class is a thread that receives datagrams from a socket
// and hands them to a waiting consumer.
//
class ReadThread extends Thread {
    /**
     * Size in bytes of the reused receive buffer; DatagramSocket.receive discards any part of a
     * longer datagram beyond this.
     */
    private static final int INBUFSZ	= 9000;

    /**
     * Static, so switching it on traces every instance to System.err.
     */
    protected static boolean trace = false;

    /**
     * Latest payload awaiting pickup: set by run under this and reset to null by get_or_wait_pkt,
     * so a wait that ends with no new datagram yields null data.
     */
    private byte inbuffer[];
    /**
     * Fixed receive buffer behind iso_pkt; each payload is copied out of it before the next
     * receive overwrites it.
     */
    private byte inbuf[];
    private boolean hangup = false;
    private java.io.IOException read_exception = null;
    private Object read_lock = new Object();
    /**
     * Set only while run is parked on read_lock, so callers notify only when someone is there to
     * wake.
     */
    private boolean producer_waiting = false;
    private boolean consumer_waiting = false;
    private DatagramSocket iso;
    private DatagramPacket iso_pkt;
    private Object waiting;
    private java.net.InetAddress last_address;
    private int last_port;


    /**
     * The thread is not started here, so the caller must call start(). As a daemon it does not
     * keep the JVM alive.
     */
    ReadThread(Object waiting, DatagramSocket isoi)
    {
	super("xdr_dg.ReadThread");
	setDaemon(true);
	this.waiting = waiting;
	inbuffer=null;
	iso = isoi;
	inbuf=new byte[INBUFSZ];
	iso_pkt=new DatagramPacket(inbuf,inbuf.length);
    }
    public synchronized void closeit() {
	if (trace)
	    System.err.println(getClass().getName()+".closeit: call");
	hangup = true;
	synchronized (read_lock) {
	    if (producer_waiting) {
		if (trace)
		    System.err.println(getClass().getName()+
				       ".close: notify producer");
		read_lock.notify();
	    }
	}
	// Closing the socket is what ends a receive already in progress, because the notify above only
	// reaches a parked producer.
	do_hangup();
    }
    /**
     * Nulling iso after close lets this run any number of times, from both closeit and run,
     * without closing the socket twice.
     */
    private synchronized void do_hangup() {
	if (trace)
	    System.err.println(getClass().getName()+".do_hangup: closing fd");
	// Wakeup socket threads ASAP  - listener might be still running
	if (iso != null) {
	    iso.close();
	    iso=null;
	}
	synchronized (read_lock) {
	    if (consumer_waiting) {
		if (trace)
		    System.err.println("NOTIFY consumer (from do_hangup)");
		read_lock.notify();
	    }
	}
    }
    public byte[] get_or_wait(long maxtime) throws java.io.IOException {
	return get_or_wait_pkt(maxtime).data;
    }
    /**
     * Wakes a parked producer so it goes to read, then waits up to maxtime ms. Object.wait
     * releases read_lock meanwhile, which the producer needs in order to publish. It returns
     * whatever inbuffer holds at wakeup, so data is null after a timeout or hangup.
     */
    public dgpkt get_or_wait_pkt(long maxtime) throws java.io.IOException {

	synchronized (read_lock) {
	    /* Wake up a reader if he's asleep, then go to sleep ourselves */
	    if (producer_waiting) {
		if (trace)
		    System.err.println("NOTIFY reader (producer) by consumer");
		read_lock.notify();
	    }
	    // Set before waiting so the producer's loop sees a consumer and reads instead of parking
	    // again.
	    consumer_waiting = true;
	    try {
		if (trace)
		    System.err.println("WAIT on read_lock (producer) by consumer -- wait for data");
		// A maxtime of 0 waits with no time limit.
		read_lock.wait(maxtime);
	    } catch (InterruptedException e) {
		if (trace) System.err.println("WAIT interrupted (consumer)");
	    }
	    if (trace)
		System.err.println("WAIT complete (consumer)");
	    consumer_waiting = false;
	}
	// read_exception is never reset, so once a receive has failed every later call throws it.
	if (read_exception != null) {
	    throw read_exception;
	}
	synchronized (this) {
	    dgpkt ret_pkt = new dgpkt();
	    ret_pkt.data = inbuffer;
	    ret_pkt.src_ip = last_address;
	    ret_pkt.src_port = last_port;
	    // Clearing the buffer stops the same datagram from being returned to two calls.
	    inbuffer=null;
	    return ret_pkt;
	}
    }
    public void run() {
	int len = 0;

	if (trace)
	    System.err.println(getClass().getName()+".run: call");
	/* Notice that we only read one record at a time. */
	while (!hangup) {

	    // Parks until a consumer asks for data, so no datagram is taken off the socket before
	    // someone waits for it.
	    synchronized (read_lock) {
		if (!consumer_waiting) {
		    try {
			producer_waiting = true;
			if (trace)
			    System.err.println("WAIT on read_lock (producer) -- no consumer");
			read_lock.wait();
		    } catch (InterruptedException e) {
			producer_waiting = false;
			// socket MUST be closed to wakeup 'receive()"
			do_hangup();
			return;
		    }
		    producer_waiting = false;
		}
	    }
	    // Rechecks after waking, because closeit notifies the producer only to make it exit.
	    synchronized (this) {
		if (hangup) {
		    do_hangup();
		    return;
		}
	    }
	    try {
		if (iso != null) {
		    // receive shrinks the packet length to the last datagram's size. Without this reset, a
		    // 40-byte datagram would cap the next read at 40 bytes.
		    iso_pkt.setLength(inbuf.length);
		    iso.receive(iso_pkt);
		    len = iso_pkt.getLength();
		}
	    } catch (java.io.IOException e) {
		if (trace) {
		    System.err.println(getClass().getName()+
				       ".run: read error");
		    e.printStackTrace();
		}
		synchronized (this) {
		    read_exception = e;
		    len = 0;
		    do_hangup();
		    return;
		}
	    }
	    if (trace)
		System.err.println(getClass().getName()+".run: read " +
				   len + " bytes");
	    // Checked again because closeit may have closed the socket during the receive.
	    synchronized (this) {
		if (hangup) {
		    do_hangup();
		    return;
		}
	    }
	    if (len < 0) { // EOF
		if (trace)
		    System.err.println(getClass().getName()+".run: read EOF");
                do_hangup();
                return;
	    } else if (len != 0) {
		// Copies exactly len bytes, so a 120-byte datagram becomes a 120-element array and inbuf
		// can be reused.
		byte[] tmpbuf = new byte[len];
		System.arraycopy(inbuf, 0, tmpbuf, 0, tmpbuf.length);
		if (trace) {
		    System.err.print(getClass().getName()+".run: ");
		    System.err.println(tmpbuf.length + " data bytes:");
		    for (int ii = 0; ii < len; ii++) {
			int bb = tmpbuf[ii] & 0xff;
			System.err.print(bb + " ");
		    }
		    System.err.println();
		}
		synchronized (this) {
		    inbuffer = tmpbuf;
		    if (iso != null) {
			last_address = iso_pkt.getAddress();
			last_port = iso_pkt.getPort();
		    } else {
			last_address = null;
			last_port    = 0;
		    }
		}
		// notify wakes a single consumer, the one that set consumer_waiting.
		synchronized (read_lock) {
		    if (trace)
			System.err.println("NOTIFY read_lock (consumer) by producer -- data read");
		    read_lock.notify();
		}
	    } else { // len == 0
		if (trace)
		    System.err.println(getClass().getName()+
				       ".run: read 0 bytes");
		do_hangup();
                return;
	    }
	}
    }
}
