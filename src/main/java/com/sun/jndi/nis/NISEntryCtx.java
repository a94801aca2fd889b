/*
 * Presents one map entry as a leaf context, keeping the key and the raw entry string fetched when
 * it was made. Its attributes are recomputed on each request by its map's getAttributesFromEntry,
 * so the map's hooks decide them, and it has no children to look up or list.
 */
package com.sun.jndi.nis;

import com.sun.jndi.toolkit.ctx.Continuation;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * What a key of a map is bound to: a read-only leaf whose attributes are those that its map
 * gives for the entry. It has no children.
 */
class NISEntryCtx extends NISBaseCtx {

    private NISCtx map;
    private String key;
    private String entry;

    NISEntryCtx(NISCtx map, String key, String entry) {
	super(null);
	// super(null) is followed by the map's own environment object, so both contexts share it.
	environment = map.environment;
	this.map = map;
	this.key = key;
	this.entry = entry;
    }

    protected Object c_lookup(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setSuccess();
	    return this;
	}
	cont.setError(this, name);
	// Any non-empty name below an entry fails, for example group.byname/staff/x.
	throw cont.fillInException(new NameNotFoundException(name.toString()));
    }

    protected Attributes getMyAttributes(String[] attrIds)
	throws NamingException {
	return map.getAttributesFromEntry(key, entry, attrIds);
    }

    protected NamingEnumeration getBindingList(boolean doObject) {
	return new NISCtx.SearchEnumerationImpl();	// no children
    }

    protected NamingEnumeration getNameClassList() {
	return new NISCtx.SearchEnumerationImpl();
    }

    protected String getMyName() {
	return key;
    }

    public String getNameInNamespace() {
	return map.getNameInNamespace() + "/" + key;
    }
}
