/*
 * NIS context for the group maps. It reports group.byname as the map, ':' as the entry separator
 * and four attribute ids, and group.bygid as the secondary map reached through gidNumber.
 * getAttributesFromEntry takes the attributes NISCtx parses and reshapes two of them. userPassword
 * becomes UTF-8 bytes carrying a {crypt} prefix. The comma-separated memberUid becomes one value
 * per member. Entries get the posixGroup object class.
 */
package com.sun.jndi.nis;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;

final class NISCtxGroup extends NISCtx {
    private static final String[] groupAttrIds = {
	"cn",			// from "group.byname", "group.bygid", or "nisMapName"
	"userPassword",		// from "group.byname"
	"gidNumber",		// from "group.byname", or "nisMapEntry"
	"memberUid"		// from "group.byname"
	};
    private static final String gidMapname = "group.bygid";

    protected String getEntryName() {
	return groupAttrIds[0];
    }

    public Attributes getAttributesFromEntry(String grpName, String entry,
	    String[] attrIds) throws NamingException {

	// NISCtx parses the entry first; this method only rewrites the attributes it returns.
	Attributes attrs = super.getAttributesFromEntry(grpName, entry, attrIds);

	if (attrs != null) {
	    Attribute passwd = attrs.get(groupAttrIds[1]); /* userPassword */
	    if (passwd != null) {
		String pw = (String) passwd.get();
		try {
		    // mark the password as crypt-encoded
		    byte pwb[] = ("{crypt}" + pw).getBytes("UTF8");
		    passwd.clear();
		    passwd.add(pwb);
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
	    }
	}

	//
	// Split the comma-separated member list into a multivalued attribute
	//
	Attribute attrib = attrs.get(groupAttrIds[3]); /* memberUid */
	if (attrib == null)
	    return attrs;
	String list = (String)attrib.get();

	// A new attribute with the same id; put replaces the single-valued original.
	attrib = new BasicAttribute(groupAttrIds[3]); /* memberUid */

	// "u1,u2" gives two values. Empty fields, as in "u1,,u2", are skipped by StringTokenizer.
	StringTokenizer parser = new StringTokenizer(list, ",");
	while (parser.hasMoreElements()) {
	    attrib.add(parser.nextElement());
	}
	attrs.put(attrib);
	return attrs;
    }

    protected String getEntrySeparator() {
	return ":";
    }

    protected String[] getIDs() {
	return groupAttrIds;
    }

    protected Attribute getSecondaryAttribute(Attributes attrs) {
	return (attrs != null)? attrs.get(groupAttrIds[2]) : null;
    }

    protected String getSecondaryMapname() {
	return gidMapname;
    }

    protected void initMapname(String location) {
	realMapname = "group.byname";
	mapname = realMapname;
    }

    NISCtxGroup() {
	super();
	objectclass.add("posixGroup");
    }

}
