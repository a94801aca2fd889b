/*
 * A plain holder for a received datagram's bytes and its source address and port.
 */
package com.sun.jndi.internal.onc.rpc;

import java.net.InetAddress;

/**
 * A datagram as ReadThread hands it out: its data and where it came from.
 */
class dgpkt {
    byte data[];
    InetAddress src_ip;
    int src_port;
}
