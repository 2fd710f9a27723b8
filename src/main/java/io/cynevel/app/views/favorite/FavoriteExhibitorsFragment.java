/*
 * Lists the current event's favorite exhibitors on a scrolling page, built the same way as the
 * favorite events page. onCreateView builds the adapter and the state view. onResume rereads the
 * favorite businesses from FavoriteService, clears the adapter and refills it, so the host
 * activity can reload the page by calling onResume. When the list is empty, the state view shows a
 * message whose button opens the exhibitor list screen through onClick.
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
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.exhibitor.list.ExhibitorActivity_;
import io.cynevel.app.views.exhibitor.list.ExhibitorListAdapter;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.List;

public class FavoriteExhibitorsFragment extends PageFragment implements View.OnClickListener {

	private ExhibitorListAdapter exhibitorsAdapter;
	private EventInfoItem eventInfo;

	// Views
	private StateView stateView;

	/**
	 * eventInfo lives only in the field, so create the fragment through this method. A fragment
	 * that the system recreates takes the app's event info in onCreateView.
	 */
	public static PageFragment newInstance(EventInfoItem eventInfo){
		FavoriteExhibitorsFragment instance = new FavoriteExhibitorsFragment();
		instance.eventInfo = eventInfo;
		return instance;
	}

	private void loadExhibitors(){
		// Uses a raw List, and the items go to the adapter unsorted, in the order the service
		// returns them.
		List favorites = ((TFApplication) getActivity().getApplication()).getFavoriteService().getFavoriteBusinesses(eventInfo.venueId, eventInfo.id, false);
		AppLog.info("FavoriteExhibitorFragment", "Loaded "+ favorites.size() +" businesses");

		exhibitorsAdapter.clear();
		exhibitorsAdapter.addItems(favorites);
		// Zero items replaces the list with the no-exhibitors message and its button; otherwise
		// the list is shown.
		if(exhibitorsAdapter.getItemCount() == 0){
			stateView.showGeneralError(getString(R.string.favorites_no_exhibitors), false, getString(R.string.favorites_no_exhibitors_button));
		} else {
			stateView.showContent();
		}
	}

	@Override
	public int getTitleResId(){
		return R.string.exhibitor;
	}

	@Override
	public void onClick(View v) {
		// Triggered by the empty state's button, which onCreateView registers as the retry
		// listener.
		Intent intent = new Intent(getActivity(), ExhibitorActivity_.class);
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
		// Unlike the events adapter, this constructor takes the favorite service before the event
		// info.
		exhibitorsAdapter = new ExhibitorListAdapter(getActivity(), ((TFApplication) getActivity().getApplication()).getFavoriteService(), eventInfo, eventInfo.getPrimaryColor());
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
		// Hands the layout manager the activity's header view, found through the container's root
		// view.
		recyclerView.setLayoutManager(new ScrollObservingLinearLayoutManager(getActivity(), container.getRootView().findViewById(R.id.header)));
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
		recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(exhibitorsAdapter));
		recyclerView.setAdapter(exhibitorsAdapter);
		return view;
	}

	@Override
	public void onResume(){
		super.onResume();
		loadExhibitors();
	}

}
