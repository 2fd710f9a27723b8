/*
 * Hosts the users screen: a header with search, a sliding tab strip, and a view pager with three
 * pages for the user list, conversations and matches. setupViews installs the pager adapter, then
 * shows the pages at once if the user is signed in; otherwise it launches the login screen and
 * waits for the result in onActivityResult. Pages are added only through showContent.
 * UserListActivity_ binds the views, calls setupViews, and runs showContent on the UI thread.
 */
package io.cynevel.app.views.user.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.SlidingTabLayout;
import io.cynevel.app.component.TabPagerAdapter;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.service.SearchQuery;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.views.login.LoginActivity;
import io.cynevel.app.views.search.SearchActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

@SuppressLint("Registered")
public class UserListActivity extends MenuActivity {

    protected SlidingTabLayout tabLayout;
    protected HeaderView header;
    protected StateView stateView;
    protected ViewPager viewPager;

    /**
     * Created in setupViews before requireLogin, because showContent adds pages to it.
     */
    private TabPagerAdapter<PageFragment> pagerAdapter;

    private void setupTabs(ViewPager pager) {
        tabLayout.setCustomTabView(R.layout.sliding_tab, 0);
        tabLayout.setSelectedIndicatorColors(eventInfo.getPrimaryColor());
        // Called only after the three pages are added, so the tab strip is built from a filled
        // adapter.
        tabLayout.setViewPager(pager);
    }

    private void requireLogin() {
        if (!app.getUserManager().isLoggedIn()) {
            Intent intent = new Intent(UserListActivity.this, LoginActivity.class);
            intent.putExtra("io.cynevel.intent.login.expire", true);
            // Request code 10 is the value onActivityResult checks for, so the two must stay
            // equal.
            startActivityForResult(intent, 10);
            overridePendingTransition(R.anim.fade_in, R.anim.nothing);
            // The not-logged-in error stays visible behind the login screen until a result
            // arrives.
            stateView.showErrorRetryable(getString(R.string.user_not_logged_in), false);
        } else {
            showContent();
        }
    }

    private void setupHeader() {
        header.setSearchText(getString(R.string.search_all, eventInfo.title));
        header.setLineColor(eventInfo.getPrimaryColor());
        header.setSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SearchActivity.class);
                // Search opens with the type All, passed as the enum's string form.
                intent.putExtra("io.cynevel.intent.search.type", SearchQuery.SearchType.All.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.nothing);
            }
        });
        header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.UsersView));
    }

    public void setupViews() {
        this.pagerAdapter = new TabPagerAdapter<>(getSupportFragmentManager(), getBaseContext());
        viewPager.setAdapter(pagerAdapter);

        // requireLogin runs after the adapter exists, because the signed-in branch calls
        // showContent straight away.
        requireLogin();
        setupHeader();
    }

    public void showContent() {
        // Pages are added in this order, so the tab positions are user list, conversations,
        // matches.
        pagerAdapter.addPage(UserListFragment_.create());
        pagerAdapter.addPage(UserConversationFragment_.create(this));
        pagerAdapter.addPage(MatchListFragment_.create());
        setupTabs(viewPager);
        stateView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (10 == requestCode) {
            if (resultCode == RESULT_OK) {
                showContent();
            } else {
                // Any result other than RESULT_OK, including a cancelled login, leaves the
                // not-logged-in error in place.
                stateView.showErrorRetryable(getString(R.string.user_not_logged_in), false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.Users);
    }

}
