/*
 * Wraps the version 2 YP procedures as static calls, each of which makes its own xdr_dg client
 * through the server's portmapper and closes it before returning. send writes the string arguments
 * and makes the call, leaving the reply unread; call and yp_maplist then read the status and read
 * results only when it is YP_TRUE. YP statuses are returned, not thrown; only transport and RPC
 * failures raise IOException.
 */
package com.sun.jndi.internal.onc.yp;

import com.sun.jndi.internal.onc.rpc.InetEndpoint;
import com.sun.jndi.internal.onc.rpc.TimeoutException;
import com.sun.jndi.internal.onc.rpc.xdr_dg;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Calls of version 2 of the YP protocol: ypbind on this machine, and ypserv on a server given by
 * its address. The ypserv calls return the YP status and, when it is YP_TRUE, fill in res.
 */
public class service2 {
    public static final int YP_TRUE	= 1;
    public static final int YP_NOMORE	= 2;
    public static final int YP_NOMAP	= -1;
    public static final int YP_NODOM	= -2;
    public static final int YP_NOKEY	= -3;

    private static final int YPPROG	= 100004;
    private static final int YPBINDPROG	= 100007;

    /**
     * The server that ypbind on this machine is bound to for domain.
     * @throws TimeoutException if ypbind has no server for domain
     */
    public static InetEndpoint[] ypbind_check(String domain) throws IOException {
	xdr_dg clnt = xdr_dg.clnt_create(InetAddress.getLoopbackAddress(), YPBINDPROG, 2);
	try {
	    clnt.call_begin(1);	// YPBINDPROC_DOMAIN
	    clnt.put_string(domain);
	    clnt.call();
	    // Any status other than 1 means ypbind holds no binding for the domain, and it is reported
	    // as TimeoutException rather than as a status.
	    if (clnt.get_int() != 1) {	// YPBIND_SUCC_VAL
		throw new TimeoutException("no YP server for domain " + domain);
	    }
	    InetAddress ip = InetAddress.getByAddress(clnt.get_bytes(4));
	    byte port[] = clnt.get_bytes(2);
	    return new InetEndpoint[] {
		new InetEndpoint(ip, (port[0] & 0xff) << 8 | (port[1] & 0xff)) };
	} finally {
	    clnt.closeit();
	}
    }

    /**
     * res[0]: the value of key in map.
     */
    public static int yp_match(String server, String domain, String map, String key,
			       String res[]) throws IOException {
	return call(server, 3, res, new String[] {domain, map, key});
    }

    /**
     * res[0], res[1]: the value and key of the first entry of map.
     */
    public static int yp_first(String server, String domain, String map, String res[])
	throws IOException {
	return call(server, 4, res, new String[] {domain, map});
    }

    /**
     * res[0], res[1]: the value and key of the entry of map after key.
     */
    public static int yp_next(String server, String domain, String map, String key,
			      String res[]) throws IOException {
	return call(server, 5, res, new String[] {domain, map, key});
    }

    /**
     * Adds the names of the domain's maps to maps.
     */
    public static int yp_maplist(String server, String domain, Vector maps)
	throws IOException {
	xdr_dg clnt = send(server, 11, new String[] {domain});
	try {
	    int stat = clnt.get_int();
	    // The names come as an XDR list: each one is preceded by 1, and a 0 ends the list, so a
	    // domain with two maps reads 1, name, 1, name, 0.
	    while (stat == YP_TRUE && clnt.get_int() == 1) {
		maps.addElement(clnt.get_string());
	    }
	    return stat;
	} finally {
	    clnt.closeit();
	}
    }

    private static int call(String server, int proc, String res[], String args[])
	throws IOException {
	xdr_dg clnt = send(server, proc, args);
	try {
	    int stat = clnt.get_int();
	    // res.length decides how many strings are read: one for MATCH, and two (value, then key)
	    // for FIRST and NEXT.
	    for (int i = 0; stat == YP_TRUE && i < res.length; i++) {
		res[i] = clnt.get_string();
	    }
	    return stat;
	} finally {
	    clnt.closeit();
	}
    }

    /**
     * Returns the client with its reply unread, and the caller must read it and call closeit; on
     * failure the client is closed here, because no caller ever receives it.
     */
    private static xdr_dg send(String server, int proc, String args[]) throws IOException {
	xdr_dg clnt = xdr_dg.clnt_create(InetAddress.getByName(server), YPPROG, 2);
	try {
	    clnt.call_begin(proc);
	    for (int i = 0; i < args.length; i++) {
		clnt.put_string(args[i]);
	    }
	    clnt.call();
	    return clnt;
	} catch (IOException e) {
	    clnt.closeit();
	    throw e;
	}
    }
}
