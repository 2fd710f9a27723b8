/*
 * Shows the restaurant entries stored in the local database as a list under the event header.
 * onCreate fixes portrait orientation, inflates the layout, styles the header from the inherited
 * eventInfo, then builds the recycler and its adapter. Loading is posted to the main looper, so it
 * runs after onCreate returns. loadItems reads the rows, hands them to the adapter and switches
 * the state view between content and empty.
 */
package io.cynevel.app.views.resturant;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.activeandroid.query.Select;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.List;

public class ResturantActivity extends MenuActivity {
    
    private StateView stateView;
    private ResturantItemAdapter adapter;
    
    /**
     * The subtitle is formatted with the event title, the colors come from eventInfo, and the
     * header image is hidden on this screen.
     */
    private void configureHeader() {
        HeaderView header = (HeaderView) this.findViewById(R.id.header);
        header.setSubtitle(this.getString(R.string.header_resturant_sub, eventInfo.title));
        header.setLineColor(eventInfo.getPrimaryColor());
        header.setBackgroundColor(eventInfo.getBackgroundColor());
        header.setImageVisible(false);
    }

    private void setupRecycler() {
        ScrollObservingLinearLayoutManager manager = new ScrollObservingLinearLayoutManager(
                this,
                this.findViewById(R.id.header),
                true);

        this.stateView = (StateView) this.findViewById(R.id.multistate);
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recycler);

        recyclerView.setLayoutManager(manager);
        this.adapter = new ResturantItemAdapter(this);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setScrollBarSize(0);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getBaseContext()));

        // Even a zero delay defers loadItems to a later message on the main thread, after
        // stateView and adapter have been assigned here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadItems();
            }
        }, 0);
    }
    
    /**
     * Runs on the main thread because setupRecycler posts it there. Each call appends to whatever
     * the adapter already holds.
     */
    public void loadItems() {
        this.stateView.showLoading();

        // Selects rows whose type column is "restaurant" and sorts them by name regardless of
        // case, so "alpha" comes before "Bravo".
        List<BusinessItem> items = new Select()
                .from(BusinessItem.class)
                .where("type = ?", "restaurant")
                .orderBy("LOWER(name)")
                .execute();

        AppLog.info("ResturantActivity", "Found " + items.size() + " items");

        this.adapter.addItems(items);

        // The count is read from the adapter, so the no-content state appears only when the query
        // found nothing and the adapter held nothing before.
        if (adapter.getItemCount() > 0) {
            this.stateView.showContent();
        }
        else {
            this.stateView.showNoContent();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.resturant_activity);
        this.configureHeader();
        this.setupRecycler();
    }

    @Override
    public void onStart() {
        super.onStart();

        this.app.trackScreen(AnalyticsConstants.Screen.Resturants);
    }
}
