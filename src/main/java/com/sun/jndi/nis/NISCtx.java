/*
 * Serves one NIS map as a JNDI context whose children are the map's keys. Lookups use YP MATCH,
 * listings walk the map with FIRST and NEXT through EntryEnum, and a search by matching attributes
 * can go straight to a secondary map when a subclass names one. Each entry becomes an NISEntryCtx
 * that asks this context to turn its raw value into attributes, so the field layout is decided in
 * one place by the getIDs and getEntrySeparator hooks. check turns YP statuses into
 * NamingExceptions, and failed does the same for I/O errors.
 */
package com.sun.jndi.nis;

import com.sun.jndi.internal.onc.yp.service2;
import com.sun.jndi.toolkit.ctx.Continuation;
import com.sun.jndi.toolkit.dir.ContainmentFilter;
import com.sun.jndi.toolkit.dir.SearchFilter;

import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;
import javax.naming.spi.DirectoryManager;

/**
 * The context of a NIS map. Its names are the map's keys, each bound to an entry context whose
 * attributes getAttributesFromEntry gives. The maps that have a class of their own override the
 * hooks.
 */
public class NISCtx extends NISBaseCtx {

    protected String server;
    protected String domain;
    protected String mapname;		// the name of this context
    protected String realMapname;	// the map on the server
    protected Attribute objectclass = new BasicAttribute("objectClass", "nisObject");

    NISCtx() {
	// The environment is set later by init, not here.
	super(null);
    }

    /**
     * The environment is shared with the domain context; NISBaseCtx copies it before a change.
     */
    void init(String server, String domain, String location, Hashtable env) {
	this.server = server;
	this.domain = domain;
	environment = env;
	initMapname(location);
    }

    protected void initMapname(String location) {
	// In this class the map asked of the server and the name shown for the context are the same; a
	// subclass that overrides this method can make them differ.
	realMapname = location;
	mapname = realMapname;
    }

    /**
     * The attribute ids of the fields of an entry, in their order.
     */
    protected String[] getIDs() {
	// There are no field ids by default, so a plain map's entries get only cn, nisMapEntry,
	// nisMapName and objectClass; for example, group.bygid key 20 with entry empty::20: gets no
	// gidNumber.
	return new String[0];
    }

    /**
     * A regular expression for what separates the fields of an entry.
     */
    protected String getEntrySeparator() {
	return "\\s+";
    }

    /**
     * The attribute that names an entry found through the secondary map.
     */
    protected String getEntryName() {
	return "cn";
    }

    protected String getSecondaryMapname() {
	// Returns null here; c_search consults this only after getSecondaryAttribute has returned
	// non-null, which the base class never does.
	return null;
    }

    /**
     * The attribute of a search by matching attributes that is the key of the secondary map.
     */
    protected Attribute getSecondaryAttribute(Attributes attrs) {
	return null;
    }

    static int findId(String[] attrIds, String id) {
	for (int i = 0; i < attrIds.length; i++) {
	    if (attrIds[i].equalsIgnoreCase(id)) {
		return i;
	    }
	}
	return -1;
    }

    private static boolean wanted(String[] attrIds, String id) {
	// A null list means every attribute is wanted; an empty list wants none, because findId then
	// returns -1.
	return attrIds == null || findId(attrIds, id) >= 0;
    }

    /**
     * cn is the key; field i of the entry is the attribute getIDs()[i], where the field is not
     * empty. If attrIds is null, every attribute is returned.
     */
    public Attributes getAttributesFromEntry(String key, String entry,
	    String[] attrIds) throws NamingException {
	Attributes attrs = new BasicAttributes(true);
	String ids[] = getIDs();
	// The entry is trimmed, then split with limit -1, which keeps empty fields in place: with a
	// separator of ":", the entry empty::20: gives empty, "", 20, "", so positions still line up
	// with getIDs.
	String fields[] = entry.trim().split(getEntrySeparator(), -1);

	if (wanted(attrIds, "cn")) {
	    attrs.put("cn", key);
	}
	// Stops at the shorter of ids and fields: extra fields get no attribute, and ids beyond the
	// last field stay unset. An empty field is skipped, so it yields no attribute rather than an
	// empty one.
	for (int i = 0; i < ids.length && i < fields.length; i++) {
	    if (fields[i].length() > 0 && wanted(attrIds, ids[i])) {
		attrs.put(ids[i], fields[i]);
	    }
	}
	if (wanted(attrIds, "nisMapEntry")) {
	    attrs.put("nisMapEntry", entry);
	}
	if (wanted(attrIds, "nisMapName")) {
	    attrs.put("nisMapName", realMapname);
	}
	if (wanted(attrIds, "objectClass")) {
	    attrs.put(objectclass);
	}
	return attrs;
    }

