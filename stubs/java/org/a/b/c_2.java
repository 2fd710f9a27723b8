// Stand-in for the SLF4J piece the tree carries under obfuscated names (org.a = org.slf4j): the factory of the
// logger that does nothing: every name gets the shared no-op logger.
package org.a.b;

public class c_2 implements org.a.a_2 {

    public org.a.b_2 a(String name) {
        return b_2.a;
    }
}
