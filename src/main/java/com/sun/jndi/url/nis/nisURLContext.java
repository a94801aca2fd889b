/*
 * Resolves nis: URLs found inside names by passing them to NISCtxFactory.getRootContext, which
 * returns the domain context and the remaining name, so these URLs follow the same rules as the
 * provider URL of an initial context.
 */
package com.sun.jndi.url.nis;

import com.sun.jndi.nis.NISCtxFactory;
import com.sun.jndi.toolkit.url.GenericURLDirContext;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.spi.ResolveResult;

/**
 * The context of nis: URLs: nis://server/domain/name is name in the context of domain on server,
 * made as NISCtxFactory makes it.
 */
public class nisURLContext extends GenericURLDirContext {

    public nisURLContext(Hashtable env) {
        super(env);
    }

    protected ResolveResult getRootURLContext(String url, Hashtable env)
        throws NamingException {
        return NISCtxFactory.getRootContext(url, env);
    }
}
