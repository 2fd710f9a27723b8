/*
 * Lists the current event's favorite events on a scrolling page, sorted by start date, with sticky
 * day headers. onCreateView builds the list adapter and the state view. onResume rereads the
 * favorites from the app's FavoriteService each time, so the host activity can force a reload by
 * calling onResume. An empty result swaps the list for a message whose button, through onClick,
 * opens the event theme screen.
 */
package io.cynevel.app.views.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.event.category.EventThemeActivity_;
import io.cynevel.app.views.event.list.EventListAdapter;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoriteEventsFragment extends PageFragment implements View.OnClickListener {

	private EventListAdapter eventsAdapter;
	private EventInfoItem eventInfo;

	private StateView stateView;

	/**
	 * eventInfo is held only in this field and is never put into an arguments Bundle, so build the
	 * fragment through this method. A fragment that the system recreates takes the app's event
	 * info in onCreateView.
	 */
	public static FavoriteEventsFragment newInstance(EventInfoItem eventInfo){
		FavoriteEventsFragment instance = new FavoriteEventsFragment();
		instance.eventInfo = eventInfo;
		return instance;
	}

	// Orders events by start date, events without a start date first
	class StartDateComparator implements Comparator<EventItem>
	{
		/**
		 * Null start dates sort before any date. A null date against a set date gives -1, two
		 * nulls give 0, and two set dates fall back to compareTo.
		 */
		public int compareStartDates(EventItem left, EventItem right) {
			return left.getStartDate() == null && right.getStartDate() == null ? 0 : left.getStartDate() == null ? -1 : right.getStartDate() == null ? 1 : left.getStartDate().compareTo(right.getStartDate());
		}

		@Override
		public int compare(EventItem left, EventItem right) {
			return compareStartDates(left, right);
		}

	}

	private void loadEvents(){
		List<EventItem> favoriteEvents = ((TFApplication) getActivity().getApplication()).getFavoriteService().getFavoriteEvents(eventInfo.venueId, eventInfo.id, false);
		try {
			// Sorts the list returned by the service in place. An IllegalArgumentException from
			// the sort is only printed, and loading goes on with the list as it stands.
			Collections.sort(favoriteEvents, new StartDateComparator());
		} catch(IllegalArgumentException iae) {
			iae.printStackTrace();
		}

		AppLog.info("FavoriteEventFragment", "Loaded "+ favoriteEvents.size() +" events");

		// Clearing first stops repeated onResume calls from stacking duplicate rows.
		eventsAdapter.clear();
		eventsAdapter.addItems(favoriteEvents);
		// The empty state follows the adapter's item count, not the size of the list passed in.
		if(eventsAdapter.getItemCount() == 0){
			stateView.showGeneralError(getString(R.string.favorites_no_events), false, getString(R.string.favorites_no_events_button));
		} else {
			stateView.showContent();
		}
	}

	@Override
	public int getTitleResId(){
		return R.string.event;
	}

	@Override
	public void onClick(View v) {
		// Reached from the empty state's button, which onCreateView registers as the retry
		// listener.
		Intent intent = new Intent(getActivity(), EventThemeActivity_.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.recycler_view, container, false);

		stateView = (StateView) view.findViewById(R.id.multistate);
		stateView.setOnTapToRetryClickListener(this);

		if (eventInfo == null)
			eventInfo = ((TFApplication) getActivity().getApplication()).getEventInfo();
		eventsAdapter = new EventListAdapter(getActivity(), eventInfo, ((TFApplication) getActivity().getApplication()).getFavoriteService(), eventInfo.getPrimaryColor());
		eventsAdapter.enableDayHeaders();
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
		// Hands the layout manager the activity's header view, found through the container's root
		// view, so container must not be null here.
		recyclerView.setLayoutManager(new ScrollObservingLinearLayoutManager(getActivity(), container.getRootView().findViewById(R.id.header)));
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
		// The sticky header decoration reads its headers from the same adapter, which has day
		// headers enabled above.
		recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(eventsAdapter));
		recyclerView.setAdapter(eventsAdapter);
		return view;
	}

	@Override
	public void onResume(){
		super.onResume();
		loadEvents();
	}

}
