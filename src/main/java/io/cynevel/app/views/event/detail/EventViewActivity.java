/*
 * Shows one event's detail screen: a collapsible header with title, type, time and image, above
 * swipeable tabs for info, other events in the same zone, and notes. onCreate resolves the event
 * id from the intent, then loads the event from the local database or fetches and saves it. It
 * then runs setupHeader, loadEventContent and setupTabs in that order, because setupTabs binds the
 * ViewPager that loadEventContent assigns. As the header host of the scroll-observing layout
 * manager, it supplies measured heights and resizes and fades the header in setHeaderHeight.
 * onActivityResult toggles the favorite state after login.
 */
package io.cynevel.app.views.event.detail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.component.InfoDialogFragment;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.component.SlidingTabLayout;
import io.cynevel.app.component.TabPagerAdapter;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.views.exhibitor.detail.ExhibitorNoteFragment;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

public class EventViewActivity extends MenuActivity implements ScrollObservingLinearLayoutManager.HeaderHost,
		ExhibitorNoteFragment.ImageCapture.Owner {

	private static final String TAG = "EventViewActivity";

	private FavoriteService favoritesService;
	private ExhibitorNoteFragment.ImageCapture imageCapture;
	private int headerColor;
	private EventItem event;
	EventInfoFragment infoFragment;

	/**
	 * Measured once by the layout listener in setupHeader, and 0 until the first layout pass.
	 */
	private int headerStartHeight;
	private int headerContentHeight;
	private int timestampHeight;
	private ViewPager viewPager;

	private void setupHeader(EventItem event) {
		ImageButton backButton = (ImageButton) findViewById(R.id.header_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(event.getTitle());
		TextView headerSubtitle = (TextView) findViewById(R.id.header_subtitle);
		headerSubtitle.setText(event.getProgramType().toUpperCase());
		int visibility = event.getProgramType().isEmpty() ? View.GONE : View.VISIBLE;
		headerSubtitle.setVisibility(visibility);

		TextView headerStartTime = (TextView) findViewById(R.id.header_time);
		headerStartTime.setText(event.getTimeString());
		TextView headerDate = (TextView) findViewById(R.id.header_date);
		headerDate.setText(event.getDateString());

		findViewById(R.id.timestamp).setBackgroundColor(headerColor);
		findViewById(R.id.header_line).setBackgroundColor(headerColor);

		final NetworkImageView headerImage = (NetworkImageView) findViewById(R.id.header_image);
		headerImage.setDefaultImageResId(R.drawable.headerevent);
		headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The default header drawable stays unless an EventView info view exists with a non-empty
		// image URL.
		EventInfoView view = EventInfoView.getViewByType(EventInfoView.ViewKind.EventView);
		if (view != null && !view.getImageUrl().isEmpty()) {
			headerImage.setImageUrl(view.getImageUrl(), TFApplication.apiClient.imageLoader);
			headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		// Heights are only known after layout, so they are read in the first global layout
		// callback. The listener then removes itself so later layouts keep these start values.
		// headerContentHeight adds the status bar height.
		final View headerView = findViewById(R.id.header);
		headerView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								headerStartHeight = findViewById(R.id.header).getHeight();
								timestampHeight = findViewById(R.id.timestamp).getHeight();
								headerContentHeight = findViewById(R.id.header_container)
										.getHeight() + getStatusBarHeight();
								headerView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
						});
	}

	private void setupTabs() {
		SlidingTabLayout slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		slidingTabs.setCustomTabView(R.layout.sliding_tab, 0);
		slidingTabs.setSelectedIndicatorColors(headerColor);
		slidingTabs.setViewPager(viewPager);
	}

	public void loadEventContent(EventItem event) {
		ArrayList<PageFragment> fragments = new ArrayList<PageFragment>();
		// With a null event no tabs are built, and the pager gets an empty adapter.
		if (event != null) {
			app.trackEvent(AnalyticsConstants.EventCategory.Shown, event.getType(), event);
			infoFragment = EventInfoFragment.newInstance(this, event);
			fragments.add(infoFragment);
			// True when another event shares this event's zone. The zone tab is added only then,
			// and only for a non-zero zone.
			boolean hasProgram = new Select().from(EventItem.class)
					.where("zoneId = ? AND id != ?", event.getZoneId(), event.id())
					.exists();
			if (hasProgram && event.getZoneId() != 0) {
				fragments.add(EventZoneFragment.newInstance(event, eventInfo,
						headerColor));
			}
			if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Notes)) {
				fragments.add(ExhibitorNoteFragment.newInstance(imageCapture,
						eventInfo, event));
			}
		}

		TabPagerAdapter<PageFragment> adapter = new TabPagerAdapter<PageFragment>(getSupportFragmentManager(),
				getBaseContext(), fragments);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps every tab's page alive while offscreen.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(adapter);
	}

	@Override
	public int getCurrentHeaderHeight() {
		return findViewById(R.id.header).getHeight();
	}

	@Override
	public int getHeaderContentHeight() {
		return headerContentHeight;
	}

	@Override
	public int getHeaderStartHeight() {
		return headerStartHeight;
	}

	@Override
	public ExhibitorNoteFragment.ImageCapture getImageCapture() {
		return imageCapture;
	}

	protected Long getEventId() {
		Intent intent = getIntent();
		// A long extra of 0 means none was given, and the id is then parsed from the LINK_ARGUMENT
		// string extra. If that extra is absent or not a number, the NumberFormatException is
		// caught and 0 is returned.
		Long id = intent.getLongExtra("io.cynevel.intent.event.id", 0);
		if (id == 0) {
			try {
				id = Long.parseLong(intent.getStringExtra("LINK_ARGUMENT"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	@Override
	protected void onActivityResult(int originalRequest, int result, Intent i) {
		super.onActivityResult(originalRequest, result, i);
		// The image capture helper sees every result before the login handling below.
		imageCapture.handleActivityResult(originalRequest, result, i);
		if (infoFragment != null && event != null && i != null) {
			switch (i.getIntExtra("io.cynevel.intent.login.action", 0)) {
			// toggle favorite after login
			case 41:
				// Chooses add or remove from the current favorite state. The info dialog appears
				// only when hasFavorite reports nothing for this event info's venue and id.
				if (!favoritesService.isFavorite(event)) {
					AppLog.info(TAG, "Adding favorite: " + event);
					app.trackEvent(AnalyticsConstants.EventAction.FavoritesAdd, event);

					if (!favoritesService.hasFavorite(eventInfo.venueId, eventInfo.id)) {
						InfoDialogFragment dialog = InfoDialogFragment.newInstance(
								R.string.dialog_add_favorite_title,
								getString(R.string.dialog_add_event_favorite_body));
						dialog.show(getSupportFragmentManager(), "info");
					}
					favoritesService.addFavorite(eventInfo.venueId, eventInfo.id, event);
				} else {
					AppLog.info(TAG, "Removing favorite: " + event);
					app.trackEvent(AnalyticsConstants.EventAction.FavoritesRemove, event);
					favoritesService.removeFavorite(event);
				}
				AppLog.info(TAG, "Set favorite: " + favoritesService.isFavorite(event));
				// The fragment is updated from the service's state after the change, not from the
				// branch taken.
				infoFragment.setFavorite(favoritesService.isFavorite(event));
				break;
			default:
				AppLog.info(TAG, "Unknown intent action");
				break;
			}
		} else {
			AppLog.info(TAG,
					"Missing infoFragment: " + (infoFragment != null)
							+ ", missing item: " + (event != null)
							+ ", missing data: " + (i != null));
		}
	}

	@Override
	public void onBackPressed() {
		// Calls finish directly and applies the left slide animations instead of the default back
		// handling.
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.event_view_activity);

		imageCapture = new ExhibitorNoteFragment.ImageCapture(this);
		favoritesService = app.getFavoriteService();

		Intent intent = getIntent();
		// Takes the color from the intent and falls back to the event info's primary color. It is
		// used for the timestamp, the header line and the tab indicator.
		headerColor = intent.getIntExtra("io.cynevel.intent.event.color",
				eventInfo.getPrimaryColor());
		// Try and fetch from ID
		Long id = getEventId();
		AppLog.info(TAG, "id is: " + id);
		// A null result, such as when no stored event has this id, triggers the fetch below.
		event = new Select().from(EventItem.class).where("id = ?", id).executeSingle();
		if (event != null) {
			event.onLoad();
			setupHeader(event);
			loadEventContent(event);
			setupTabs();
		} else {
			// try and fetch
			AppLog.info(TAG, "Couldn't find event with id: " + id + ", trying fetching...");
			EventItem.fetch(id, new ResultCallback<EventItem>() {
				@Override
				public void onSuccess(final EventItem item) {
					// Stored, so that tabs the system recreates can read the event back.
					item.save();
					// View setup is posted with runOnUiThread in the same header, content, tabs
					// order as the local path.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							event = item;
							setupHeader(item);
							loadEventContent(item);
							setupTabs();
						}
					});
				}

				@Override
				public void onError(Error e) {
					// On failure only a debug log is written, and no header or tabs are set up.
					AppLog.debug(TAG, "Error fetching event, error: " + e.getMessage());
				}
			});
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		app.trackScreen(AnalyticsConstants.Screen.Details);
	}

	@Override
	public void setHeaderHeight(int height) {
		// travelDistance is how far the given height exceeds the timestamp plus content height.
		// Alpha is (travel + 10) * 0.05 clamped to 0..1. A travel of -10 or less gives 0, 0 gives
		// 0.5, and 10 or more gives 1, so the timestamp fades over those 20 pixels.
		int travelDistance = height - (timestampHeight + headerContentHeight);
		float alpha = (travelDistance + 10f) * (0.5f * (1f / 10f));
		alpha = Math.max(0, Math.min(1, alpha));
		findViewById(R.id.timestamp).setAlpha(alpha);

		View view = findViewById(R.id.header);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		// The weight is zeroed so the LinearLayout uses this fixed height instead of sharing
		// leftover space.
		params.height = height;
		params.weight = 0.0f;
		view.requestLayout();
	}

}
