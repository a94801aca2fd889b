/*
 * NIS context for the ethers maps. Its hooks name ethers.byname as the map and cn as the entry
 * name. They name ethers.byaddr as the secondary map, read through the macAddress attribute, and
 * entries carry the ieee802Device object class.
 */
package com.sun.jndi.nis;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

final class NISCtxEthers extends NISCtx {
    private static final String[] ethersAttrIds = {
	"macAddress",		// from "ethers.byaddr", or "nisMapEntry"
	"cn",			// from "ethers.byaddr", "ethers.byname", or "nisMapName"
	"description"		// from "nisMapEntry"
	};
    private static final String addrMapname = "ethers.byaddr";

    protected String getEntryName() {
	return ethersAttrIds[1];
    }

    protected String[] getIDs() {
	return ethersAttrIds;
    }

    protected Attribute getSecondaryAttribute(Attributes attrs) {
	// Returns null when there are no attributes.
	return (attrs != null)? attrs.get(ethersAttrIds[0]) : null;
    }

    protected String getSecondaryMapname() {
	return addrMapname;
    }

    protected void initMapname(String location) {
	realMapname = "ethers.byname";
	mapname = realMapname;
    }

    NISCtxEthers() {
	super();
	objectclass.add("ieee802Device");
    }
}
