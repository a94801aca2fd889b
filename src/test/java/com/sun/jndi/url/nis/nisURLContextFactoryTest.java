/*
 * Checks that nis URLs resolve through JNDI against the domain served by the local test server.
 * The first test looks up and lists by full URL from an environment-free initial context. The
 * second passes an array of URLs to NamingManager with this package's factory, and expects a
 * context for the first domain that answers. When no domain answers, it expects an exception
 * naming that domain.
 */
package com.sun.jndi.url.nis;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.spi.NamingManager;

import org.junit.Test;

/**
 * Runs against the domain that src/test/nis/start serves.
 */
public class nisURLContextFactoryTest {

    @Test
    public void urlNamesFromAnInitialContext() throws NamingException {
        DirContext ctx = new InitialDirContext();
        assertEquals("50", ctx.getAttributes("nis://localhost/testdomain/group.byname/staff")
                     .get("gidNumber").get());
        boolean found = false;
        // Listing order is not assumed, so every entry is scanned and any match sets the flag.
        for (NamingEnumeration<NameClassPair> e = ctx.list("nis://localhost/testdomain"); e.hasMore();) {
            found |= e.next().getName().equals("group.byname");
        }
        assertTrue(found);
    }

    @Test
    public void firstServedDomain() throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.OBJECT_FACTORIES, nisURLContextFactory.class.getName());
        Object ctx = NamingManager.getObjectInstance(
            new String[] {"nis:///no.such.domain", "nis:///testdomain"}, null, null, env);
        // The returned context is already bound to testdomain, so names are relative to it.
        assertEquals("10", ((DirContext) ctx).getAttributes("group.byname/wheel")
                     .get("gidNumber").get());
        // With only the unserved domain, a NamingException naming it is required instead of a null
        // or a context.
        try {
            NamingManager.getObjectInstance(new String[] {"nis:///no.such.domain"},
                                            null, null, env);
            fail("no server, but a context");
        } catch (NamingException e) {
            assertTrue(e.getMessage().contains("no.such.domain"));
        }
    }
}
