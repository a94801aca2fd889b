package com.sun.jndi.nis;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.Test;

/**
 * Runs against the domain that src/test/nis/start serves.
 */
public class NISCtxTest {

    /**
     * Opens the provider directly by naming NISCtxFactory, with url as the provider URL.
     */
    static DirContext open(String url) throws NamingException {
	Hashtable env = new Hashtable();
	env.put(Context.INITIAL_CONTEXT_FACTORY, NISCtxFactory.class.getName());
	env.put(Context.PROVIDER_URL, url);
	return new InitialDirContext(env);
    }

    private final DirContext ctx;

    public NISCtxTest() throws NamingException {
	ctx = open("nis://localhost/testdomain");
    }

    static List names(NamingEnumeration e) throws NamingException {
	List names = new ArrayList();
	while (e.hasMore()) {
	    names.add(((NameClassPair) e.next()).getName());	// a SearchResult is one too
	}
	return names;
    }

    @Test
    public void listsMapsAndEntries() throws NamingException {
	List maps = names(ctx.list(""));
	// containsAll is used rather than equality, since the server may offer more maps than these.
	assertTrue(maps.toString(), maps.containsAll(List.of("group.byname", "group.bygid",
	    "ethers.byname", "ethers.byaddr", "bootparams")));
	List groups = names(ctx.listBindings("group.byname"));
	// The walk order is the server's, so the names are sorted before comparing.
	groups.sort(null);
	assertEquals(List.of("empty", "staff", "wheel"), groups);
	// An entry has no children, so listing one gives nothing.
	assertEquals(List.of(), names(ctx.list("group.byname/staff")));
    }

    @Test
    public void groupAttributes() throws NamingException {
	Attributes a = ctx.getAttributes("group.byname/staff");
	assertEquals("staff", a.get("cn").get());
	assertEquals("{crypt}x", new String((byte[]) a.get("userPassword").get()));
	assertEquals("50", a.get("gidNumber").get());
	// memberUid is one attribute with two values, not two attributes.
	assertEquals(2, a.get("memberUid").size());
	assertTrue(a.get("memberUid").contains("bob"));

	a = ctx.getAttributes("group.byname/empty");
	// The empty group has no password and no members, and these attributes are absent rather than
	// empty.
	assertNull(a.get("userPassword"));
	assertNull(a.get("memberUid"));
	assertEquals("20", a.get("gidNumber").get());

	a = ctx.getAttributes("group.byname/staff", new String[] {"memberUid"});
	// Asking for a single id returns only that attribute; cn and the others are left out.
	assertEquals(1, a.size());
	assertEquals(2, a.get("memberUid").size());
    }

    @Test
    public void ethersBootparamsAndPlainMapAttributes() throws NamingException {
	Attributes a = ctx.getAttributes("ethers.byname/alpha");
	assertEquals("08:00:20:00:00:01", a.get("macAddress").get());
	assertEquals("alpha", a.get("cn").get());

	a = ctx.getAttributes("bootparams/alpha");
	assertEquals(2, a.get("bootParameter").size());
	assertTrue(a.get("bootParameter").contains("root=server:/export/root/alpha"));

	a = ctx.getAttributes("group.bygid/20");
	// group.bygid is a plain map: cn is the key, nisMapEntry is the raw entry, and no gidNumber is
	// parsed from it.
	assertEquals("20", a.get("cn").get());
	assertEquals("empty::20:", a.get("nisMapEntry").get());
	assertNull(a.get("gidNumber"));
	a = ctx.getAttributes("group.bygid/20", new String[] {"nisMapEntry"});
	assertEquals(1, a.size());
    }

    @Test
    public void searchWithFilters() throws NamingException {
	assertEquals(List.of("staff"), names(ctx.search("group.byname", "(gidNumber=50)", null)));
	// The {0} placeholder takes its value from the argument array, here root.
	assertEquals(List.of("wheel"), names(ctx.search("group.byname", "(memberUid={0})",
	    new Object[] {"root"}, null)));

	SearchControls cons = new SearchControls();
	// OBJECT_SCOPE tests only the named entry, so the filter either matches it or yields nothing.
	cons.setSearchScope(SearchControls.OBJECT_SCOPE);
	assertEquals(1, names(ctx.search("ethers.byname/beta", "(cn=beta)", cons)).size());
	assertEquals(0, names(ctx.search("ethers.byname/beta", "(cn=alpha)", cons)).size());

	cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
	try {
	    ctx.search("group.byname", "(cn=*)", cons);
	    fail("subtree search served");
	} catch (OperationNotSupportedException e) {
	}
    }

    @Test
    public void searchByMatchingAttributes() throws NamingException {
	NamingEnumeration e = ctx.search("group.byname", new BasicAttributes("gidNumber", "10"),
					 new String[] {"memberUid"});
	// Exactly one result comes back, named for the group and carrying only the requested
	// memberUid.
	SearchResult sr = (SearchResult) e.next();
	assertEquals("wheel", sr.getName());
	assertEquals("root", sr.getAttributes().get("memberUid").get());
	assertFalse(e.hasMore());

	Attributes match = new BasicAttributes(true);
	match.put("macAddress", "08:00:20:00:00:02");
	assertEquals(List.of("beta"), names(ctx.search("ethers.byname", match)));
	// All matching attributes must hold, so beta's address together with cn=alpha finds nothing.
	match.put("cn", "alpha");
	assertEquals(List.of(), names(ctx.search("ethers.byname", match)));
	assertEquals(List.of(), names(ctx.search("group.byname",
	    new BasicAttributes("gidNumber", "99"))));
	assertEquals(List.of("alpha"), names(ctx.search("bootparams",
	    new BasicAttributes("cn", "alpha"))));
    }

    @Test(expected = OperationNotSupportedException.class)
    public void updateRefused() throws NamingException {
	// Updates are refused, because these contexts can only be read.
	ctx.modifyAttributes("group.byname/staff", DirContext.REPLACE_ATTRIBUTE,
			     new BasicAttributes("gidNumber", "51"));
    }

    @Test
    public void serverFromYpbind() throws NamingException {
	// An empty server part makes the factory ask ypbind on this machine, so this test needs ypbind
	// bound to testdomain.
	assertEquals("50", open("nis:///testdomain").getAttributes("group.byname/staff")
		     .get("gidNumber").get());
    }

    @Test
    public void errors() throws NamingException {
	// Three ways to miss: no such key, no such map, and a name below an entry; each must give
	// NameNotFoundException.
	String missing[] = {"group.byname/nobody", "no.such.map", "group.byname/staff/x"};
	for (int i = 0; i < missing.length; i++) {
	    try {
		ctx.getAttributes(missing[i]);
		fail(missing[i] + " found");
	    } catch (NameNotFoundException e) {
	    }
	}
	try {
	    open("nis:///no.such.domain");
	    fail("unserved domain opened");
	} catch (NamingException e) {
	    // The message must name the domain that had no server.
	    assertTrue(e.getMessage().contains("no.such.domain"));
	}
    }
}
