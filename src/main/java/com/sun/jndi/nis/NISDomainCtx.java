/*
 * Serves a NIS domain on one server as a context whose children are its maps. Every lookup and
 * every listing fetches the map list again with YP MAPLIST, so nothing is kept beyond the server
 * and domain names and the shared environment. getMapContext picks the context class for a map by
 * its exact name and passes it those same values.
 */
package com.sun.jndi.nis;

import com.sun.jndi.internal.onc.yp.service2;
import com.sun.jndi.toolkit.ctx.Continuation;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * The context of a NIS domain on one server. Its names are the domain's maps, each bound to the
 * context of that map.
 */
class NISDomainCtx extends NISBaseCtx {

    private String server;
    private String domain;

    NISDomainCtx(String server, String domain, Hashtable env) {
	super(env);
	this.server = server;
	this.domain = domain;
    }

    protected Object c_lookup(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setSuccess();
	    return this;
	}
	String map = name.get(0);
	// A map is found only if the server lists it, so a name such as no.such.map gives
	// NameNotFoundException here, before any MATCH is sent.
	if (!getMaps().contains(map)) {
	    cont.setError(this, name);
	    throw cont.fillInException(new NameNotFoundException(map));
	}
	cont.setSuccess();
	return getMapContext(map);
    }

    private Vector getMaps() throws NamingException {
	Vector maps = new Vector();
	try {
	    // check is given the domain, so YP_NODOM becomes a NameNotFoundException that names the
	    // domain.
	    NISCtx.check(service2.yp_maplist(server, domain, maps), domain);
	} catch (IOException e) {
	    throw NISCtx.failed(e);
	}
	return maps;
    }

    private NISCtx getMapContext(String map) {
	NISCtx ctx;
	if (map.equals("bootparams")) {
	    ctx = new NISCtxBootparams();
	} else if (map.equals("ethers.byname")) {
	    ctx = new NISCtxEthers();
	} else if (map.equals("group.byname")) {
	    ctx = new NISCtxGroup();
	} else {
	    ctx = new NISCtx();
	}
	// The map context shares this context's environment object.
	ctx.init(server, domain, map, environment);
	return ctx;
    }

    /**
     * The bindings are also what list gives: a Binding is a NameClassPair.
     */
    protected NamingEnumeration getBindingList(final boolean doObject)
	throws NamingException {
	// The map list is fetched once, when the listing starts; each call to next then builds a new
	// map context for one name.
	final Enumeration maps = getMaps().elements();
	return new NISEnum() {
	    public void close() {
	    }

	    public boolean hasMore() {
		return maps.hasMoreElements();
	    }

	    public Object next() throws NamingException {
		String map = (String) maps.nextElement();
		Object ctx = getMapContext(map);
		return new Binding(map, doObject ?
		    NISCtx.getObject(ctx, map, NISDomainCtx.this, environment) : ctx);
	    }
	};
    }

    protected NamingEnumeration getNameClassList() throws NamingException {
	return getBindingList(false);
    }

    protected String getMyName() {
	return domain;
    }

    public String getNameInNamespace() {
	return "";
    }
}
