/*
 * Shows the paged Twitter feed in one social tab. onCreateView builds the RecyclerView, a
 * header-aware layout manager, an end-of-list scroll listener, the adapter and a StateView, and
 * onViewCreated resets the cursor and loads the first page. fetchPosts requests up to 10 posts
 * after the cursor. Its callback appends them, advances the cursor, and picks the content, empty
 * or network-error state. Further loads come from scrolling near the end and from tap to retry,
 * and they stop once allFetched is true.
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

public class TwitterListFragment extends PageFragment implements View.OnClickListener {

    /**
     * Empty asks for the first page. Each non-empty page replaces it with the paginationId of that
     * page's first post.
     */
    private String cursor = "";
    private boolean allFetched = false;

    private TwitterAdapter adapter;
    private StateView stateView;
    private EndlessScrollListener scrollLoader;

    public static TwitterListFragment newInstance() {
        return new TwitterListFragment();
    }

    @Override
    public int getTitleResId() {
        return R.string.twitter_tab;
    }


    public void fetchPosts() {
        if (allFetched) {
            AppLog.info("TwitterListFragment", "Fetched all twitter");
            return;
        }

        SocialPost.fetchPosts(PostBase.Network.Twitter, 10, cursor, new ResultCallback<ArrayList<SocialPost>>() {
            @Override
            public void onError(Error error) {
                if (error != null) {
                    AppLog.debug("TwitterListFragment", "Couldn't get twitter: " + error.getMessage());
                }
                stateView.showNetworkError();
                // A failed request clears allFetched, so a later scroll or retry will request
                // again.
                allFetched = false;
            }

            @Override
            public void onSuccess(ArrayList<SocialPost> data) {
                AppLog.info("TwitterListFragment", "Items: " + data.size());

                if (data.size() > 0) {
                    cursor = data.get(0).paginationId;
                    // addItems removes the last post from data itself, and the checks below then
                    // see the shorter list.
                    adapter.addItems(data);

                    // prepare for loading more data
                    scrollLoader.resetLoading();
                }
                // Because data has already been shortened, a page of exactly 1 post counts as
                // empty here. It adds no row but still sets allFetched.
                if (cursor.isEmpty() || data.size() == 0) {
                    allFetched = true;
                }

                // The state is decided on everything loaded so far, so an empty last page keeps
                // the earlier rows visible.
                if (adapter.getItemCount() > 0) {
                    stateView.showContent();
                } else {
                    stateView.showNoContent();
                }
            }
        });
    }

    /**
     * Retry restarts from the first page, so the rows already shown are cleared.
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

        // Setup scroll listeners w/ header
        ScrollObservingLinearLayoutManager layoutManager = new ScrollObservingLinearLayoutManager(getActivity(), parent.getRootView().findViewById(R.id.header));
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        scrollLoader = new EndlessScrollListener(recyclerView, layoutManager, 15,null);
        scrollLoader.setOnLoadMoreListener(new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchPosts();
            }
        });

        // setup state / loading handler
        stateView = (StateView) rootView.findViewById(R.id.multistate);
        stateView.setOnTapToRetryClickListener(this);

        adapter = new TwitterAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        cursor = "";
        stateView.showLoading();
        // This is called after onCreateView has assigned stateView, adapter and scrollLoader,
        // which fetchPosts and its callback use.
        fetchPosts();
        super.onViewCreated(view, savedInstanceState);
    }
}
