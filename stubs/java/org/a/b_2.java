// Stand-in for the SLF4J piece the tree carries under obfuscated names (org.a = org.slf4j): the logger
// interface, with the one member its implementations define.
package org.a;

public interface b_2 {
    /** The logger's name. */
    String a();
}
