/*
 * Checks that a deferred promise settles only once and passes its outcome on to other deferreds.
 * It also checks that callbacks added after settling still receive that outcome.
 */
package io.cynevel.app.util.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromiseTest {

    @Test
    public void settlesOnceAndForwardsToLateCallbacksAndDeferreds() {
        List<String> seen = new ArrayList<>();
        DeferredPromise<String, String, Object> source = new DeferredPromise<>();
        DeferredPromise<String, String, Object> forwarded = new DeferredPromise<>();
        // The forwarded deferred is chained before the source settles, so it takes the source's
        // resolution.
        source.addCallbacks(forwarded);
        source.resolve("first");
        // The source is already resolved, so this rejection changes nothing and no "fail" entry
        // appears.
        source.reject("ignored");
        // Added after settling, yet the value still arrives: "first" is in the list by the
        // assertion below.
        forwarded.addCallbacks(seen::add, error -> seen.add("fail " + error));

        assertEquals(List.of("first"), seen);
        assertTrue(source.isResolved() && forwarded.isResolved());

        DeferredPromise<String, String, Object> failing = new DeferredPromise<>();
        failing.reject("boom");
        // A fail callback added after the rejection still runs, which appends "fail boom".
        failing.addFailCallback(error -> seen.add("fail " + error));
        assertEquals(List.of("first", "fail boom"), seen);
    }
}
