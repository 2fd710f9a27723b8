package org.a.a;

import org.a.b.e_2;

/**
 * Logging event that keeps a reference to the logger it belongs to.
 */
public class b_2 implements a_2 {

    /**
     * The logger of this event.
     */
    e_2 a;

    /**
     * Returns the logger of this event.
     */
    public e_2 a() {
        // Returns null until the package-visible field is assigned.
        return a;
    }
}
