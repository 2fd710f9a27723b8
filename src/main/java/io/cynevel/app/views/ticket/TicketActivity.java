/*
 * Ticket list screen. Once the subclass has bound header, recycler and stateView, init styles the
 * header, installs the adapter and retry handler, and starts the fetch. The activity is itself the
 * fetch callback: onSuccess fills the adapter and picks the content or empty state. onError shows
 * the network error, whose tap-to-retry runs loadTickets again.
 */
package io.cynevel.app.views.ticket;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.TicketType;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;

import java.util.ArrayList;

/**
 * Store: lists the event's enabled ticket types. A row opens the ticket's web link or the amount
 * screen (TicketType.buildIntent).
 */
@SuppressLint("Registered")
public class TicketActivity extends MenuActivity implements ResultCallback<ArrayList<TicketType>>
{
	private TicketListAdapter adapter;

	protected HeaderView header;

	protected RecyclerView recycler;

	protected StateView stateView;

	private void setupHeader()
	{
		header.setLineColor(eventInfo.getPrimaryColor());
		header.setBackgroundColor(eventInfo.getBackgroundColor());
		header.setImageVisible(false);
		header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.StoreView));
	}

	private void setupList()
	{
		recycler.setLayoutManager(new ScrollObservingLinearLayoutManager(this, header, true));
		adapter = new TicketListAdapter(this);
		recycler.setAdapter(adapter);

		stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTickets();
			}
		});
	}

	/**
	 * Called by TicketActivity_ after the views are bound. The adapter must exist before
	 * loadTickets runs, since onSuccess adds to it.
	 */
	protected void init()
	{
		setupHeader();
		setupList();
		loadTickets();
	}

	public void loadTickets()
	{
		stateView.showLoading();
		TicketType.fetchTicketTypes(this);
	}

	@Override
	public void onSuccess(ArrayList<TicketType> ticketTypes)
	{
		AppLog.info("TicketActivity", "Found " + ticketTypes.size() + " ticket types");

		adapter.addItems(ticketTypes);
		// The count after adding decides the state; an empty result shows the no-content state.
		if (adapter.getItemCount() > 0)
			stateView.showContent();
		else
			stateView.showNoContent();
	}

	@Override
	public void onError(Error error)
	{
		// error may be null, in which case "null" is logged.
		AppLog.info("TicketActivity", "Couldn't fetch ticket types: " + (error != null ? error.getMessage() : null));
		stateView.showNetworkError();
	}
}
