/*
 * Screen that shows the event's social feeds as swipeable tabs. onCreate fixes the orientation to
 * portrait and builds a Twitter and/or Instagram list fragment for each module the event enables.
 * It puts those fragments in a ViewPager, then styles the header and the tab strip with the
 * event's primary color. onStart records a screen view for analytics.
 */
package io.cynevel.app.views.social;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.SlidingTabLayout;
import io.cynevel.app.component.TabPagerAdapter;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

public class SocialActivity extends MenuActivity {

    private ViewPager viewPager;

    private void setupTabs(boolean visible) {
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // The strip is hidden with GONE unless onCreate passes true, which it does only for more
        // than one page. It is bound to the pager either way.
        tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
        tabs.setCustomTabView(R.layout.sliding_tab, 0);
        tabs.setSelectedIndicatorColors(eventInfo.getPrimaryColor());
        tabs.setViewPager(viewPager);
    }

    private void setupHeader() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setLineColor(eventInfo.getPrimaryColor());
        header.setSubtitle(getString(R.string.header_social_sub, eventInfo.title));
        header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.SocialMediaView));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Attach view
        setContentView(R.layout.social_activity);

        // Determine tabs to show
        ArrayList<PageFragment> fragments = new ArrayList<PageFragment>();
        // The order here sets the tab order, so Twitter comes first when both modules are enabled.
        if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Twitter)) {
            fragments.add(TwitterListFragment.newInstance());
        }
        if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Instagram)) {
            fragments.add(InstagramListFragment.newInstance());
        }


        // Set up viewpager
        TabPagerAdapter tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), getBaseContext(), fragments);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit equal to the page count keeps every feed fragment alive when switching tabs.
        // Their views are then not destroyed and reloaded.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(tabAdapter);

        // Header
        setupHeader();

        // Tabs
        setupTabs(fragments.size() > 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.SocialMedia);
    }
}
