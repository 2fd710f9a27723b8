package org.a.c;

import org.a.b.c_2;

/**
 * Provides the {@link org.a.a_2} instance.
 * 
 * <p>
 * This is a singleton.
 */
public class a_2 {

    /**
     * Built during class initialization, which also creates the single c_2 held in d.
     */
    private static final a_2 b = new a_2();

    public static String a = "1.6.99";

    /**
     * The class name of the c_2 instance that b() returns.
     */
    private static final String c = c_2.class.getName();

    private final org.a.a_2 d = new c_2();

    private a_2() {
    }

    /**
     * Return the singleton of this class.
     * 
     * @return the a_2 singleton
     */
    public static final a_2 a() {
        return b;
    }

    /**
     * Return the {@link org.a.a_2} instance.
     * 
     * @return the {@link org.a.a_2} instance
     */
    public org.a.a_2 b() {
        return this.d;
    }

    /**
     * Returns the class name of the {@link org.a.a_2} implementation.
     */
    public String c() {
        return c;
    }
}
