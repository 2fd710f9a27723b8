/*
 * Shows the current event's favorite events and exhibitors as two swipeable tabs under a header,
 * and keeps them in step with the server through a FavoriteSyncDialog. onCreate builds the dialog
 * first, then the pages, then the tab bar, because loadPages may show the dialog and setupTabs
 * binds to the pager that loadPages creates. When a sync ends, the dialog calls refresh through
 * the SyncListener interface; refresh relabels the header button, reloads each page and hides the
 * dialog. Login results return through onActivityResult under request code 5 and start a new sync.
 */
package io.cynevel.app.views.favorite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.SlidingTabLayout;
import io.cynevel.app.component.TabPagerAdapter;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.views.login.LoginActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

public class FavoriteActivity extends MenuActivity implements FavoriteSyncDialog.SyncListener {

	private ViewPager viewPager;
	private TabPagerAdapter<PageFragment> pagerAdapter;

	// Views
	private HeaderView header;
	private FavoriteSyncDialog syncDialog;

	/**
	 * <h2>Activity</h2>
	 * <p/>
	 * Initialize all the views and elements in the activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Setup view
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.favorite_activity);

		// Built before loadPages because loadPages may show it. eventInfo and app are not declared
		// here; they are fields inherited from the parent activity.
		syncDialog = new FavoriteSyncDialog(this, eventInfo);
		syncDialog.setListener(this);

		// Header
		header = (HeaderView) findViewById(R.id.header);
		header.setSubtitle(getString(R.string.header_favorite_sub, eventInfo.title));
		header.setLineColor(eventInfo.getPrimaryColor());
		header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.FavoritesView));

		// The header login button exists only when the event enables the Login module. It opens
		// LoginActivity under request code 5, which is the code onActivityResult checks.
		if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Login)) {
			header.getButton().setBackgroundColor(eventInfo.getPrimaryColor());

			header.setButton(getString(R.string.login_title), eventInfo.getPrimaryColor(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FavoriteActivity.this, LoginActivity.class);
					intent.putExtra("io.cynevel.intent.login.action", R.id.login);
					intent.putExtra("io.cynevel.intent.login.expire", true);
					startActivityForResult(intent, 5);

					overridePendingTransition(R.anim.fade_in, R.anim.nothing);
				}
			});
		}

		loadPages();
		setupTabs();

		// Login flow
		if (app.getUserManager().isLoggedIn()) {
			String title = getString(R.string.login_title_update);
			header.getButton().setText(title);

			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("io.cynevel.intent.login.action", R.id.login);
			intent.putExtra("io.cynevel.intent.login.expire", true);
			startActivityForResult(intent, 5);

			overridePendingTransition(R.anim.fade_in, R.anim.nothing);
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		app.trackScreen(AnalyticsConstants.Screen.Favorites);
	}

	/**
	 * <h2>Tabs</h2>
	 * <p/>
	 * Create the Event and Exhibitor tabs.
	 */
	private void loadPages(){
		// Fragments
		final ArrayList<PageFragment> list = new ArrayList<PageFragment>();
		list.add(FavoriteEventsFragment.newInstance(eventInfo));
		list.add(FavoriteExhibitorsFragment.newInstance(eventInfo));

		FavoriteService favoriteService = ((TFApplication) getApplication()).getFavoriteService();
		// If both favorite lists are empty, a sync starts right away. show() itself runs sync(),
		// and sync() hides the dialog again when no user is logged in.
		if (favoriteService.getFavoriteBusinesses(eventInfo.venueId, eventInfo.id, false ).size() == 0 &&
				favoriteService.getFavoriteEvents(eventInfo.venueId, eventInfo.id, false).size() == 0) {
			syncDialog.show();
		}

		pagerAdapter = new TabPagerAdapter<PageFragment>(getSupportFragmentManager(), getBaseContext(), list);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The limit equals the page count, which is 2 here, so both fragments stay alive and
		// refresh can reload each of them.
		viewPager.setOffscreenPageLimit(list.size());
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void refresh() {
		String title = getString(R.string.login_title_update);
		header.getButton().setText(title);
		if (pagerAdapter != null) {
			// Calls onResume directly because that is where each page rereads its favorites from
			// the store and refills its adapter.
			for (PageFragment page : pagerAdapter.getPages()) {
				page.onResume();
			}
		}

		// Reached from the dialog's delayed callback after a sync succeeds or its reply fails to
		// parse, so the dialog closes here.
		syncDialog.hide();
	}

	private void setupTabs(){
		// Sliding Tabs
		SlidingTabLayout bottomBar = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		bottomBar.setCustomTabView(R.layout.sliding_tab, 0);
		bottomBar.setSelectedIndicatorColors(eventInfo.getPrimaryColor());
		bottomBar.setViewPager(viewPager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);

		// Only an OK result for request code 5 counts, and only while the Login module is on. The
		// returned action must be R.id.login to start a sync; any other value, including the
		// default 0, is ignored.
		if(eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Login) && requestCode == 5 && resultCode == Activity.RESULT_OK) {
			int action = intent.getIntExtra("io.cynevel.intent.login.action", 0);

			switch (action) {
				case R.id.login:
					syncDialog.show();
					break;
				default:
					break;
			}
		}
	}

}
