/*
 * Shows the stored deals in a list with sticky section headers. Once its views are bound, init
 * locks the screen to portrait, styles the header from the inherited eventInfo, builds the list
 * and then queues loadDeals. loadDeals reads every DealItem from the local database in random
 * order, hands them to DealAdapter and switches the state view between content and empty. The
 * header, recycler and state view fields must be assigned before init runs.
 */
package io.cynevel.app.views.deal.list;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.DealItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.List;

/**
 * Shows the list of deals
 */
@SuppressLint("Registered")
public class DealActivity extends MenuActivity
{
	/**
	 * Created in setupList and used by loadDeals, so loadDeals must not run before setupList.
	 */
	private	DealAdapter	adapter;

	protected HeaderView header;

	protected RecyclerView	recycler;

	protected StateView		stateView;

	@Override
	public void onStart()
	{
		super.onStart();
		app.trackScreen(AnalyticsConstants.Screen.Deals);
	}



	/**
	 * Setup the toolbar text
	 */
	private void setupHeader()
	{
		this.header.setSubtitle(getString(R.string.header_deal_sub, eventInfo.title));
		header.setLineColor(eventInfo.getPrimaryColor());
		header.setBackgroundColor(eventInfo.getBackgroundColor());
		header.setImageVisible(false);
		header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.DealsView));
	}

	/**
	 * Setup the list
	 */
	private void setupList()
	{		
		ScrollObservingLinearLayoutManager layoutManager = new ScrollObservingLinearLayoutManager(this, header, true);
		recycler.setLayoutManager(layoutManager);
		adapter = new DealAdapter(this, eventInfo.getPrimaryColor());
		recycler.setAdapter(adapter);
		recycler.setScrollBarSize(0);

		// Draws section headers from DealAdapter's getHeaderId and header view holders;
		// consecutive rows with the same id share one header.
		StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
		recycler.addItemDecoration(headersDecor);
		
		// Posting with a zero delay on the current thread's looper runs loadDeals on a later pass
		// of the message loop, after init and the lifecycle callback that called it have returned,
		// not inside them.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDeals();
			}
		}, 0);
	}

	protected void init()
	{
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setupHeader();
		this.setupList();
	}

	/**
	 * Load the local data, and log the persisted items
	 */
	public void loadDeals()
	{
		stateView.showLoading();
		// RANDOM() gives a new row order on every load; the query runs on the calling thread.
		List<DealItem> items = new Select().from(DealItem.class).orderBy("RANDOM()").execute();

		AppLog.info("DealActivity", "Found " + items.size() + " items");

		// addDeals appends to what the adapter already holds. getItemCount() returns the adapter's full item
		// count, so any earlier items count too.
		this.adapter.addDeals(items);
		if (this.adapter.getItemCount() > 0)
			stateView.showContent();
		else
			stateView.showNoContent();
	}
}
