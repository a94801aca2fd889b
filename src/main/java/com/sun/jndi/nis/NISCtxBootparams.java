/*
 * NIS context for the bootparams map. It turns one map entry into attributes: cn is the key,
 * bootParameter holds each whitespace-separated token of the entry, and nisMapEntry, nisMapName
 * and objectClass are added. A null attrIds returns all of them; otherwise only the ids listed.
 */
package com.sun.jndi.nis;

import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

final class NISCtxBootparams extends NISCtx {
    private static final String[] bootparamsAttrIds = {
	"cn",			// from "bootparams", "nisMapEntry", or "nisMapName"
	"bootParameter"
    };

    public Attributes getAttributesFromEntry(String cn, String entry,
	    String[] attrIds) throws NamingException {

	// true makes attribute ids case-insensitive.
	Attributes attrs = new BasicAttributes(true);

	boolean retAllAttrs = (attrIds == null);
	// An empty attrIds array yields an empty set at once.
	if (!retAllAttrs && attrIds.length == 0) {
	    return attrs;
	}

	//
	//	      cn
	//	      |
	//	      |
	// hostname root=server:path
	//	    < ------   ----- >
	//		bootParam

	if (retAllAttrs || findId(attrIds, bootparamsAttrIds[0]) >= 0) {
	    attrs.put(bootparamsAttrIds[0], cn);
	}
	if (retAllAttrs || findId(attrIds, bootparamsAttrIds[1]) >= 0) {
	    // Default delimiters are spaces, tabs and line breaks, so "root=server:/a swap=server:/b"
	    // gives two values.
	    StringTokenizer tokens = new StringTokenizer(entry);
	    Attribute a = new BasicAttribute(bootparamsAttrIds[1]);
	    while (tokens.hasMoreElements()) {
		a.add(tokens.nextElement());
	    }
	    // A blank entry adds no bootParameter attribute at all.
	    if (a.size() > 0) { // non-empty
		attrs.put(a);
	    }
	}

	//
	// Any extra attribute is equivalent to the entire unparsed entry
	//
	if (retAllAttrs || findId(attrIds, "nisMapEntry") >= 0) {
	    attrs.put("nisMapEntry", entry);
	}
	if (retAllAttrs || findId(attrIds, "nisMapName") >= 0) {
	    attrs.put("nisMapName", realMapname);
	}
	if (retAllAttrs || findId(attrIds, "objectClass") >= 0) {
	    attrs.put(objectclass);
	}

	return attrs;
    }

    protected String[] getIDs() {
	return bootparamsAttrIds;
    }

    protected void initMapname(String location) {
	realMapname = "bootparams";
	mapname = realMapname;
    }

    NISCtxBootparams() {
	super();
	objectclass.add("bootableDevice");
    }
}
