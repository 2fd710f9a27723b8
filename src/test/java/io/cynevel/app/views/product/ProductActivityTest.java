/*
 * Checks the products drill-down. The products link opens the group level, and tapping a group
 * opens a second ProductActivity with that group's products. Tapping a product then starts the
 * exhibitor list with the product id as an extra. Business categories must be cached before the
 * first screen opens.
 */
package io.cynevel.app.views.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.BusinessCategory;
import io.cynevel.app.model.eventinfo.Link;
import io.cynevel.app.views.exhibitor.list.ExhibitorActivity_;
import io.cynevel.app.views.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void productsDrillFromGroupsToProductsToTheirExhibitors() {
        TestBackend.start();
        HomeActivity home = StartChain.launch(HomeActivity.class);
        StartChain.runCacheJobs(() -> new Select().from(BusinessCategory.class).count() > 0);

        ProductActivity groups = (ProductActivity) StartChain.start(new Link("client_view", "products").toIntent(home));
        // shown keeps the screen order, so this checks both which candidates appear and in what
        // order; Sensors, a product name, must not show at group level.
        assertEquals(List.of("Automation", "Software"), shown(groups, "Automation", "Software", "Sensors"));
        StartChain.tap(groups, "Automation");

        // The group's screen is launched from the intent that the tap started.
        ProductActivity products = (ProductActivity) StartChain.start(StartChain.nextStarted());
        assertEquals(List.of("Industrial robots", "Sensors"), shown(products, "Industrial robots", "Sensors", "Software"));
        StartChain.tap(products, "Industrial robots");
        Intent exhibitors = StartChain.nextStarted();
        // The product tap leads straight to the exhibitor list rather than another product level.
        assertEquals(ExhibitorActivity_.class.getName(), exhibitors.getComponent().getClassName());
        assertEquals(81L, exhibitors.getLongExtra("io.cynevel.intent.exhibitor.product", 0));
    }

    /**
     * retainAll keeps the visible texts in order, duplicates included, and drops any that are not
     * candidates: visible [Header, Software, Automation] with candidates Automation and Software
     * gives [Software, Automation].
     */
    private static List<String> shown(ProductActivity activity, String... candidates) {
        List<String> shown = new ArrayList<>(StartChain.visibleTexts(activity));
        shown.retainAll(List.of(candidates));
        return shown;
    }
}
