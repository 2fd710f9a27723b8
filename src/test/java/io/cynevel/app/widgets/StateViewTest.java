/*
 * Walks one StateView, taken from the inflated recycler_view layout next to its list, through
 * loading, general error, no content, network error and content. After each call it checks that
 * only the matching view is visible and that it shows the given text. It also checks that the
 * retry control stays hidden until setOnTapToRetryClickListener is called, and that a click on it
 * then reaches that listener. The steps depend on their order, because the listener is set only
 * between the error step and the no-content step.
 */
package io.cynevel.app.widgets;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class StateViewTest {

    @Test
    public void showsOneStateAtATimeAndOffersRetryOnlyWithAListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated without a parent; the StateView and the list are then found in this page by id.
        View page = LayoutInflater.from(activity).inflate(R.layout.recycler_view, null);
        StateView stateView = (StateView) page.findViewById(R.id.multistate);
        View list = page.findViewById(R.id.recycler);

        stateView.showLoadingTitle("Downloading");
        View loading = stateView.getLoadingView();
        // Showing loading must hide the list, not just cover it.
        assertEquals(GONE, list.getVisibility());
        assertEquals(VISIBLE, loading.getVisibility());
        assertEquals("Downloading", text(loading, R.id.loading_title));

        stateView.showErrorWithRetry("Failed");
        View error = stateView.getGeneralErrorView();
        View retry = error.findViewById(R.id.tap_to_retry);
        assertEquals(GONE, loading.getVisibility());
        assertEquals(VISIBLE, error.getVisibility());
        assertEquals("Failed", text(error, R.id.error_title));
        // The error view's first child is expected to be visible for a general error and gone for
        // no content.
        assertEquals(VISIBLE, ((android.view.ViewGroup) error).getChildAt(0).getVisibility());
        // Retry stays gone even after showErrorWithRetry, because no retry listener has been set
        // yet.
        assertEquals(GONE, retry.getVisibility());

        int[] retries = {0};
        stateView.setOnTapToRetryClickListener(v -> retries[0]++);
        stateView.showNoContent();
        // No content reuses the general error view, with the no_content string as its title.
        assertEquals(activity.getString(R.string.no_content), text(error, R.id.error_title));
        assertEquals(GONE, ((android.view.ViewGroup) error).getChildAt(0).getVisibility());
        assertEquals(VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(1, retries[0]);

        stateView.showNetworkError();
        // A network error has its own view, and showing it must hide the general error view.
        assertEquals(VISIBLE, stateView.getNetworkErrorView().getVisibility());
        assertEquals(GONE, error.getVisibility());

        stateView.showContent();
        assertEquals(VISIBLE, list.getVisibility());
        // Showing content brings the list back and hides whichever state view was last shown.
        assertEquals(GONE, stateView.getNetworkErrorView().getVisibility());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
