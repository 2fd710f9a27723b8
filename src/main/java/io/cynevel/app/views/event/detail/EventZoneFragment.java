/*
 * Program tab listing the other events held in the same zone as the shown event, sorted by start
 * date under sticky day headers. newInstance stores the event, event info and colour. onCreateView
 * shows the loading state, restores those values on recreation, builds the adapter and list, then
 * calls loadEvents. loadEvents uses the state view and adapter that onCreateView creates, so it
 * only works after the view exists.
 */
package io.cynevel.app.views.event.detail;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.DatabaseModel;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.views.event.list.EventListAdapter;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.List;

public class EventZoneFragment extends PageFragment
{
    private EventListAdapter adapter;
    private StateView stateView;

    private EventInfoItem info;
    private EventItem event;
    /**
     * Colour handed to the list adapter; it is also stored in the arguments so a recreated
     * fragment keeps it.
     */
    private int color;

    public static EventZoneFragment newInstance(EventItem event, EventInfoItem info, int color)
    {
        EventZoneFragment fragment = new EventZoneFragment();
        fragment.event = event;
        fragment.color = color;
        fragment.info = info;
        // The event id and colour are kept for a fragment that the system recreates.
        Bundle args = new Bundle();
        args.putLong("io.cynevel.intent.event.id", event.id());
        args.putInt("io.cynevel.intent.event.color", color);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queries events sharing the zone id but not this event's id, loads them and appends them to
     * the adapter. Content is shown only for a positive zone id with at least one item. An event
     * with zone id 0 therefore shows no content even though other zone-0 events are added to the
     * adapter.
     */
    public void loadEvents()
    {
        if (event == null)
        {
            stateView.showNoContent();
        }
        else
        {
            List<EventItem> items = new Select().from(EventItem.class)
                    .where("zoneId = ? AND id != ?", event.getZoneId(), event.id())
                    .orderBy("startDate")
                    .execute();
            DatabaseModel.load(items);
            adapter.addItems(items);

            if (event.getZoneId() > 0 && adapter.getItemCount() > 0)
            {
                stateView.showContent();
            }
            else
            {
                stateView.showNoContent();
            }
        }
    }

    @Override
    public int getTitleResId()
    {
        return R.string.program_tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.recycler_view, container, false);

        stateView = (StateView) view.findViewById(R.id.multistate);
        stateView.showLoading();

        // A recreated fragment reads its event back from the database.
        if (info == null)
        {
            event = new Select().from(EventItem.class).where("id = ?", getArguments().getLong("io.cynevel.intent.event.id")).executeSingle();
            color = getArguments().getInt("io.cynevel.intent.event.color");
            info = ((TFApplication) getActivity().getApplication()).getEventInfo();
        }

        adapter = new EventListAdapter(getActivity(), info, color);
        adapter.enableDayHeaders();

        ScrollObservingLinearLayoutManager layoutManager = new ScrollObservingLinearLayoutManager(getContext(), getActivity());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        // Sticky headers are drawn from the adapter, whose day headers are enabled above.
        StickyRecyclerHeadersDecoration headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);

        recyclerView.setAdapter(adapter);
        // Loading runs synchronously here, once the adapter is attached and the state view is
        // showing loading.
        loadEvents();

        return view;
    }
}
