/*
 * Exercises SlidingTabLayout against a ViewPager fed by TabPagerAdapter. The pages are Page
 * objects whose title and title resource are set directly by page(). The first test covers which
 * text a tab shows for a plain title, for an empty title with a resource, and for neither. It also
 * checks that clicking a tab moves both the pager and the selection. The second test covers the
 * built-in tab view used when no custom layout is given.
 */
package io.cynevel.app.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    /**
     * A minimal page that reports exactly the title and resource id that page() stores in it, so
     * each tab's text source can be chosen per test.
     */
    public static class Page extends PageFragment {
        private String title;
        private int titleResId;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getTitleResId() {
            return titleResId;
        }
    }

    @Test
    public void tabsShowThePageTitlesAndATapOpensItsPage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        screen.addView(tabs);
        screen.addView(pager);
        activity.setContentView(screen);

        TabPagerAdapter<Page> adapter = new TabPagerAdapter<>(activity.getSupportFragmentManager(), activity);
        adapter.addPage(page("Program", 0));
        adapter.addPage(page("", R.string.menu_info));
        adapter.addPage(page(null, 0));
        pager.setAdapter(adapter);
        tabs.setCustomTabView(R.layout.sliding_tab, 0);
        tabs.setViewPager(pager);

        // The tab strip is the layout's first child, and each tab is one child of the strip, in
        // page order.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        // The expected texts are upper-cased for the plain title and for menu_info, which is used
        // because that title is empty. When the title is null and the resource is 0, the fallback
        // Page Title is expected unchanged in case.
        assertEquals("PROGRAM", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("INFORMATION", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Page Title", ((TextView) strip.getChildAt(2)).getText().toString());

        View lastTab = strip.getChildAt(2);
        // Clicking the third tab must set the pager to index 2 and move the selected state from
        // the first tab to that one.
        lastTab.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(lastTab.isSelected());
        assertTrue(!strip.getChildAt(0).isSelected());
    }

    @Test
    public void defaultTabsShareTheStripEvenly() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        ViewPager pager = new ViewPager(activity);
        TabPagerAdapter<Page> adapter = new TabPagerAdapter<>(activity.getSupportFragmentManager(), activity);
        adapter.addPage(page("Program", 0));
        adapter.addPage(page("Map", 0));
        pager.setAdapter(adapter);
        // Without a custom layout, the tabs are the component's own default TextViews.
        tabs.setViewPager(pager); // no custom tab view

        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals("MAP", ((TextView) strip.getChildAt(1)).getText().toString());
        // A weight of 1 on each default tab makes the tabs share the strip's width equally. The
        // delta of 0 requires exactly 1.
        assertEquals(1f, ((LinearLayout.LayoutParams) strip.getChildAt(1).getLayoutParams()).weight, 0f);
    }

    /**
     * Sets the fields directly. The adapter reads them back through getTitle and getTitleResId.
     */
    private static Page page(String title, int titleResId) {
        Page page = new Page();
        page.title = title;
        page.titleResId = titleResId;
        return page;
    }
}
