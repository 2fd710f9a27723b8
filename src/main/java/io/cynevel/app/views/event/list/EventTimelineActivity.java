/*
 * Shows an event's schedule as swipeable tabs, one tab per day that has matching events, each with
 * its own color. onCreate reads the filter from the launching intent, then calls setupPages and
 * after that setupHeader. setupPages walks the event's date range in one-day windows, builds a
 * list fragment for each window, and keeps only those whose hasEvents check finds rows. It also
 * picks the tab for today and binds the sliding tabs to the pager, or shows an empty state when no
 * tab was kept. setupHeader then ties the header's line color to the color of the selected tab.
 */
package io.cynevel.app.views.event.list;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.SlidingTabLayout;
import io.cynevel.app.component.TabPagerAdapter;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.service.SearchQuery;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.views.search.SearchActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows all events on all days in a timeline view.
 *
 */
public class EventTimelineActivity extends MenuActivity {
    private TabPagerAdapter<EventListFragmentBinder> pagerAdapter;

    private SlidingTabLayout slidingTabs;
    private ViewPager viewPager;
    private StateView stateView;
    private String category;
    /**
     * Read from the scene intent extra and passed to each page as its zone id.
     */
    private long sceneId;
    private long participantId;
    /**
     * Forced to true in onCreate when no participant, category or scene is given, so pages then
     * skip filtering entirely.
     */
    private boolean viewAll = false;


    private void setupHeader(String title) {
        final HeaderView header = (HeaderView) findViewById(R.id.header);

        header.setSearchText(getString(R.string.search_all, eventInfo.title));
        header.setSubtitle(getString(R.string.header_event_sub, eventInfo.title));

        header.setSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button opens a search over all types, sliding it up over this screen.
                final Intent i = new Intent(getBaseContext(), SearchActivity.class);
                i.putExtra("io.cynevel.intent.search.type",
                        SearchQuery.SearchType.All.toString());

                startActivity(i);
                overridePendingTransition(R.anim.slide_up, R.anim.nothing);
            }
        });
        header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.EventsView));

        if (title != null) {
            header.setTitle(title.toUpperCase());
        }

        // This is set in setupPages, which runs before this method, so in practice it is already
        // assigned. The header line follows the tab indicator color while pages scroll.
        if (slidingTabs != null) {
            header.setLineColor(slidingTabs.getSelectedIndicatorColor());
            slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    header.setLineColor(slidingTabs.getSelectedIndicatorColor());
                }

                @Override
                public void onPageSelected(int i) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    public void setupPages() {

        /* Set up dates */
        Calendar startDayCal = Calendar.getInstance();
        // Starts at midnight of the start day, so the first window covers that whole day even if
        // the event begins later.
        startDayCal.setTime(this.eventInfo.startDate);
        startDayCal.set(Calendar.HOUR_OF_DAY, 0);
        startDayCal.set(Calendar.MINUTE, 0);
        startDayCal.set(Calendar.SECOND, 0);
        startDayCal.set(Calendar.MILLISECOND, 0);

        Calendar endDayCal = Calendar.getInstance();
        endDayCal.setTime(this.eventInfo.endDate);

        /* Now day by day create all tabs */
        ArrayList<EventListFragmentBinder> pages = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        final SimpleDateFormat formatter = new SimpleDateFormat(
                "EEE d MMM", Locale.getDefault());
        int selectedItem = 0;

        Date startDate = startDayCal.getTime();
        // Each pass covers a window from midnight to the next midnight. Suppose the event starts
        // at 14:00 on day 1 and ends at 10:00 on day 3: the windows are day 1, day 2 and day 3.
        // After the day 3 window the cursor is at midnight of day 4, which is not before 10:00 on
        // day 3, so the loop stops. The last window is still checked even when it runs past the
        // end time.
        while (true) {
            int dayOfWeek = startDayCal.get(Calendar.DAY_OF_WEEK);
            // The day color comes from the window's weekday and is read before the cursor moves
            // forward one day.
            int dayColor = eventInfo.getDayColor(dayOfWeek);
            startDayCal.add(Calendar.DATE, 1);
            Date endDate = startDayCal.getTime();

            EventListFragmentBinder dayPage = EventListFragmentBinder
                    .newInstance(eventInfo, formatter.format(startDate),
                            startDate, endDate, dayColor);
            // Filters must be set before hasEvents, because hasEvents builds its query from these
            // fields.
            dayPage.setCategory(category);
            dayPage.setZoneId(sceneId);
            dayPage.setParticipantId(participantId);
            dayPage.setViewAll(viewAll);

            /* Before adding a page we need to make sure there actually is content */
            if (dayPage.hasEvents()) {
                /* Select the page of the day that contains the current time */
                Date now = new Date();
                // The size is read before the add, so it is the index this page is about to take.
                // Both bounds are strict, so a time exactly at midnight selects no page.
                if (now.after(startDate) && now.before(endDate)) {
                    selectedItem = pages.size();
                }

                colors.add(dayColor);
                pages.add(dayPage);
            }

            if (!startDayCal.before(endDayCal)) {
                break;
            }

            startDate = endDate;
        }

        // Colors are stored in the same order as the kept pages, so tab i gets the color of page
        // i.
        int[] colorArray = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            colorArray[i] = colors.get(i);
        }

        pagerAdapter.addPages(pages);

         /*
        / Bind the tabs to the ViewPager. Note that this must be done AFTER
        / the pages have been added.
         */
        slidingTabs = (SlidingTabLayout) findViewById(
                R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.sliding_tab, 0);
        slidingTabs.setSelectedIndicatorColors(colorArray);
        slidingTabs.setViewPager(viewPager);

        // When no day kept a page, the pager is hidden and the no-content state is shown instead.
        if (pagerAdapter.getCount() > 0) {
            AppLog.info("EventActivity",
                    "selectedItem: " + selectedItem + " / " +
                            pagerAdapter.getCount());

            viewPager.setCurrentItem(selectedItem);
            viewPager.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.GONE);
        } else {
            stateView.showNoContent();
            stateView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen and plays the slide-left animation instead of the default transition.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Portrait orientation is set before the content view is inflated.
        setContentView(R.layout.event_timeline_activity);

        pagerAdapter = new TabPagerAdapter<>(getSupportFragmentManager(), getBaseContext());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        stateView = (StateView) findViewById(R.id.multistate);
        stateView.showLoading();

        Intent i = getIntent();
        final String title = i.getStringExtra("io.cynevel.intent.eventtimeline.title");
        category = i.getStringExtra("io.cynevel.intent.eventtimeline.category");
        sceneId = i.getLongExtra("io.cynevel.intent.eventtimeline.scene", 0);
        viewAll = i.getBooleanExtra("io.cynevel.intent.eventtimeline.view_all", false);
        participantId = i.getLongExtra("io.cynevel.intent.eventtimeline.participant", 0L);
        // With no filter given, viewAll is forced on, so pages list every event instead of only
        // those whose categories value is '[]'.
        if (participantId == 0L && category == null && sceneId == 0L) {
            viewAll = true;
        }

        // Pages go first, because setupHeader reads the tab layout that setupPages assigns.
        setupPages();
        setupHeader(title);
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.EventTimeline);
        // Logs the category from the intent, which is null when none was given.
        app.trackEvent(AnalyticsConstants.EventAction.ShownEventCategory, category);
    }
}
