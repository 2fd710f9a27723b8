// Stand-in for the SLF4J piece the tree carries under obfuscated names (org.a = org.slf4j): the base of loggers
// that ignore markers.
package org.a.b;

public abstract class a_2 extends d_2 {
}
