package org.a.b;

/**
 * Logger implementation that does nothing.
 */
public class b_2 extends a_2 {

    /**
     * Shared instance; e_2.d() recognises a delegate of this type via instanceof.
     */
    public static final b_2 a = new b_2();

    protected b_2() {
    }

    /**
     * Returns the name of this logger, which is always "NOP".
     */
    public String a() {
        return "NOP";
    }

}
