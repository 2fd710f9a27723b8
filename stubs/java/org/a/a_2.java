// Stand-in for the SLF4J piece the tree carries under obfuscated names (org.a = org.slf4j): the logger
// factory interface.
package org.a;

public interface a_2 {
    /** The logger of the given name. */
    b_2 a(String name);
}
