/*
 * Checks that the in-app browser loads the given URL and reports success when navigation reaches
 * the success URL. It also checks that a page which failed to load can be loaded again. The test
 * calls the page client's callbacks directly, in the order the browser engine would call them.
 */
package io.cynevel.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

/** The WebView engine is the host's: its page callbacks are played here as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String PAY = "http://localhost/pay";
    /**
     * The success URL extends the start URL's path, so only the full match should end the
     * activity. The cancel URL is built the same way, under the start URL.
     */
    private static final String PAID = "http://localhost/pay/done";

    private WebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("io.cynevel.intent.web.url", PAY)
                .putExtra("io.cynevel.intent.web.success_url", PAID)
                .putExtra("io.cynevel.intent.web.cancel_url", PAY + "/cancel");
        // setup() runs the activity through create, start and resume, so the WebView has loaded
        // its first URL by the time this returns.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void reachingTheSuccessUrlFinishesWithOk() {
        WebActivity web = open();
        WebView page = (WebView) web.findViewById(R.id.webview);
        assertEquals(PAY, shadowOf(page).getLastLoadedUrl());
        WebViewClient engine = shadowOf(page).getWebViewClient();

        engine.onPageStarted(page, PAY, null);
        engine.onPageFinished(page, PAY);
        // Finishing the start page leaves the activity open.
        assertFalse(web.isFinishing());
        engine.onPageStarted(page, PAID, null);
        engine.onPageFinished(page, PAID);
        // A finished load of the success URL ends the activity with RESULT_OK.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void aFailedPageCanBeLoadedAgain() {
        WebActivity web = open();
        WebView page = (WebView) web.findViewById(R.id.webview);
        WebViewClient engine = shadowOf(page).getWebViewClient();
        StateView state = (StateView) web.findViewById(R.id.multistate);

        engine.onPageStarted(page, PAY, null);
        // The error arrives between the page's start and finish. The finish that follows does not
        // replace the network error state.
        engine.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", PAY);
        engine.onPageFinished(page, PAY);
        assertEquals(StateView.ContentState.ERROR_NETWORK, state.getState());

        // Starting the same URL again clears the error, and finishing it shows the content.
        engine.onPageStarted(page, PAY, null);
        engine.onPageFinished(page, PAY);
        assertEquals(StateView.ContentState.CONTENT, state.getState());
    }
}
