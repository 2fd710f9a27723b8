/*
 * Shows the events in one time window as a list, filtered by category, zone or participant unless
 * viewAll is set, and ordered by start date. A factory builds the instance and setters choose the
 * filter. onCreateView then builds the adapter and the query, and onViewCreated calls refresh,
 * which clears the list and runs loadEvents. loadEvents sets a background thread priority, runs
 * the query, and passes the rows to displayEvents, which fills the adapter and switches the state
 * view. hasEvents runs the same query as an existence check, so callers can skip windows that have
 * no events.
 */
package io.cynevel.app.views.event.list;

import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.EndlessScrollListener;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.DatabaseModel;
import io.cynevel.app.model.EventParticipantBind;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.Date;
import java.util.List;

/**
 * Shows all events on a given day on a given times, ordered
 * by schedule. (see EventTimelineActivity)
 */
public class EventListFragment extends PageFragment implements View.OnClickListener, EndlessScrollListener.LoadingCheck {

    private EventListAdapter adapter;
    private StateView stateView;
    /**
     * A value of 0 means no zone filter, and participantId uses 0 the same way.
     */
    private long zoneId = 0;
    private String category;
    private boolean viewAll = false;
    private long participantId = 0;
    protected String title;

    protected Date startDate;
    protected Date endDate;
    protected int color;

    protected EventInfoItem eventInfo;
    /**
     * A value of -1 means nothing has been loaded yet. After the first load it counts loaded rows
     * in steps of 15.
     */
    private int offset = -1;

    /**
     * Built once in onCreateView and reused by every loadEvents call, so setters called after the
     * view exists do not change what is loaded.
     */
    private From query = null;

    /**
     * Creates a new instance for fragment that will show a list of EventItem
     *
     * @param eventInfo The idEvent to show events in
     * @param title     The title for this list
     * @param color     Color of the tag
     */
    public static EventListFragmentBinder newInstance(
            EventInfoItem eventInfo, String title, Date startDate,
            Date endDate, int color) {
        // Returns the subclass so that loadEvents and displayEvents run with its thread dispatch
        // rather than on the caller's thread.
        EventListFragmentBinder f = new EventListFragmentBinder();
        f.eventInfo = eventInfo;
        f.color = color;
        f.title = title;
        f.startDate = startDate;
        f.endDate = endDate;
        return f;
    }

    /**
     * Builds a query when we want to show events
     */
    private From buildQuery() {

        // Both bounds are inclusive and compared as epoch milliseconds, and a null bound becomes
        // 0.
        From query = new Select().from(EventItem.class).as("e")
                .where("e.startDate >= ?",
                        startDate == null ? 0 : startDate.getTime())
                .where("e.startDate <= ?",
                        endDate == null ? 0 : endDate.getTime())
                .orderBy("e.startDate");

        if (!viewAll) {
            /* We'll filter by category, zoneId or participant, but only one of them. */
            if (category != null) {
                // Only one filter is applied, checked in this order: category, then zone, then
                // participant. LIKE with wildcards on both sides matches the category anywhere in
                // the stored categories text.
                query = query.where("e.categories LIKE ?", "%" + category + "%");
            } else if (zoneId != 0) {
                query = query.where("e.zoneId = ?", zoneId);
            } else if (participantId != 0) {
                // The join can yield one row per matching bind row, and groupBy on e.id folds
                // these back into one row per event.
                query = query.join(EventParticipantBind.class).as("p")
                        .on("p.eventId = e.id").where("p.participantId = ?",
                                participantId).groupBy("e.id");
            } else {
                // With no filter set, only events whose categories value is exactly '[]' are
                // listed.
                query = query.where("e.categories = '[]'");
            }
        }

        return query;
    }

    public void setZoneId(long zoneId) {
        this.zoneId = zoneId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void displayEvents(final List<EventItem> items) {
        AppLog.info("EventListFragment", "Selected " + items.size()
                + " items");
        adapter.addItems(items);

        // Counts every item in the adapter, not just this batch, so the empty view shows only when
        // nothing is listed at all.
        if (adapter.getItemCount() == 0) {
            stateView.showNoContent();
        } else {
            stateView.showContent();
        }

    }

    public void setViewAll(boolean viewAll) {
        this.viewAll = viewAll;
    }

    @Override
    public boolean isLoadBlocked() {
        // Loading is blocked once the offset runs ahead of the rows shown. After one load, offset
        // is 15, so if only 10 rows came back, 15 > 10 and further loads are refused.
        return offset != -1 && offset > adapter.getItemCount();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setParticipantId(final long id) {
        this.participantId = id;
    }

    /**
     * Checks if there actually are any events and should be used to determine
     * whether we should add the tab to the view at all.
     */
    public boolean hasEvents() {
        // Builds a fresh query from the current fields, so it can be called before the view
        // exists, but only after the setters.
        return buildQuery().exists();
    }

    public void loadEvents() {

        final int limit = 15;
        // Lowers the priority of the thread this runs on, which is the background executor thread
        // when called through the subclass.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        List<EventItem> events = query.execute();
        DatabaseModel.load(events);
        // Turns the -1 sentinel into 0 before adding the page size. A first load goes from -1 to 0
        // to 15, and a second goes to 30.
        offset = offset == -1 ? 0 : offset;
        offset = offset + limit;

        displayEvents(events);
    }

    public boolean refresh() {

        // The state view is set in onCreateView, so before that this does nothing and reports
        // false.
        if (stateView == null) {
            return false;
        }

        stateView.showLoading();
        // The offset is reset and the adapter cleared before loading, so the list is replaced
        // rather than appended to.
        offset = -1;
        adapter.clear();

        loadEvents();

        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.recycler_view, container, false);
        final ScrollObservingLinearLayoutManager layoutManager = new ScrollObservingLinearLayoutManager(
                getActivity(), container.getRootView().findViewById(R.id.header));
        final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);

        // Created without a favorite service. The reference date is set to now, so events that
        // already started are highlighted.
        adapter = new EventListAdapter(getActivity(), eventInfo, color);
        adapter.resetReferenceDate();
        recyclerView.setAdapter(adapter);

        /* Add item decorations */
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        // The sticky decoration reads getHeaderId from the adapter to decide where headers go.
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

        stateView = (StateView) root.findViewById(R.id.multistate);
        stateView.setOnTapToRetryClickListener(this);

        query = buildQuery();

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads data once the view exists, which is after onCreateView has built the query that
        // loadEvents runs.
        refresh();
    }

    @Override
    public void onClick(View v) {
        // Tapping retry on the state view reloads the list.
        refresh();
    }

}
