/*
 * Lists the events held in the exhibitor's zones in a RecyclerView grouped under sticky day
 * headers. onCreateView restores business and eventInfo if the system recreated the fragment, then
 * builds the adapter and the list, then calls loadEvents. loadEvents must run after adapter and
 * stateView exist, because it fills the one and switches the other.
 */
package io.cynevel.app.views.exhibitor.detail;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.DatabaseModel;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.views.event.list.EventListAdapter;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.List;

public class ExhibitorProgramFragment extends PageFragment {
    /**
     * Null in a recreated fragment until onCreateView reads it from the database by the id kept in
     * the arguments.
     */
    private BusinessItem business;
    private EventInfoItem eventInfo;
    private EventListAdapter adapter;

    private StateView stateView;

    @Override
    public int getTitleResId() {
        return R.string.program_tab;
    }

    public static ExhibitorProgramFragment newInstance(
            BusinessItem business,
            EventInfoItem eventInfo
    ) {
        ExhibitorProgramFragment fragment = new ExhibitorProgramFragment();

        fragment.business = business;
        fragment.eventInfo = eventInfo;
        // The business id is kept for a fragment that the system recreates.
        Bundle args = new Bundle();
        args.putLong("io.cynevel.intent.exhibitor.id", business.id());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Load the events held in the business's zones into the list
     */
    public void loadEvents() {
        // Reads events from the database whose zone is one of this business's zones, sorted by
        // start date. For example, zone ids 4 and 9 give zoneId IN (4,9).
        Long[] zoneIds = business.getZoneIds();

        List<EventItem> unorderedEvents = new Select()
            .from(EventItem.class)
            .where("zoneId IN (" + TextUtils.join(",", zoneIds) + ")")
            .orderBy("startDate")
            .execute();

        DatabaseModel.load(unorderedEvents);

        adapter.addItems(unorderedEvents);

        // Content is shown only when the business has zones and the adapter holds items. Otherwise
        // the no-content state replaces the loading state.
        if (zoneIds.length > 0 && adapter.getItemCount() > 0) {
            stateView.showContent();
        } else {
            stateView.showNoContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycler_view, container, false);
        stateView = (StateView) rootView.findViewById(R.id.multistate);
        // The loading state stays until loadEvents, which runs synchronously further down,
        // replaces it.
        stateView.showLoading();

        // A recreated fragment reads its business back from the database.
        if (business == null) {
            business = new Select().from(BusinessItem.class).where("id = ?", getArguments().getLong("io.cynevel.intent.exhibitor.id")).executeSingle();
            eventInfo = ((TFApplication) getActivity().getApplication()).getEventInfo();
        }

        adapter = new EventListAdapter(getActivity(), eventInfo, eventInfo.getPrimaryColor());
        // The day headers are drawn by the sticky header decoration added below, which is built on
        // this same adapter.
        adapter.enableDayHeaders();

        ScrollObservingLinearLayoutManager layoutManager = new ScrollObservingLinearLayoutManager(getContext(), getActivity());
        RecyclerView exhibitorRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        exhibitorRecyclerView.setLayoutManager(layoutManager);

        exhibitorRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        exhibitorRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        exhibitorRecyclerView.setAdapter(adapter);

        loadEvents();

        return rootView;
    }
}
