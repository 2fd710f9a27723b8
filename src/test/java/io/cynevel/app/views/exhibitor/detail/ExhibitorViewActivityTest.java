/*
 * Covers the exhibitor detail screen opened by exhibitor id. The tests check its tabs and texts,
 * and that the address, phone and mail rows start map, dialer and mail intents. An exhibitor
 * deleted from the cache must still show and be markable, and rebuilt screens must keep their tabs
 * and mark. Each test starts the backend and fills the cache through Home, and the @After hook
 * stops the backend. Marking starts a login screen for a result, which every test answers as
 * cancelled.
 */
package io.cynevel.app.views.exhibitor.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.Taps;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorViewActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void exhibitorShowsItsTabsAndContactsOpenMapsDialerAndMail() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6
                && new Select().from(BusinessItem.class).count() == 8);
        // Drops the intents recorded while Home was launched, so the shadow reads below see only
        // the intents started by the taps.
        StartChain.dropStarted();

        // as an exhibitor row opens it
        Activity exhibitor = StartChain.start(new Intent(home, ExhibitorViewActivity.class)
                .putExtra("io.cynevel.intent.exhibitor.id", 401L));
        List<String> shown = StartChain.visibleTexts(exhibitor);
        assertTrue(shown.toString(), shown.containsAll(List.of("Northwind Robotics", "INFO", "CONTACT", "NOTES",
                "Robots for small factories.", "• Industrial robots\n• Sensors", "• Nordbot")));
        // Exhibitor 401 shows no program tab, so the set of tabs depends on the item and is not
        // fixed.
        assertTrue(!shown.contains("PROGRAM"));

        Taps.tap((ClickableArea) exhibitor.findViewById(R.id.address).findViewById(R.id.clickable));
        Intent map = shadowOf(exhibitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The uri is rebuilt from the scheme and the scheme-specific part, which is returned
        // decoded, so the address compares as typed, spaces and commas included.
        assertEquals("geo:0,0?q=Hamngatan 1, 11147 Stockholm, Sweden", map.getData().getScheme() + ":"
                + map.getData().getSchemeSpecificPart());
        Taps.tap((ClickableArea) exhibitor.findViewById(R.id.phone).findViewById(R.id.clickable));
        Intent dial = shadowOf(exhibitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // toString keeps the encoded form, so the leading plus of the number shows as %2B.
        assertEquals("tel:%2B46812345601", dial.getData().toString());
        Taps.tap((ClickableArea) exhibitor.findViewById(R.id.email).findViewById(R.id.clickable));
        Intent mail = shadowOf(exhibitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the scheme-specific part is compared, so the mail scheme itself is not pinned here.
        assertEquals("hello@northwind.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void anExhibitorMissingFromTheCacheIsFetchedAndCanBeMarked() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        // Only the business count is awaited, since this test opens no event.
        StartChain.runCacheJobs(() -> new Select().from(BusinessItem.class).count() == 8);
        // With row 404 deleted, the name must still appear after the idle time, so the screen has
        // to load the exhibitor without the cached row.
        new Select().from(BusinessItem.class).where("id = ?", 404).executeSingle().delete();
        Activity exhibitor = StartChain.start(new Intent(home, ExhibitorViewActivity.class)
                .putExtra("io.cynevel.intent.exhibitor.id", 404L));
        StartChain.idle(2000);
        assertTrue(StartChain.visibleTexts(exhibitor).contains("Lumen Labs"));

        Taps.tap((ClickableArea) exhibitor.findViewById(R.id.item_flat_clickable));
        ShadowActivity.IntentForResult login = shadowOf(exhibitor).getNextStartedActivityForResult();
        // The login is answered as cancelled, yet the item must end up marked.
        shadowOf(exhibitor).receiveResult(login.intent, Activity.RESULT_CANCELED, login.intent);
        BusinessItem item = new Select().from(BusinessItem.class).where("id = ?", 404).executeSingle();
        assertTrue(((TFApplication) home.getApplication()).getFavoriteService().isFavorite(item));
    }

    @Test
    public void theTabsAreShownAgainWhenTheScreenIsRecreated() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6
                && new Select().from(BusinessItem.class).count() == 8);
        // the system rebuilds the screen and its tabs, as after a change of the device's settings
        List<String> shown = new ArrayList<>();
        // 401 and 407 are each built, recreated, marked and read. Their texts are gathered into
        // one list so the assertions below cover both screens.
        for (long id : new long[] {401L, 407L}) {
            Activity exhibitor = Robolectric.buildActivity(ExhibitorViewActivity.class, new Intent(home,
                    ExhibitorViewActivity.class).putExtra("io.cynevel.intent.exhibitor.id", id)).setup().recreate().get();
            StartChain.idle(100);
            // The star is tapped after the rebuild, so the mark goes through the recreated
            // instance.
            Taps.tap((ClickableArea) exhibitor.findViewById(R.id.item_flat_clickable));
            ShadowActivity.IntentForResult login = shadowOf(exhibitor).getNextStartedActivityForResult();
            shadowOf(exhibitor).receiveResult(login.intent, Activity.RESULT_CANCELED, login.intent);
            shown.addAll(StartChain.visibleTexts(exhibitor));
        }
        // The contact tab shows the address on three lines, while the map intent in the first test
        // receives it on one line with commas.
        assertTrue(shown.toString(), shown.containsAll(List.of("Robots for small factories.",
                "Hamngatan 1\n11147 Stockholm\nSweden", "Keynotes and panels.", "Opening keynote")));
        // Exactly two remove labels prove that each of the two rebuilt screens shows its item as
        // marked.
        assertEquals(2, Collections.frequency(shown, home.getString(R.string.favorites_remove)));
    }
}
