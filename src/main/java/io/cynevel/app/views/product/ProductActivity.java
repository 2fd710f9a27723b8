/*
 * Shows product category names with a count per name, read from the local database, in a
 * sticky-header list. onCreate reads the mode into tag, showHeader sets up the header, and
 * setupList wires the list and calls loadProducts. loadProducts queries on a background thread and
 * posts the rows back to the UI thread. In parent-list mode, zero or one result makes the activity
 * relaunch itself for all categories or for that single parent, then finish. Taps open a deeper
 * ProductActivity from the parent list, or the exhibitor list in the other modes.
 */
package io.cynevel.app.views.product;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.BusinessCategory;
import io.cynevel.app.model.SearchItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.service.SearchQuery;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.views.exhibitor.list.ExhibitorActivity_;
import io.cynevel.app.views.search.SearchActivity;
import io.cynevel.app.widgets.FastScroller;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

/**
 * Lists product categories in one of three modes, chosen by the "io.cynevel.intent.product.tag"
 * extra. NO_TAG lists the parent categories. 0 lists every category. A positive id lists the
 * product categories under that parent.
 */
public class ProductActivity extends MenuActivity implements ProductAdapter.ItemClickListener {

    /**
     * Default when the intent carries no tag extra; selects parent-list mode.
     */
    private static final Long NO_TAG = -1l;
    private ProductAdapter adapter;
    private StateView stateView;
    /**
     * Set in onCreate before showHeader and setupList run; then read by the query thread,
     * onItemClick and onStart.
     */
    private Long tag = NO_TAG;

    /**
     * A positive tag names a parent category, so the header shows its title; tag NO_TAG or 0 shows
     * the generic subtitle with the event title.
     */
    private void showHeader(Long tag) {
        HeaderView header = (HeaderView) this.findViewById(R.id.header);
        header.setSearchText(getString(R.string.search_all, eventInfo.title));
        header.setLineColor(eventInfo.getPrimaryColor());
        header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.ProductsView));

        if (tag > 0) {

            // The lookup also requires ProductParent type, so an id of any other type leaves the
            // title as it was. The subtitle is cleared either way.
            BusinessCategory parent = new Select("*")
                    .from(BusinessCategory.class)
                    .where("id = ?", tag)
                    .where("type = ?", BusinessCategory.CategoryType.ProductParent)
                    .executeSingle();

            if (parent != null) {
                AppLog.info("ProductActivity", "Category: " + parent);
                header.setTitle(parent.getTitle());
            }
            header.setSubtitle("");
            header.setImageResource(R.drawable.headerproduct);

        } else {
            header.setSubtitle(getString(R.string.header_products_sub, eventInfo.title));
            header.setImageResource(R.drawable.headerproduct_cat);
        }

        header.setSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button always searches every type, whatever mode this list is in.
                Intent search = new Intent(getBaseContext(), SearchActivity.class);
                search.putExtra("io.cynevel.intent.search.type", SearchQuery.SearchType.All.toString());
                startActivity(search);
                overridePendingTransition(R.anim.slide_up, R.anim.nothing);
            }
        });
    }

    private void setupList() {

        ScrollObservingLinearLayoutManager layoutManager = new ScrollObservingLinearLayoutManager(this, findViewById(R.id.header), true);

        // Loading is shown until the query thread posts its result; a retry tap reruns the whole
        // load.
        stateView = (StateView) findViewById(R.id.multistate);
        stateView.showLoading();
        stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProducts();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ProductAdapter(eventInfo.getPrimaryColor());
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setScrollBarSize(0);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getBaseContext()));
        // Sticky section headers come from the adapter's header ids, one per index letter.
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setVisibility(View.VISIBLE);

        loadProducts();
    }

    private void loadProducts() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // Rows are grouped by title, so categories sharing a title collapse into one row.
                // COUNT(*) is the number of rows in that group after filtering and joining, and
                // b.id is the id SQLite picks from the group.
                From select = new Select("b.id", "b.title", "COUNT(*)")
                        .from(BusinessCategory.class).as("b")
                        .groupBy("b.title");

                final ArrayList<SearchItem> results = new ArrayList<>();

                // NO_TAG keeps parent categories only; 0 adds no filter, so every category type is
                // listed.
                if (tag == NO_TAG) {
                    select = select.where("b.type = ?", BusinessCategory.CategoryType.ProductParent);

                } else if (tag != 0l) { //0 == all

                    // Keeps Products categories whose foreginId points at a ProductParent with id
                    // tag, e.g. tag 7 lists the children of parent 7.
                    select = select
                            .join(BusinessCategory.class).as("b2")
                            .on("b2.foreginId = b.id AND b2.type = ?", BusinessCategory.CategoryType.ProductParent)
                            .where("b.type = ?", BusinessCategory.CategoryType.Products)
                            .where("b2.id = ?", tag);
                }

                // Column indexes 0, 1 and 2 follow the order of the select list above; the cursor
                // is closed after the loop.
                Cursor c = ActiveAndroid.getDatabase().rawQuery(select.toSql(), select.getArguments());
                while (c.moveToNext()) {
                    SearchItem item = new SearchItem();
                    item.setId(c.getLong(0));
                    item.setTitle(c.getString(1));
                    item.setCount(c.getLong(2));
                    results.add(item);
                }
                c.close();

                // Adapter and state view are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no parents, the activity relaunches with tag 0 to list all
                        // categories; with exactly one parent, it relaunches with that parent's id
                        // and skips a one-row list.
                        if (results.size() == 0 && tag == NO_TAG) { //redirect to cat: 0
                            Intent i = new Intent(getBaseContext(), ProductActivity.class);
                            i.putExtra("io.cynevel.intent.product.tag", 0l);
                            startActivity(i);
                            finish();

                        } else if (results.size() == 1 && tag == NO_TAG) { //redirect to cat: x
                            Intent i = new Intent(getBaseContext(), ProductActivity.class);
                            i.putExtra("io.cynevel.intent.product.tag", results.get(0).id());
                            startActivity(i);
                            finish();

                        } else {
                            adapter.addItems(results);

                            // Modes 0 and positive never redirect, so an empty result ends in the
                            // no-content state.
                            if (adapter.getItemCount() > 0) {
                                stateView.showContent();
                            } else {
                                stateView.showNoContent();
                            }
                        }
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onItemClick(SearchItem item, View view) {

        // Any tag other than NO_TAG means the rows are leaf categories and open the exhibitor list
        // filtered by that category id.
        if (tag != NO_TAG) {

            Intent i = new Intent(getBaseContext(), ExhibitorActivity_.class);
            i.putExtra("io.cynevel.intent.exhibitor.product", item.id());
            startActivity(i);

        } else {

            // In parent-list mode a tap drills down into the children of that parent.
            Intent i = new Intent(getBaseContext(), ProductActivity.class);
            i.putExtra("io.cynevel.intent.product.tag", item.id());
            startActivity(i);
        }

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.product_activity);
        Intent intent = getIntent();

        // Must run before setupList, because loadProducts reads tag to build the query.
        tag = intent.getLongExtra("io.cynevel.intent.product.tag", NO_TAG);
        showHeader(tag);
        setupList();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The ShownProduct event is sent only in parent-list mode, so its value is always NO_TAG
        // (-1).
        if (tag != NO_TAG) {
            app.trackScreen(AnalyticsConstants.Screen.ProductCategory);
        } else {
            app.trackScreen(AnalyticsConstants.Screen.Product);
            app.trackEvent(AnalyticsConstants.EventAction.ShownProduct, this.tag);
        }
    }
}
