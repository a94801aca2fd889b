/*
 * Base for NIS naming contexts built on the toolkit's ComponentDirContext. Each c_ operation
 * handles an empty name, meaning this context, by itself. For any other name it resolves the name
 * with c_lookup and calls setContinue, so the toolkit re-runs the operation on the target. Updates
 * to this context itself raise OperationNotSupportedException. Listing, attribute, parser and
 * search requests are answered from the subclass hooks getNameClassList, getBindingList,
 * getMyAttributes and getMyName. The environment is copy-on-write, so tables already handed out
 * keep their contents.
 */
package com.sun.jndi.nis;

import com.sun.jndi.toolkit.ctx.ComponentDirContext;
import com.sun.jndi.toolkit.ctx.Continuation;
import com.sun.jndi.toolkit.dir.ContainmentFilter;
import com.sun.jndi.toolkit.dir.LazySearchEnumerationImpl;
import com.sun.jndi.toolkit.dir.SearchFilter;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public abstract class NISBaseCtx extends ComponentDirContext {

    /**
     * Stays null when built with a null env, until the first addToEnvironment. Each change
     * replaces it with a fresh clone.
     */
    protected Hashtable environment = null;
    /**
     * One parser instance shared by every context of every subclass.
     */
    static private final NameParser parser = new NISNameParser();

    /**
     * Clones the caller's table, so the caller's later edits do not reach this context.
     */
    public NISBaseCtx(Hashtable env) {
	if (env != null) {
	    environment = (Hashtable) env.clone();
	}
    }

    /**
     * Cloning before put leaves earlier holders of the table unchanged, such as p_getEnvironment
     * callers and running searches. Returns the previous value, or null.
     */
    public Object addToEnvironment(String propName, Object propVal)
    throws NamingException {
	if (environment == null) {
	    environment = new Hashtable(5, 0.75f);
	} else {
	    environment = (Hashtable)environment.clone();
	}
	return environment.put(propName, propVal);
    }

    /**
     * Binding is not supported here. For a non-empty name the operation is passed on to whatever
     * c_lookup finds, and nothing is set when it finds null.
     */
    protected void c_bind(Name name, Object obj, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
    }

    protected void c_bind(Name name, Object obj, Attributes attrs,
			  Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
    }

    /**
     * Always returns null; any result comes from the target through the continuation.
     */
    protected Context c_createSubcontext(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
	return null;
    }

    protected DirContext c_createSubcontext(Name name, Attributes attrs,
			  Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
	return null;
    }

    protected void c_destroySubcontext(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
    }

    /**
     * Returns a clone, so a caller cannot alter a set that a subclass's getMyAttributes may keep.
     */
    protected Attributes c_getAttributes(Name name, String[] attrIds,
					 Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setSuccess();
	    Attributes attrs = getMyAttributes(attrIds);
	    return((Attributes)attrs.clone());
	} else {
	    Object target = c_lookup(name, cont);
	    if (target != null) {
		cont.setContinue(target, name, this);
	    }
	}
	return null;
    }

    /**
     * Every context answers with the same shared parser.
     */
    protected NameParser c_getNameParser(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setSuccess();
	    return parser;
	} else {
	    Object target = c_lookup(name, cont);
	    if (target != null) {
		cont.setContinue(target, name, this);
	    }
	}
	return null;
    }

    protected DirContext c_getSchema(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
	return null;
    }

    protected DirContext c_getSchemaClassDefinition(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
	return null;
    }

    /**
     * Unlike most methods here, this calls setContinue even when c_lookup returns null.
     */
    protected NamingEnumeration c_list(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setSuccess();
	    return getNameClassList();
	} else {
	    Object target = c_lookup(name, cont);
	    cont.setContinue(target, name, this);
	}
	return null;
    }

    protected NamingEnumeration c_listBindings(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setSuccess();
	    // Passes true as doObject, whereas both search paths pass false.
	    return getBindingList(true);
	} else {
	    Object target = c_lookup(name, cont);
	    cont.setContinue(target, name, this);
	}
	return null;
    }

    /**
     * Links are resolved exactly like plain names, through c_lookup.
     */
    protected Object c_lookupLink(Name name, Continuation cont)
	throws NamingException {
	return c_lookup(name, cont);
    }

    protected void c_modifyAttributes(Name name, int mod_op, Attributes attrs,
				      Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
    }

    protected void c_modifyAttributes(Name name, ModificationItem[] mods,
				      Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
    }

    protected void c_rebind(Name name, Object obj, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
    }

    protected void c_rebind(Name name, Object obj, Attributes attrs,
			    Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
    }

    protected void c_rename(Name oldName, Name newName,
			    Continuation cont)
	throws NamingException {
	if (oldName.isEmpty()) {
	    cont.setError(this, oldName);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(oldName, cont);
	if (target != null) {
	    cont.setContinue(target, oldName, this);
	}
    }

    /**
     * A null cons becomes default SearchControls, whose scope is one level. Object scope tests the
     * filter against this context's own attributes and yields one result or none. One-level scope
     * filters the bindings lazily. Subtree scope is refused.
     */
    protected NamingEnumeration c_search(Name name, String filter,
					 SearchControls cons, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    if (cons == null)
		cons = new SearchControls();
	    switch (cons.getSearchScope()) {
	    case SearchControls.OBJECT_SCOPE:
		SearchFilter f = new SearchFilter(filter);
		Attributes attrs = getMyAttributes(null); // all attributes
		if (f.check(attrs)) {
		    SearchResult sr = new SearchResult(getMyName(),
				    cons.getReturningObjFlag()?this:null,
				    SearchFilter.selectAttributes(attrs, cons.getReturningAttributes()));
		    // Return an enumeration of a single object.
		    return (new NISCtx.SearchEnumerationImpl(sr));
		}
		return (new NISCtx.SearchEnumerationImpl());

	    case SearchControls.ONELEVEL_SCOPE:
		f = new SearchFilter(filter);
		// Filtering is deferred to iteration, so bindings are examined only as results are pulled.
		return (new LazySearchEnumerationImpl(getBindingList(false),
						  f, cons, this,
						  environment));

	    default:
		cont.setError(this, name);
		throw cont.fillInException(
			  new OperationNotSupportedException("subtree searches not supported"));
	    }
	} else {
	    Object target = c_lookup(name, cont);
	    if (target != null) {
		cont.setContinue(target, name, this);
	    }
	}
	return null;
    }

    /**
     * Fills filterArgs into the filter string and then runs the string-filter search.
     */
    protected NamingEnumeration c_search(Name name, String filter,
					 Object[] filterArgs, SearchControls cons,
					 Continuation cont)
	throws NamingException {
	return c_search(name, SearchFilter.format(filter, filterArgs),
			cons, cont);
    }

    /**
     * Always searches one level over this context's bindings, matching entries that contain every
     * given attribute. It ignores this context's own attributes, and attrIds chooses which
     * attributes come back.
     */
    protected NamingEnumeration c_search(Name name, Attributes attrs,
					 String[] attrIds, Continuation cont)
	throws NamingException {

	if (name.isEmpty()) {
	    // don't look through my own attributes: look through the directory
	    SearchControls cons = new SearchControls();
	    cons.setReturningAttributes(attrIds);
	    return (new LazySearchEnumerationImpl(getBindingList(false),
				  new ContainmentFilter(attrs),
				  cons, this, environment));
	} else {
	    Object target = c_lookup(name, cont);
	    if (target != null) {
		cont.setContinue(target, name, this);
	    }
	}
	return null;
    }

    protected void c_unbind(Name name, Continuation cont)
	throws NamingException {
	if (name.isEmpty()) {
	    cont.setError(this, name);
	    OperationNotSupportedException e =
		new OperationNotSupportedException();
	    throw cont.fillInException(e);
	}
	Object target = c_lookup(name, cont);
	if (target != null) {
	    cont.setContinue(target, name, this);
	}
    }

    /**
     * Only drops the environment; nothing else is released here.
     */
    public void close() throws NamingException {
	environment = null;
    }

    protected abstract NamingEnumeration getBindingList(boolean doObject)
	throws NamingException;

    /**
     * Callers get a copy, or an empty table when no environment was ever set.
     */
    public Hashtable getEnvironment() throws NamingException {
	if (environment == null) {
	    return new Hashtable(5);
	} else {
	    return (Hashtable) environment.clone();
	}
    }

    /**
     * Default is an empty set; subclasses override this to expose their own attributes.
     */
    protected Attributes getMyAttributes(String[] attrIds)
	throws NamingException {
	return new BasicAttributes();	// no attributes
    }

    protected abstract String getMyName();

    protected abstract NamingEnumeration getNameClassList()
	throws NamingException;

    /**
     * Returns the live table without copying, so callers must not modify it.
     */
    protected Hashtable p_getEnvironment() {
	return environment;
    }

    /**
     * Hashtable holds no null values, so a null from get means the property is absent and nothing
     * is cloned.
     */
    public Object removeFromEnvironment(String propName)
    throws NamingException {
	if (environment == null || environment.get(propName) == null) {
	    return null;
	} else {
	    environment = (Hashtable)environment.clone();
	    return environment.remove(propName);
	}
    }

    /**
     * Adapts the NamingException-throwing methods to Enumeration. hasMoreElements reports false
     * and nextElement returns null on an error, so the error is not seen by Enumeration-style
     * callers.
     */
    abstract static class NISEnum implements NamingEnumeration {
	public abstract void close() throws NamingException;
	public abstract boolean hasMore() throws NamingException;
	public boolean hasMoreElements() {
	    try {
		return hasMore();
	    } catch (NamingException e) {
		return false;
	    }
	}
	public abstract Object next() throws NamingException;
	public Object nextElement() {
	    try {
		return next();
	    } catch (NamingException e) {
		return null;
	    }
	}
    }
}
