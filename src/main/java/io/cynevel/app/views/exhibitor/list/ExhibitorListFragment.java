/*
 * Loads business items, optionally limited to one product category and excluding the "restaurant"
 * type, sorted by lowercase name. It shows them through ExhibitorListAdapter in a RecyclerView
 * with dividers, sticky letter headers and a fast scroller. onCreateView builds the state view and
 * adapter. onResume and tap-to-retry call loadItems, which runs the query and passes the list to
 * showItems. showItems replaces the adapter's content and switches the state view to content or
 * no-content. The threaded subclass overrides loadItems and showItems to query in the background
 * and display on the UI thread.
 */
package io.cynevel.app.views.exhibitor.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.BusinessCategory;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.widgets.FastScroller;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.List;

public
class ExhibitorListFragment extends PageFragment implements View.OnClickListener {

    /**
     * Set by newInstance and kept only in this field; 0 means all items.
     */
    protected Long productId = 0L;
    private
    StateView stateView;
    private
    ExhibitorListAdapter adapter;

    public ExhibitorListFragment() {
    }

    /**
     * Returns the threaded subclass, so queries made through this factory run off the UI thread.
     */
    public static
    ExhibitorListFragmentThreaded newInstance(Long productId) {
        ExhibitorListFragmentThreaded instance = new ExhibitorListFragmentThreaded();
        instance.productId = productId;
        return instance;
    }

    protected void loadItems()
    {
        // Lowers the priority of whichever thread runs the query; in the threaded subclass, that
        // is the background thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        From from = new Select().from(BusinessItem.class).as("b");

        if (productId != 0L)
        {
            // Joins categories whose foreginId is the item id and keeps only the given Products
            // category. groupBy b.id keeps an item matching several category rows from appearing
            // twice.
            from = from.join(BusinessCategory.class).as("c")
                       .on("c.foreginId = b.id")
                       .where("c.id = ?", productId)
                       .where("c.type = ?", BusinessCategory.CategoryType.Products)
                       .groupBy("b.id");
        }

        // The restaurant exclusion and name order apply with or without the product join.
        List<BusinessItem> newItems = from
                                        .where("b.type != ?", "restaurant")
                                        .orderBy("LOWER(b.name)")
                                        .execute();

        AppLog.info("ExhibitorListFragment", "Selected " + newItems.size() + " items");
        showItems(newItems);
    }

    protected void showItems(List<BusinessItem> newItems) {
        // Cleared first, so each reload, such as one on every resume, replaces the list instead of
        // adding to it.
        adapter.clear();
        adapter.addItems(newItems);

        if (adapter.getItemCount() > 0) {
            stateView.showContent();
        }
        else {
            stateView.showNoContent();
        }
    }

    @Override public
    int getTitleResId() {
        return R.string.list_tab;
    }

    @Override
    public
    void onClick(View v) {
        stateView.showLoading();
        loadItems();
    }

    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.recycler_view, container, false);
        // The layout manager receives the activity's header view from the container's root;
        // container must not be null here.
        ScrollObservingLinearLayoutManager layoutManager
                = new ScrollObservingLinearLayoutManager(getActivity(),
                                                         container.getRootView().findViewById(R.id.header),
                                                         true);

        TFApplication app = (TFApplication) getActivity().getApplication();
        EventInfoItem eventInfo = app.getEventInfo();
        stateView = (StateView) rootView.findViewById(R.id.multistate);
        stateView.setOnTapToRetryClickListener(this);
        stateView.showLoading();

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);

        // Stays null when the event has the favorites module turned off, and the adapter receives
        // it that way.
        FavoriteService favoriteService = null;

        if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Favorites)) {
            favoriteService = app.getFavoriteService();
        }

        adapter = new ExhibitorListAdapter(getActivity(),
                                           favoriteService,
                                           eventInfo,
                                           eventInfo.getPrimaryColor());
        recyclerView.setAdapter(adapter);

        recyclerView.setScrollBarSize(0);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);

        recyclerView.addItemDecoration(headersDecor);

        FastScroller scroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
        scroller.setRecyclerView(recyclerView);
        scroller.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public
    void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on the detail screen show on return.
        loadItems();
    }
}
