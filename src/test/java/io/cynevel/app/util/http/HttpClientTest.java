/*
 * Checks that a request sent with a stale access token ends with a 200 once a new token is stored.
 * The client is the application's shared API client, aimed at the test backend.
 */
package io.cynevel.app.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void aRejectedTokenIsReplacedAndTheRequestSentOnceMore() throws InterruptedException {
        TestBackend.start();
        HttpClient client = TFApplication.apiClient;
        // Stores a token the backend will not accept, so the first attempt has to be refused.
        client.saveAccessToken("stale");
        final BlockingQueue<HttpResponse> result = new LinkedBlockingQueue<>();
        // Both the success and the failure callbacks feed the queue, so the poll below returns
        // either way rather than waiting out its timeout on a failure.
        client.get("{http}/app_contexts/27057").addCallbacks(result::add, result::add);

        // Waits at most 10 seconds for the outcome. A null result would make this line throw
        // instead of failing the assertion.
        assertEquals(200, result.poll(10, TimeUnit.SECONDS).getCode());
        // The stored token has been replaced, which shows the retry used a new one.
        assertNotEquals("stale", client.getAccessToken());
    }
}
