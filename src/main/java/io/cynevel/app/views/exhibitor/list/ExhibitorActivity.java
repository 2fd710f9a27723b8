/*
 * Hosts the exhibitor list screen. It has a header with search and an optional product-category
 * subtitle, a state view that shows loading until the cache database update reports back, and a
 * pager that receives one ExhibitorListFragmentThreaded on success. initViews runs once the layout
 * is in place, through the subclass's view-changed hook. It reads the product id from the intent
 * before building the header and starting the load. eventInfo and app come from MenuActivity.
 */
package io.cynevel.app.views.exhibitor.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.activeandroid.query.Select;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.SlidingTabLayout;
import io.cynevel.app.component.TabPagerAdapter;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.model.BusinessCategory;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.service.CacheDBUpdateService;
import io.cynevel.app.service.SearchQuery;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.views.search.SearchActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

@SuppressLint("Registered")
public class ExhibitorActivity extends MenuActivity
{
    /**
     * Bound by the subclass from R.id.multistate before initViews runs, which uses it at once.
     */
    protected
    StateView stateView;

    private
    TabPagerAdapter<PageFragment> pagerAdapter;
    /**
     * Zero means no product filter, both for the header subtitle and for the list query.
     */
    private Long productId = 0L;

    private
    void setupTabs(ViewPager pager) {

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.sliding_tab, 0);
        tabLayout.setSelectedIndicatorColors(eventInfo.getPrimaryColor());
        tabLayout.setViewPager(pager);
        // The tab strip is connected to the pager but kept hidden.
        tabLayout.setVisibility(View.GONE);
    }

    private
    void setupHeader() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setSearchText(getString(R.string.search_all, eventInfo.title));
        header.setSubtitle(getString(R.string.header_exhibitor_sub, eventInfo.title));
        header.setLineColor(eventInfo.getPrimaryColor());
        header.setSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SearchActivity.class);
                intent.putExtra("io.cynevel.intent.search.type", SearchQuery.SearchType.All.toString());
                startActivity(intent);
                ExhibitorActivity.this.overridePendingTransition(R.anim.slide_up, R.anim.nothing);
            }
        });
        header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.BusinessesView));
        header.setSubtitle(header.getSubtitle());

        // Only a product id from the intent leads to a lookup. The category must match both id and
        // the Products type, and if none does, the subtitle from the view settings stays.
        if (productId != 0)
        {
            BusinessCategory category = new Select("*").from(BusinessCategory.class)
                                                       .where("id = ?", productId)
                                                       .where("type = ?", BusinessCategory.CategoryType.Products)
                                                       .executeSingle();
            if (category != null) {
                header.setSubtitle(category.getTitle());
            }
        }
    }

    private
    void loadData() {
        stateView.showLoadingTitle(getString(R.string.loading_downloading_data));
        // The update service calls back when the cache download finishes. The subclass overrides
        // onDataLoaded to run it on the UI thread.
        CacheDBUpdateService.setUpdateListener(new CacheDBUpdateService.UpdateCallback() {
            @Override public
            void onDone(Boolean success) {
                onDataLoaded(success);
            }
        });
    }

    public
    void onDataLoaded(Boolean success) {

        if (success) {
            stateView.showContent();
            // The list page is added only on success, with the same product id used for the
            // header, and each successful callback adds another page.
            pagerAdapter.addPage(ExhibitorListFragmentThreaded.newInstance(productId));
        }
        else {
            stateView.showErrorRetryable(getString(R.string.loading_downloading_error), false);
        }
    }

    public
    void initViews() {

        pagerAdapter = new TabPagerAdapter<>(getSupportFragmentManager(), getBaseContext());

        final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
        // Must be read before setupHeader and loadData, since both the subtitle lookup and the
        // list fragment use it.
        productId = getIntent().getLongExtra("io.cynevel.intent.exhibitor.product", 0L);
        AppLog.info("ExhibitorActivity", "Open product " + productId);

        setupHeader();
        loadData();

        setupTabs(pager);
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.Exhibitors);
    }
}
