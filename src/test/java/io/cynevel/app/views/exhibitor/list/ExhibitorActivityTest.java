/*
 * Checks the exhibitor list reached from Home's exhibitor action. With events and businesses
 * cached, the list must show seven of the eight names in name order, and a tap must start the
 * detail screen with that exhibitor's id. The same list started with a product extra must narrow
 * to two exhibitors. The @After hook stops the backend.
 */
package io.cynevel.app.views.exhibitor.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
// a long screen, so that the lists show all their rows
@Config(qualifiers = "h2000dp")
public class ExhibitorActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void exhibitorsAreListedByNameAndFilteredByProduct() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6
                && new Select().from(BusinessItem.class).count() == 8);
        // Drops the intents recorded while Home was launched, so that nextStarted below returns
        // the one from the action click.
        StartChain.dropStarted();

        home.findViewById(R.id.action_exhibitors).performClick();
        Activity exhibitors = StartChain.start(StartChain.nextStarted());
        // Idle time before reading lets the list fill its rows.
        StartChain.idle(1000);
        List<String> names = List.of("Bluefjord Software", "Fair Shop", "Food Court", "Lumen Labs", "Main Stage",
                "Northwind Robotics", "Polar Sensors", "Sky Café");
        List<String> shown = StartChain.visibleTexts(exhibitors);
        // retainAll keeps screen order, so comparing with a list checks both which names show and
        // their order.
        shown.retainAll(names);
        // the restaurant is left out
        assertEquals(List.of("Bluefjord Software", "Fair Shop", "Lumen Labs", "Main Stage",
                "Northwind Robotics", "Polar Sensors", "Sky Café"), shown);

        StartChain.tap(exhibitors, "Lumen Labs");
        Intent detail = StartChain.nextStarted();
        assertEquals(ExhibitorViewActivity.class.getName(), detail.getComponent().getClassName());
        // 0 is the default for a missing extra, so the check fails if no id was passed.
        assertEquals(404L, detail.getLongExtra("io.cynevel.intent.exhibitor.id", 0));

        // as a product of the search or the product list opens it
        Activity sensors = StartChain.start(new Intent(home, ExhibitorActivity_.class)
                .putExtra("io.cynevel.intent.exhibitor.product", 82L));
        // With the product extra set, the text Sensors must show and only two of the names may
        // remain.
        StartChain.idle(1000);
        shown = StartChain.visibleTexts(sensors);
        assertTrue(shown.toString(), shown.contains("Sensors"));
        shown.retainAll(names);
        // The expected list is in the same name order as the full list, so filtering keeps the
        // sort.
        assertEquals(List.of("Northwind Robotics", "Polar Sensors"), shown);
    }
}
