/*
 * Shows one paged Instagram feed inside the social tabs. onCreateView wires a RecyclerView with
 * the adapter, a header-aware layout manager, an end-of-list scroll listener and a StateView, and
 * onViewCreated then resets the cursor and requests the first page. Each fetchPosts call asks for
 * up to 10 posts after the current cursor. Its callback appends the results, advances the cursor
 * and switches the StateView between content, empty and network-error states. Scrolling near the
 * end and tap to retry both lead back into fetchPosts, which does nothing once allFetched is set.
 */
package io.cynevel.app.views.social;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.cynevel.app.component.EndlessScrollListener;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.social.PostBase;
import io.cynevel.app.model.social.SocialPost;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

public class InstagramListFragment extends PageFragment implements View.OnClickListener {

    /**
     * Paging position sent with each request. Empty means the first page, and onSuccess replaces
     * it with the paginationId of the first post received.
     */
    private String cursor = "";
    /**
     * Set once a page comes back empty or leaves an empty cursor. After that, fetchPosts returns
     * before making any request.
     */
    private boolean allFetched = false;

    private InstagramAdapter adapter;
    private StateView stateView;
    private EndlessScrollListener scrollLoader;

    public static InstagramListFragment newInstance() {
        return new InstagramListFragment();
    }

    @Override
    public int getTitleResId() {
        return R.string.instagram_tab;
    }

    public void fetchPosts() {
        if (allFetched) {
            AppLog.info("InstagramListFragment", "Fetched all instagram");
            return;
        }

        SocialPost.fetchPosts(PostBase.Network.Instagram, 10, cursor, new ResultCallback<ArrayList<SocialPost>>() {
            @Override
            public void onError(Error error) {
                if (error != null) {
                    AppLog.debug("InstagramListFragment", "Couldn't get instagram: " + error.getMessage());
                }
                stateView.showNetworkError();
            }

            @Override
            public void onSuccess(ArrayList<SocialPost> data) {
                AppLog.info("InstagramListFragment", "Items: " + data.size());

                // A page of 10 posts with a non-empty first paginationId appends 10 rows and moves
                // the cursor on. resetLoading is called only here, so the scroll listener is not
                // reset after an empty page.
                if (data.size() > 0) {
                    cursor = data.get(0).paginationId;
                    adapter.addItems(data);
                    scrollLoader.resetLoading();
                }
                if (cursor.isEmpty() || data.size() == 0) {
                    allFetched = true;
                }

                // The state depends on the adapter's total and not on this page, so an empty later
                // page still shows the rows loaded before.
                if (adapter.getItemCount() > 0) {
                    stateView.showContent();
                } else {
                    stateView.showNoContent();
                }
            }
        });
    }

    /**
     * Tap to retry starts again from the first page, so the rows already shown are cleared.
     * allFetched is left unchanged.
     */
    @Override
    public void onClick(View view) {
        cursor = "";
        adapter.clear();
        stateView.showLoading();
        fetchPosts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycler_view, parent, false);

        // The header lives in the activity's layout, outside this fragment's view, so it is looked
        // up from the parent's root view.
        ScrollObservingLinearLayoutManager layoutManager = new ScrollObservingLinearLayoutManager(getActivity(), parent.getRootView().findViewById(R.id.header));
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        scrollLoader = new EndlessScrollListener(recyclerView, layoutManager, 15, null);
        scrollLoader.setOnLoadMoreListener(new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchPosts();
            }
        });

        stateView = (StateView) rootView.findViewById(R.id.multistate);
        stateView.setOnTapToRetryClickListener(this);

        adapter = new InstagramAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        cursor = "";
        stateView.showLoading();
        // This runs after onCreateView, so the stateView, adapter and scrollLoader used by
        // fetchPosts and its callback already exist.
        fetchPosts();
        super.onViewCreated(view, savedInstanceState);
    }
}