    protected Object c_lookup(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setSuccess();
	    return this;
	}
	String key = name.get(0);
	String entry = match(realMapname, key);
	if (entry == null) {
	    cont.setError(this, name);
	    throw cont.fillInException(new NameNotFoundException(key));
	}
	cont.setSuccess();
	return new NISEntryCtx(this, key, entry);
    }

    /**
     * With the key of the secondary map among the matching attributes, the entry is found there
     * with one MATCH instead of a walk of this map.
     */
    protected NamingEnumeration c_search(Name name, Attributes matchingAttrs,
					 String[] attrIds, Continuation cont)
	throws NamingException {
	Attribute secondary = getSecondaryAttribute(matchingAttrs);
	if (!name.isEmpty() || secondary == null) {
	    return super.c_search(name, matchingAttrs, attrIds, cont);
	}
	cont.setSuccess();
	// Only the attribute's first value, in its toString form, is used as the secondary key.
	String key = secondary.get().toString();
	String entry = match(getSecondaryMapname(), key);
	if (entry != null) {
	    // Every attribute is built, not only those in attrIds, so the filter below can test every
	    // matching attribute. cn starts out as the secondary key, and only a field whose id is cn
	    // replaces it, since put replaces an attribute with the same id.
	    Attributes attrs = getAttributesFromEntry(key, entry, null);
	    // The entry found by the key must still contain every matching attribute; otherwise the
	    // search gives nothing.
	    if (new ContainmentFilter(matchingAttrs).check(attrs)) {
		return new SearchEnumerationImpl(new SearchResult(
		    (String) attrs.get(getEntryName()).get(), null,
		    SearchFilter.selectAttributes(attrs, attrIds)));
	    }
	}
	return new SearchEnumerationImpl();
    }

    /**
     * The value of key in map, or null if the map has no such key.
     */
    private String match(String map, String key) throws NamingException {
	String res[] = new String[1];
	int stat;
	try {
	    stat = service2.yp_match(server, domain, map, key, res);
	} catch (IOException e) {
	    throw failed(e);
	}
	// YP_NOKEY skips check and leaves res[0] null, so callers can report the missing key in their
	// own way; YP_NOMORE also passes check and gives null.
	if (stat != service2.YP_NOKEY) {
	    check(stat, map);
	}
	return res[0];
    }

    /**
     * Throws the NamingException for a YP status other than YP_TRUE and YP_NOMORE.
     */
    static void check(int stat, String name) throws NamingException {
	// A missing key, map or domain all become NameNotFoundException naming name, which is whatever
	// map or domain the caller passed.
	if (stat == service2.YP_NOKEY || stat == service2.YP_NOMAP ||
	    stat == service2.YP_NODOM) {
	    throw new NameNotFoundException(name);
	}
	if (stat != service2.YP_TRUE && stat != service2.YP_NOMORE) {
	    throw new NamingException("YP error " + stat + " on " + name);
	}
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw failed(e) and the
     * compiler sees that the branch ends.
     */
    static NamingException failed(IOException e) {
	CommunicationException ce = new CommunicationException(e.getMessage());
	ce.setRootCause(e);
	return ce;
    }

    /**
     * The object of a binding, as the object factories of env make it from obj.
     */
    static Object getObject(Object obj, String name, Context ctx, Hashtable env)
	throws NamingException {
	try {
	    // CompositeName().add keeps name as a single component even when it contains a slash;
	    // parsing the string would split it.
	    return DirectoryManager.getObjectInstance(obj,
		new CompositeName().add(name), ctx, env, null);
	} catch (NamingException e) {
	    throw e;
	} catch (Exception e) {
	    NamingException ne = new NamingException("cannot make the object of " + name);
	    ne.setRootCause(e);
	    throw ne;
	}
    }

    /**
     * The bindings are also what list gives: a Binding is a NameClassPair.
     */
    protected NamingEnumeration getBindingList(boolean doObject)
	throws NamingException {
	return new EntryEnum(doObject);
    }

    protected NamingEnumeration getNameClassList() throws NamingException {
	return getBindingList(false);
    }

    protected String getMyName() {
	return mapname;
    }

    public String getNameInNamespace() {
	return mapname;
    }

    /**
     * Walks the map with FIRST and NEXT as the caller iterates, one binding per entry.
     */
    class EntryEnum extends NISEnum {
	private boolean doObject;
	private String key = null;	// the key last handed out
	private String res[] = null;	// the next entry's value and key, once read
	private boolean done = false;

	EntryEnum(boolean doObject) {
	    this.doObject = doObject;
	}

	public void close() {
	    done = true;
	    res = null;
	}

	public boolean hasMore() throws NamingException {
	    // Fetches only when nothing is buffered, so repeated hasMore calls cost one RPC. FIRST is
	    // used before any key has been handed out and NEXT after that: for keys a and b the calls
	    // are FIRST, NEXT after a, then NEXT after b, which gives YP_NOMORE.
	    if (res == null && !done) {
		res = new String[2];
		int stat;
		try {
		    stat = (key == null)
			? service2.yp_first(server, domain, realMapname, res)
			: service2.yp_next(server, domain, realMapname, key, res);
		} catch (IOException e) {
		    throw failed(e);
		}
		// check throws on errors, so after it the status is YP_TRUE or YP_NOMORE, and YP_NOMORE
		// ends the walk through close.
		check(stat, realMapname);
		if (stat == service2.YP_NOMORE) {
		    close();
		}
	    }
	    return res != null;
	}

	public Object next() throws NamingException {
	    if (!hasMore()) {
		throw new NoSuchElementException();
	    }
	    // key must be saved before res is cleared, because the next hasMore sends NEXT from it;
	    // res[1] is the key and res[0] the value.
	    key = res[1];
	    Object entry = new NISEntryCtx(NISCtx.this, key, res[0]);
	    res = null;
	    return new Binding(key,
		doObject ? getObject(entry, key, NISCtx.this, environment) : entry);
	}
    }

    /**
     * The result of a search that gives one SearchResult or none.
     */
    static class SearchEnumerationImpl extends NISEnum {
	private SearchResult result = null;

	SearchEnumerationImpl() {
	}

	SearchEnumerationImpl(SearchResult result) {
	    this.result = result;
	}

	public void close() {
	    result = null;
	}

	public boolean hasMore() {
	    return result != null;
	}

	public Object next() {
	    if (result == null) {
		throw new NoSuchElementException();
	    }
	    SearchResult sr = result;
	    result = null;
	    return sr;
	}
    }
}
