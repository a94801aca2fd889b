/*
 * Picks what to make from the type of urlInfo: a general nis: URL context, the object that one URL
 * names, or, for an array, the domain context of whichever domain a QueryThread answers for first.
 * Only the domain part of each array URL is used; the server comes from the answer.
 */
package com.sun.jndi.url.nis;

import com.sun.jndi.nis.NISCtxFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * Makes what nis: URLs name; JNDI finds it by its package name. With no URL it gives a context
 * for any nis: URL, with one URL the object it names, and with several URLs of equivalent
 * domains the context of the first of them whose server answers.
 */
public class nisURLContextFactory implements ObjectFactory {

    private static final long QUERY_WAIT = 10000;   // ms to wait for a server

    public Object getObjectInstance(Object urlInfo, Name name, Context nameCtx,
                                    Hashtable env) throws Exception {
        if (urlInfo == null) {
            return new nisURLContext(env);
        } else if (urlInfo instanceof String) {
            return new nisURLContext(env).lookup((String) urlInfo);
        } else if (urlInfo instanceof String[]) {
            return getFirstContext((String[]) urlInfo, env);
        }
        // Any other urlInfo gives null, which is how an ObjectFactory says it cannot make the
        // object.
        return null;
    }

    private static Context getFirstContext(String[] urls, Hashtable env)
        throws NamingException, InterruptedException {
        QueryResults results = new QueryResults();
        String domains = "";
        // The threads start while this thread holds the monitor of results, which wait releases,
        // so a thread that records its answer under that monitor cannot notify before the wait has
        // begun.
        synchronized (results) {
            for (int i = 0; i < urls.length; i++) {
                String domain = NISCtxFactory.parse(urls[i]).get(1);
                domains += " " + domain;
                new QueryThread(results, domain).start();
            }
            long end = System.currentTimeMillis() + QUERY_WAIT;
            long left = QUERY_WAIT;
            // Waits against a fixed deadline, so early wakeups never stretch the total past
            // QUERY_WAIT: woken at 3 s with no answer, it waits the remaining 7 s. left > 0 is
            // needed because wait(0) would wait forever.
            while (results.first == null && left > 0) {
                results.wait(left);
                left = end - System.currentTimeMillis();
            }
        }
        if (results.first == null) {
            throw new NamingException("no NIS server for the domains" + domains);
        }
        return NISCtxFactory.getContext(results.first.server, results.first.domain, env);
    }
}
