/*
 * Hosts the event browsing screen: a header with search and a tabbed pager of category,
 * participant and scene pages. init builds the views, shows a loading message and registers with
 * CacheDBUpdateService. When the update reports success, loadCategories counts each page's
 * entries, keeps only non-empty pages and hands them to showCategories. If no page has more than
 * one entry, it also opens the full timeline and finishes this activity.
 */
package io.cynevel.app.views.event.category;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.SlidingTabLayout;
import io.cynevel.app.component.TabPagerAdapter;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.service.CacheDBUpdateService;
import io.cynevel.app.service.SearchQuery;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.views.event.list.EventTimelineActivity;
import io.cynevel.app.views.search.SearchActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

@SuppressLint("Registered")
public class EventThemeActivity extends MenuActivity
{
	protected StateView stateView;
	
	@Override
	public void onStart()
	{
		super.onStart();
		app.trackScreen(AnalyticsConstants.Screen.EventTheme);
	}

	private ViewPager			viewPager;
	private SlidingTabLayout	tabLayout;

	/**
	 * Created in setupViews; showCategories needs it, so setupViews must run first.
	 */
	private TabPagerAdapter<PageFragment>	pagerAdapter;

	/**
	 * Handle the result of the download
	 */
	public void onDownloadResult(Boolean success)
	{
		// Only a successful update leads to building pages; otherwise the state view shows the
		// download error.
		if (success)
			loadCategories();
		else
			stateView.showErrorRetryable(getString(R.string.loading_downloading_error), false);
	}

	/**
	 * On show the result in the view
	 */
	public void showCategories(ArrayList<PageFragment> categories)
	{
		if (categories.size() > 0)
			stateView.showContent();
		else
			stateView.showNoContent();

		/**
		 * Attach
		 */
		pagerAdapter.addPages(categories);
		// Keeps every page alive when off screen; an empty list gives a limit of 0, which
		// ViewPager raises to its minimum of 1.
		viewPager.setOffscreenPageLimit(categories.size());
		// Called after addPages so the tabs are built from the filled adapter.
		tabLayout.setViewPager(viewPager);
	}

	public void init()
	{
		/**
		 * Setup views
		 */
		setupViews();

		// This loading title stays until onDownloadResult replaces it.
		stateView.showLoadingTitle(getString(R.string.loading_downloading_data));

		/**
		 * Register the callback when the update service has done his job
		 */
		CacheDBUpdateService.setUpdateListener(new CacheDBUpdateService.UpdateCallback()
		{
			@Override
			public void onDone(Boolean success)
			{
				onDownloadResult(success);
			}
		});
	}

	/**
	 * Setup the two main views, the header and the pager.
	 */
	private void setupViews()
	{
		HeaderView header = (HeaderView) findViewById(R.id.header);
		header.setSearchText(getString(R.string.search_all, eventInfo.title));
		header.setLineColor(eventInfo.getPrimaryColor());
		header.setSubtitle(getString(R.string.header_event_sub, eventInfo.title));

		// The user can navigate to the search
		header.setSearchClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getBaseContext(), SearchActivity.class);
				// The search type is passed as the enum constant's name string.
				intent.putExtra("io.cynevel.intent.search.type", SearchQuery.SearchType.All.toString());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.nothing);
			}
		});

		header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.EventCategoriesView));

		pagerAdapter = new TabPagerAdapter<PageFragment>(getSupportFragmentManager(), getBaseContext());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);

		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.setCustomTabView(R.layout.sliding_tab, 0);
		tabLayout.setSelectedIndicatorColors(eventInfo.getPrimaryColor());
	}

	/**
	 * Load the unique categories
	 */
	public void loadCategories()
	{
		ArrayList<PageFragment> categories	= new ArrayList<>();

		EventCategoryFragment categoryFragment = EventCategoryFragment_.newInstance(eventInfo.getPrimaryColor());
		// Each count is taken on a new fragment before it is attached, so it comes only from the
		// database.
		int categoryCount = categoryFragment.countCategories();
		
		if (categoryCount >= 1)
			categories.add(categoryFragment);
		
		EventParticipantFragment participantFragment = EventParticipantFragment.newInstance();
		int participantCount = participantFragment.countParticipants();
		if (participantCount >= 1)
			categories.add(participantFragment);
		
		EventScenesFragment scenesFragment = EventScenesFragment.newInstance();
		int scenesCount = scenesFragment.countStageZones();
		if (scenesCount >= 1)
			categories.add(scenesFragment);	
		
		// At most one entry in each page, go directly to the timeline
		
		if (categoryCount <= 1 && participantCount <= 1 && scenesCount <= 1)
		{
			AppLog.info("EventThemeFragment", "Show all programs");
			
			// Example: 1 category, 0 participants and 1 scene all pass the at-most-one test, so
			// the full timeline opens and this activity finishes; with 2 categories the tabs are
			// kept.
			Intent intent = new Intent(this, EventTimelineActivity.class);
			intent.putExtra("io.cynevel.intent.eventtimeline.view_all", true);
			startActivity(intent);
			
			finish();
		} else
		{
			AppLog.info("EventThemeFragment", "Programs categories: "+  categoryCount + ", participant: " + participantCount + ", scenes: " + scenesCount);
		}
		
		// Runs on both branches, so the pages are attached even when the activity is finishing.
		showCategories(categories);
	}
}
