package org.a.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Creates {@link e_2} instances and keeps them by name in a {@link HashMap}.
 */
public class f implements org.a.a_2 {

    boolean a = false;
    final Map<String, e_2> b = new HashMap<String, e_2>();

    final LinkedBlockingQueue<org.a.a.b_2> c = new LinkedBlockingQueue<org.a.a.b_2>();

    public List<e_2> a() {
        // A snapshot copy: changes to the returned list do not touch the map.
        List<e_2> loggerList = new ArrayList<e_2>(b.values());
        return loggerList;
    }

    /**
     * Synchronized so concurrent calls with one name share a single e_2.
     */
    public synchronized org.a.b_2 a(final String name) {
        e_2 d = b.get(name);
        if (d == null) {
            // Every logger shares queue c and gets the flag's current value; c() affects only
            // loggers created later.
            d = new e_2(name, c, a);
            b.put(name, d);
        }
        return d;
    }

    /**
     * Returns the queue shared by all created loggers.
     */
    public LinkedBlockingQueue<org.a.a.b_2> b() {
        return c;
    }

    /**
     * Sets the flag that is passed to loggers created afterwards.
     */
    public void c() {
        this.a = true;
    }

    /**
     * Removes all loggers and queued events.
     */
    public void d() {
        b.clear();
        c.clear();
    }

}
