package io.cynevel.app.model.eventinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.service.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class EventInfoItemTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void fetchStoresTheCurrentEventAndItsViewsForTheScreens() throws InterruptedException {
        TestBackend.start();
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        app.getService().changeEvent(27057L);
        final BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        EventInfoItem.fetch(app.getService(), new ResultCallback<EventInfoItem>() {
            @Override
            public void onSuccess(EventInfoItem item) {
                result.add(item);
            }

            @Override
            public void onError(Error e) {
                result.add(e);
            }
        });
        assertTrue(String.valueOf(result.peek()), result.poll(10, TimeUnit.SECONDS) instanceof EventInfoItem);

        EventInfoItem current = app.getEventInfo();
        assertEquals("Cynevel Tech Fair 2027", current.title);
        assertEquals(Long.valueOf(1201), current.venueId);
        assertNotNull(EventInfoView.getViewByType(EventInfoView.ViewKind.HomescreenView));
    }
}
