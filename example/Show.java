/*
 * Looks up the name args[1] in the directory that NISCtxFactory opens for the URL in args[0] and
 * prints each of its attributes on a line of its own; a missing argument throws
 * ArrayIndexOutOfBoundsException.
 */
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.InitialDirContext;

// Prints the attributes of a name in a NIS domain: Show nis://server/domain name
public class Show {
    public static void main(String[] args) throws Exception {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.nis.NISCtxFactory");
        env.put(Context.PROVIDER_URL, args[0]);
        NamingEnumeration<?> attrs = new InitialDirContext(env).getAttributes(args[1]).getAll();
        while (attrs.hasMore()) {
            System.out.println(attrs.next());
        }
    }
}
