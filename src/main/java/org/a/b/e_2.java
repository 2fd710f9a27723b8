package org.a.b;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;

public class e_2 implements org.a.b_2 {

    /**
     * The logger that calls are delegated to.
     */
    private volatile org.a.b_2 b;

    /**
     * Cached result of the lookup for a log method on the delegate.
     */
    private Boolean c;

    /**
     * Set only when the lookup in b() succeeds; read only when c is TRUE.
     */
    private Method d;

    /**
     * The name of this logger.
     */
    private final String a;

    private Queue<org.a.a.b_2> e;

    private final boolean f;

    public e_2(String name, Queue<org.a.a.b_2> inputQueue, boolean isParentSubstutute) {
        this.a = name;
        this.e = inputQueue;
        this.f = isParentSubstutute;
    }

    public String a() {
        return this.a;
    }

    /**
     * Events are dropped silently when the delegate lacks a log method or the reflective call
     * throws.
     */
    public void a(org.a.a.a_2 event) {
        if (b()) {
            try {
                d.invoke(this.b, new Object[] { event });
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    public void a(org.a.b_2 delegate) {
        this.b = delegate;
    }

    /**
     * Looks up the delegate's log method on the first call and caches the result.
     */
    public boolean b() {
        // The delegate must be set before the first call, or getMethod fails on null. The cached
        // result stays even if a(delegate) later replaces the delegate.
        if (this.c != null)
          return this.c;
        else {
            try {
                d = b.getClass().getMethod("log",
                        new Class[] { org.a.a.a_2.class });
                this.c = Boolean.TRUE;
            } catch (NoSuchMethodException e) {
                this.c = Boolean.FALSE;
            }
            return this.c;
        }
    }

    /**
     * True until a delegate has been set.
     */
    public boolean c() {
        return b == null;
    }

    public boolean d() {
        return b instanceof b_2;
    }

    /**
     * Equality and hashCode use only the name, so loggers with the same name are equal whatever
     * their delegate.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        e_2 other = (e_2) o;

        if (!a.equals(other.a))
            return false;

        return true;
    }

    public int hashCode() {
        return a.hashCode();
     }
}
