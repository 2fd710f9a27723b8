/*
 * Shows the users who match the signed-in user as a recycler list, with a state view that moves
 * between loading, content, empty and network-error states. onCreateView builds the list and the
 * state view, stores the signed-in user, and then starts loadMatches. On success, loadMatches
 * drops that user from the fetched list and passes the rest to showMatches; on failure it shows
 * the network error. Tapping retry comes back through onClick into loadMatches, so a retry takes
 * the same path as the first load. MatchListFragment_ runs the loading on a background thread and
 * the display on the UI thread.
 */
package io.cynevel.app.views.user.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.User;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MatchListFragment
    extends PageFragment
    implements View.OnClickListener
{

    /**
     * Built in onCreateView before loadMatches starts, so every load result has an adapter to
     * fill; each showMatches call empties it and refills it.
     */
    private ItemListAdapter adapter;
    private StateView stateView;
    private User currentUser;

    /**
     * Returns MatchListFragment_, so loadMatches runs on a background task and showMatches runs on
     * the UI thread.
     */
    public static MatchListFragment_ create() {
        return new MatchListFragment_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // create view
        View view = inflater.inflate(R.layout.recycler_view, container, false);

        // setup recycler view
        ScrollObservingLinearLayoutManager layoutManager = new ScrollObservingLinearLayoutManager(
            getActivity(),
            container.getRootView().findViewById(R.id.header),
            true
        );

        TFApplication app = (TFApplication) getActivity().getApplication();
        EventInfoItem eventInfo = app.getEventInfo();
        stateView = (StateView) view.findViewById(R.id.multistate);
        stateView.setOnTapToRetryClickListener(this);
        // The loading state stays until the first result or failure replaces it.
        stateView.showLoading();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemListAdapter(getActivity(), eventInfo, eventInfo.getPrimaryColor());
        recyclerView.setAdapter(adapter);
        recyclerView.setScrollBarSize(0);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        // Read once each time the view is created; a null user means nothing is filtered out of
        // the results.
        currentUser = app.getUserManager().getCurrentUser();
        loadMatches();
        return view;
    }

    @Override
    public int getTitleResId() {
        return R.string.user_match_tab;
    }

    protected void showMatches(List<User> users) {
        adapter.clear();
        adapter.addItems(users);
        // The count comes from the adapter, not the fetched list, so a fetch that returns nothing,
        // or only the signed-in user, ends in the no-content state.
        if (adapter.getItemCount() > 0) {
            stateView.showContent();
        } else {
            stateView.showNoContent();
        }
    }

    protected void loadMatches() {
        // Lowers the priority of whichever thread calls this; through MatchListFragment_ that is
        // the background executor's worker thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        User.fetchMatchingUsers().addCallbacks(new DoneCallback<ArrayList<User>>() {
            @Override
            public void onDone(ArrayList<User> users) {
                if (currentUser != null) { // filter out current user.
                    for (Iterator<User> iterator = users.iterator(); iterator.hasNext(); ) {
                        User ref = iterator.next();
                        // Ids are compared with equals, not by reference, and the loop breaks
                        // after the first hit, so at most one entry is removed.
                        if (ref.id().equals(currentUser.id())) {
                            iterator.remove();
                            break;
                        }
                    }
                }

                AppLog.info("UserListFragment", "Data found: " + users.size());
                showMatches(users);
            }
        }, new FailCallback() {
            // A failure shows the network error, whose retry loads again.
            public void onError(Error e) {
                AppLog.debug("UserListFragment", "Failed to fetch data: " + e.getMessage());
                // Posting to the state view makes the switch to the error state run on the UI
                // thread, whichever thread reports the failure.
                stateView.post(new Runnable() {
                    @Override
                    public void run() {
                        stateView.showNetworkError();
                    }
                });
            }

            @Override
            public void onFail(Object o) {
                // The failure object is cast to Error, so a failure of any other type throws a
                // ClassCastException here.
                this.onError((Error) o);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // This is also the tap-to-retry handler set in onCreateView; it shows loading first, so
        // the error disappears while the new fetch runs.
        stateView.showLoading();
        loadMatches();
    }
}
