package org.a.b;

import java.io.Serializable;

/**
 * Base for loggers that carry a name.
 */
abstract class d_2 implements Serializable, org.a.b_2 {

    /**
     * The name of this logger.
     */
    protected String b;

    /**
     * Return the name of this logger.
     */
    public String a() {
        // Null until a subclass or same-package code assigns b.
        return b;
    }

}
