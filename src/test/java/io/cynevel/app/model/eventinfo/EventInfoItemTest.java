/*
 * Covers three things: EventInfoItem's fetch against the stub backend, the replace() rule for
 * stored rows, and the tile list. The fetch test switches the event manager to an event the
 * backend serves, waits up to ten seconds on a queue filled by the callback, and then reads the
 * stored item back through the application. The backend is stopped after every test, including
 * tests that never start it.
 */
package io.cynevel.app.model.eventinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.activeandroid.query.Select;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.JSONModel;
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
        app.getEventManager().changeEvent(27057L);
        // The result crosses threads through a blocking queue. Both outcomes are queued, so a
        // failure can show the Error.
        final BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        EventInfoItem.fetch(app.getEventManager(), new ResultCallback<EventInfoItem>() {
            @Override
            public void onSuccess(EventInfoItem item) {
                result.add(item);
            }

            @Override
            public void onError(Error e) {
                result.add(e);
            }
        });
        // The message argument is evaluated first, so peek() reads the element before poll() takes
        // it. A failure then shows the queued Error, or null on a timeout.
        assertTrue(String.valueOf(result.peek()), result.poll(10, TimeUnit.SECONDS) instanceof EventInfoItem);

        // The fetch has also made the item the application's current event info, which is where
        // these values are read from.
        EventInfoItem current = app.getEventInfo();
        assertEquals("Cynevel Tech Fair 2027", current.title);
        assertEquals(Long.valueOf(1201), current.venueId);
        assertNotNull(EventInfoView.getViewByType(EventInfoView.ViewKind.HomescreenView));
    }

    @Test
    public void replaceDeletesOnlyTheStoredCopyOfTheSameItem() throws Exception {
        // A JSONModel and a BusinessItem are stored first, so the later replaces meet rows of
        // other types, and of the same type, with matching ids.
        JSONModel beacons = new JSONModel();
        beacons.id = JSONModel.ID_BEACONS;
        beacons.replace();
        BusinessItem business = new BusinessItem(new JSONObject("{\"id\":500,\"name\":\"Northwind\"}"));
        business.replace();

        // Two rounds of replace() for one EventInfoItem id must leave a single row. The JSONModel
        // with the same id must survive, giving a count of 1.
        for (int fetch = 0; fetch < 2; fetch++) {
            EventInfoItem event = new EventInfoItem();
            event.id = beacons.getId();
            event.replace();
        }
        // A BusinessItem with the same id but another name is stored beside the first one, which
        // is why the expected count is 2.
        new BusinessItem(new JSONObject("{\"id\":" + business.getId() + ",\"name\":\"Other\"}")).replace();

        assertEquals(1, new Select().from(JSONModel.class).count());
        assertEquals(1, new Select().from(EventInfoItem.class).count());
        assertEquals(2, new Select().from(BusinessItem.class).count());
    }

    @Test
    public void tilesOfATypeAreReplacedAndRemovedBehindTheSharedTiles() {
        // The shared tile is added through a static method before this event exists, yet it
        // appears first in the event's tiles.
        EventInfoItem.addStaticTile(new EventInfo().setTitle("shared").setLink(new Link(LinkType.Deal)));
        EventInfoItem event = new EventInfoItem();
        event.id = 7L;
        event.addTile(new EventInfo().setTitle("log in").setLink(new Link(LinkType.UserEdit)));
        // updateTile swaps the tile of that link type in place, so the updated tile keeps its
        // position after the shared one.
        event.updateTile(LinkType.UserEdit, new EventInfo().setTitle("profile").setLink(new Link(LinkType.UserEdit)));
        assertEquals("shared", event.getStaticTiles().get(0).getTitle());
        assertEquals("profile", event.getStaticTiles().get(1).getTitle());

        // Removing by link type also takes the shared tile out of this event's list, so nothing is
        // left.
        event.removeTiles(LinkType.Deal);
        event.removeTiles(LinkType.UserEdit);
        assertTrue(event.getStaticTiles().isEmpty());
    }
}
