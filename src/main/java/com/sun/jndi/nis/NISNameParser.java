/*
 * Parses NIS names with flat syntax, so the whole string is one component: a/b stays a single atom
 * and is never split at the slash.
 */
package com.sun.jndi.nis;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Names in the NIS namespace are flat: a name is a single atom.
 */
class NISNameParser implements NameParser {
    private static final Properties syntax = new Properties();

    static {
	syntax.put("jndi.syntax.direction", "flat");
    }

    public Name parse(String name) throws NamingException {
	return new CompoundName(name, syntax);
    }
}
