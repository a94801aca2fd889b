/*
 * Extends IOException, so callers that catch IOException also catch the cases it marks.
 */
package com.sun.jndi.internal.onc.rpc;

import java.io.IOException;

/**
 * An RPC call got no answer, or ypbind knows no server for the domain asked for.
 */
public class TimeoutException extends IOException {
    public TimeoutException(String msg) {
	super(msg);
    }
}
