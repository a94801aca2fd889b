package com.sun.jndi.nis;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.ResolveResult;

/**
 * Makes the initial context from java.naming.provider.url, nis://server/domain: the context of
 * that domain on that server. With no server (nis:///domain), the server that ypbind on this
 * machine is bound to for the domain is used.
 */
public class NISCtxFactory implements InitialContextFactory {

    private static final long BIND_WAIT = 10000;	// ms to wait for ypbind

    public Context getInitialContext(Hashtable env) throws NamingException {
	String url = (env == null) ? null : (String) env.get(Context.PROVIDER_URL);
	ResolveResult res = getRootContext(url, env);
	return (Context) ((Context) res.getResolvedObj()).lookup(res.getRemainingName());
    }

    /**
     * Splits nis://server/domain/rest into the context of the domain and rest.
     */
    public static ResolveResult getRootContext(String url, Hashtable env)
	throws NamingException {
	Name name = parse(url);
	return new ResolveResult(getContext(name.get(0), name.get(1), env), name.getSuffix(2));
    }

    /**
     * nis://server/domain/rest as the composite name server/domain/rest; the server may be empty.
     */
    public static Name parse(String url) throws InvalidNameException {
	if (url == null || !url.startsWith("nis://")) {
	    throw new InvalidNameException("not a nis URL: " + url);
	}
	Name name = new CompositeName(url.substring(6));
	if (name.size() < 2 || name.get(1).length() == 0) {
	    throw new InvalidNameException("no domain in " + url);
	}
	return name;
    }

    /**
     * The context of domain on server, or with an empty server, on the server ypbind gives.
     */
    public static DirContext getContext(String server, String domain, Hashtable env)
	throws NamingException {
	if (server.length() == 0) {
	    BCThread check = new BCThread(domain);
	    check.start();
	    try {
		// Waits at most BIND_WAIT; an interrupt only ends the wait early, and the server is read
		// whether or not the thread has finished.
		check.join(BIND_WAIT);
	    } catch (InterruptedException e) {
	    }
	    server = check.getServer();
	    if (server == null) {
		throw new NamingException("no NIS server for domain " + domain);
	    }
	}
	return new NISDomainCtx(server, domain, env);
    }
}
