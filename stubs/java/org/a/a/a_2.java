// Stand-in for the SLF4J piece the tree carries under obfuscated names (org.a = org.slf4j): a logging event.
package org.a.a;

public interface a_2 {
}
