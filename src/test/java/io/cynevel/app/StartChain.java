/*
 * Drives the app's screen sequence under Robolectric by hand. start() builds and shows one
 * activity from an intent, nextStarted() polls the application shadow for the next activity intent
 * the app issued, and follow() and launch() alternate the two until the wanted class appears.
 * idle() is the shared pacing step: it advances the main looper's clock in 100 ms slices with
 * short real sleeps, so background network threads can answer. The view helpers walk the decor
 * view depth-first over shown views only, to list texts or to find and tap one.
 */
package io.cynevel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.cynevel.app.service.CacheDBUpdateService;
import io.cynevel.app.views.change.list.SwitchActivity_;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.Taps;
import io.cynevel.sdw.R;

/**
 * Test support: does the host's part of starting the app. It creates each screen that the app
 * starts, in turn, letting the main thread run its messages and timers while the network answers.
 */
public final class StartChain {

    /** Starts the launcher and follows the screens it opens until one of class {@code until}. */
    public static <T extends Activity> T launch(Class<T> until) {
        return follow(new Intent(RuntimeEnvironment.getApplication(), SwitchActivity_.class), until);
    }

    /** Starts the screen of {@code intent}, then each screen started after it, until {@code until}. */
    public static <T extends Activity> T follow(Intent intent, Class<T> until) {
        Activity activity = start(intent);
        // If the first screen is already of class until, the loop never runs and no further intent
        // is consumed.
        while (!until.isInstance(activity)) {
            Intent next = nextStarted();
            // Null means a full minute passed with no new screen started, so the chain is stuck on
            // the current activity.
            if (next == null) {
                throw new AssertionError("The start stopped at " + activity.getClass().getSimpleName());
            }
            // Earlier activities stay created. Only the newest one is tested against until and
            // finally returned.
            activity = start(next);
        }
        return until.cast(activity);
    }

    /**
     * Runs the cache jobs that the app has started, as the system runs its service, each on a
     * thread of its own, and waits until {@code ready} holds.
     */
    public static void runCacheJobs(BooleanSupplier ready) {
        Intent job;
        // Each call to getNextStartedService removes the intent it returns. The loop therefore
        // ends once every service intent issued so far has been taken, including ones the started
        // jobs issued before the next check.
        while ((job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            final Intent intent = job;
            final CacheDBUpdateService service =
                    Robolectric.buildIntentService(CacheDBUpdateService.class, intent).create().get();
            // onHandleIntent is called by reflection on a separate thread, in place of the
            // service's own worker. The daemon flag keeps a job that is still running from holding
            // the JVM open.
            Thread thread = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                    ClassParameter.from(Intent.class, intent)));
            thread.setDaemon(true);
            thread.start();
            // A clear job is joined before the loop takes the next intent. A later job therefore
            // never starts while the clear is still running.
            if (CacheDBUpdateService.ACTION_CLEAR.equals(intent.getAction())) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // waitUntil gives up without an error after a minute. The recheck turns that timeout into
        // a failure.
        waitUntil(ready);
        if (!ready.getAsBoolean()) {
            throw new AssertionError("The cache was not filled");
        }
    }

    /** Lets the main thread run, up to a minute, until {@code ready} holds. */
    public static void waitUntil(BooleanSupplier ready) {
        // The deadline is wall-clock time. Each idle(100) round sleeps about 10 ms, so with quick
        // looper work up to roughly 6000 rounds fit in the minute.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !ready.getAsBoolean(); ) {
            idle(100);
        }
    }

    /** Forgets the screens the app has started so far, such as those Home opened on its own. */
    public static void dropStarted() {
        // getNextStartedActivity removes the intent it returns. Looping until null empties the
        // queue, so a later nextStarted sees only screens started from now on.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Creates and shows the screen that {@code intent} names. */
    public static Activity start(Intent intent) {
        try {
            // The intent must have its component set. asSubclass throws ClassCastException if the
            // named class is not an Activity.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so its views are attached when it is returned.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // One 100 ms step lets messages posted during setup run before the caller looks,
            // including any start of a next screen.
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the app starts, waiting up to a minute for it; null if none. */
    public static Intent nextStarted() {
        // Polls once per 100 ms of looper time. The one-minute bound is real time, so slow network
        // answers still get a chance to arrive.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(100);
        }
        return null;
    }

    /**
     * Lets {@code millis} pass on the main thread's clock, giving the network a tenth of that in
     * real time.
     */
    public static void idle(long millis) {
        // Example: idle(3000) runs 30 slices, moving the looper clock 3000 ms while sleeping 300
        // ms of real time. A value that is not a multiple of 100 is rounded up: idle(150) runs two
        // slices, or 200 ms. idle(0) runs no slices.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle() runs everything due at the current clock time, including work that the
        // slices' callbacks posted, without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the user sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks the ancestors. A hidden view is skipped together with its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so blank labels add no entries. Buttons count as well, because
        // Button extends TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the list row, tile or button that shows {@code text}, as a finger does. */
    public static void tap(Activity activity, String text) {
        // The match must equal the whole text. The first such view in depth-first order over shown
        // views is the one used.
        View shown = find(activity.getWindow().getDecorView(), text);
        if (shown == null) {
            throw new AssertionError("\"" + text + "\" is not shown on " + visibleTexts(activity));
        }
        // Walks from the matched text up through its ancestors and uses the nearest level that
        // offers something to tap. The walk ends at the first parent that is not a View, such as
        // the root of the window.
        for (View view = shown; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            // At each level, a ClickableArea view itself is preferred. Otherwise findViewById
            // searches that view and its descendants for the id clickable.
            View area = view instanceof ClickableArea ? view : view.findViewById(R.id.clickable);
            if (area instanceof ClickableArea) {
                Taps.tap((ClickableArea) area);
                idle(100);
                return;
            } else if (area != null || view.hasOnClickListeners()) {
                (area != null ? area : view).performClick();
                // The 100 ms of looper time lets the work posted by the click run before tap
                // returns.
                idle(100);
                return;
            }
        }
        throw new AssertionError("Nothing to tap at \"" + text + "\"");
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
