/*
 * Runs a search screen with an autocomplete field for suggestions and a paged list of results.
 * onCreate reads the search type from the intent, defaulting to All, styles the header and calls
 * setupSearch. A submitted term resets the query offset and clears the results, then loadResults
 * fetches one page and moves the offset forward. Scrolling near the end and the retry tap both
 * call loadResults again. The query runs online when the network is available, and it switches to
 * an offline query when an online request fails while its total is still -1.
 */
package io.cynevel.app.views.search;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.EndlessScrollListener;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.EventManager;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.service.OfflineSearchQuery;
import io.cynevel.app.service.OnlineSearchQuery;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.service.SearchQuery;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    private StateView stateView;
    private SearchSuggestAdapter suggestAdapter;
    private SearchResultAdapter resultsAdapter;
    /**
     * Current query, holding term, offset, limit and filters. The online failure listener can
     * replace it with an offline query.
     */
    private SearchQuery searchState;
    private EndlessScrollListener pagination;
    private AutoCompleteTextView searchField;

    private void setupSearch(SearchQuery.SearchType type) {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getBaseContext()));

        this.resultsAdapter = new SearchResultAdapter(this);
        recyclerView.setAdapter(this.resultsAdapter);

        this.stateView = (StateView) this.findViewById(R.id.multistate);
        // Starts in the content state with an empty list, so no spinner shows before the first
        // search.
        this.stateView.showContent();

        // Retry repeats the request with the same term and offset, because a failed request does
        // not move the offset.
        this.stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.this.loadResults();
            }
        });

        EventManager service = app.getEventManager();
        // Must run before the pagination listener is created below, because that listener receives
        // searchState cast to EndlessScrollListener.LoadingCheck.
        this.initSearchState(service, type);

        this.pagination = new EndlessScrollListener(recyclerView, manager, 15, (EndlessScrollListener.LoadingCheck) this.searchState);
        this.pagination.setOnLoadMoreListener(new EndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                SearchActivity.this.loadResults();
            }
        });

        // Account results are included only for logged-in users, and only when networking or chat
        // is enabled for the event.
        boolean searchAccounts = app.getUserManager().isLoggedIn()
                && (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Networking) || eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Chat));

        this.suggestAdapter = new SearchSuggestAdapter(this, service, type, searchAccounts);
        this.searchField = (AutoCompleteTextView) this.findViewById(R.id.header_search);
        this.searchField.setAdapter(this.suggestAdapter);
        this.searchField.requestFocus();
        this.searchField.setOnEditorActionListener(this);
        this.searchField.setOnItemClickListener(this);
        // Opens the soft keyboard together with the focused search field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void performSearch(String term) {

        // Empty terms are ignored, so pressing search on a blank field changes nothing.
        if (term.length() > 0) {
            this.app.trackEvent(AnalyticsConstants.EventAction.UIQuery, term);

            // set state for search
            this.stateView.showLoading();

            // Resetting the offset to 0 and clearing the adapter before loading keeps hits for the
            // previous term out of the new first page.
            this.searchState.setTerm(term);
            this.searchState.setOffset(0);
            this.resultsAdapter.clearItems();

            // fetch first result
            this.loadResults();
            // remember term in search history
            this.suggestAdapter.saveSuggestion(term);
        }
    }

    private void setupHeader() {
        // set header padding according to status bar height
        LinearLayout headerPadding = (LinearLayout) this.findViewById(R.id.header_padding);
        ViewGroup.LayoutParams params = headerPadding.getLayoutParams();
        params.height = this.getStatusBarHeight();
        headerPadding.setLayoutParams(params);

        // skip header padding, if its blank
        headerPadding.setVisibility(params.height > 0 ? View.VISIBLE : View.GONE);

        // The round back button background is tinted with the event's primary color.
        GradientDrawable circle = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.circle);
        circle.setColor(eventInfo.getPrimaryColor());
        ImageButton imageButton = (ImageButton) this.findViewById(R.id.header_back);

        imageButton.setBackground(circle);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.onBackPressed();
            }
        });

        this.findViewById(R.id.line).setBackgroundColor(eventInfo.getPrimaryColor());
    }

    private void hideKeyboard() {
        // Needs the search field's window token, so setupSearch must have run before this is
        // called.
        InputMethodManager input = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
    }

    /**
     * With a network connection, an online query with a failure listener is used. Without one, an
     * offline query is used from the start. In both cases each page holds 40 results, and Business
     * searches add a type=stand filter.
     */
    public void initSearchState(EventManager service, SearchQuery.SearchType type) {
        if (this.app.isNetworkAvailable()) {
            boolean searchAccounts = app.getUserManager().isLoggedIn()
                    && (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Networking) || eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Chat));

            OnlineSearchQuery onlineSearchQuery = new OnlineSearchQuery(service, type, searchAccounts);
            onlineSearchQuery.setErrorListener(new OnlineSearchQuery.NetworkErrorListener() {
                @Override
                public void onFailure() {
                    // fallback to offline search
                    int total = SearchActivity.this.searchState.getTotal();

                    // The fallback happens only while getTotal() returns -1. Once the online query
                    // reports any other total, it stays in use after a failure.
                    if (total == -1) {
                        SearchActivity.this.searchState = new OfflineSearchQuery(SearchActivity.this.searchState);
                        // load offline results
                        SearchActivity.this.loadResults();
                    }
                }
            });

            this.searchState = onlineSearchQuery;
        }
        else {
            this.searchState = new OfflineSearchQuery(type);
        }

        // Page size 40: each successful page moves the offset by 40, so the second request starts
        // at offset 40.
        this.searchState.setLimit(40);
        
        if (type == SearchQuery.SearchType.Business) {
            this.searchState.addFilter("type", "stand");
        }
    }
    
    /**
     * Fetches one page for the current term and offset. Both callbacks switch to the UI thread
     * before touching views, since the result may arrive on another thread.
     */
    public void loadResults() {
        this.searchState.search(new ResultCallback<ArrayList<Favoritable>>() {
            @Override
            public void onError(Error error) {
                AppLog.debug("SearchActivity", "Error fetching search results: " + (error != null ? error.getMessage() : null));
                SearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchActivity.this.stateView.showNetworkError();
                    }
                });
            }

            @Override
            public void onSuccess(final ArrayList<Favoritable> results) {

                // The offset moves forward before the rows are shown and whatever the page
                // returned; for example, offset 40 with limit 40 becomes 80.
                int offset = SearchActivity.this.searchState.getOffset() + SearchActivity.this.searchState.getLimit();
                SearchActivity.this.searchState.setOffset(offset);

                SearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        SearchActivity.this.resultsAdapter.addItems(results);
                        SearchActivity.this.pagination.resetLoading();

                        // This counts every row loaded so far, so an empty later page leaves the
                        // earlier hits visible. The no-hits message shows only when the term has
                        // no results at all.
                        if (SearchActivity.this.resultsAdapter.getItemCount() > 0) {
                            SearchActivity.this.stateView.showContent();
                        }
                        else {
                            SearchActivity.this.stateView.showErrorRetryable(SearchActivity.this.getString(R.string.search_no_hits), false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden while the window still exists, then the screen closes with a
        // slide-down animation.
        this.hideKeyboard();
        this.finish();
        this.overridePendingTransition(R.anim.nothing, R.anim.slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.search_activity);

        SearchQuery.SearchType type = SearchQuery.SearchType.fromValue(this.getIntent().getStringExtra("io.cynevel.intent.search.type"));
        // When fromValue returns null for the extra, the search covers all types.
        if (type == null) {
            type = SearchQuery.SearchType.All;
        }

        this.setupHeader();
        this.setupSearch(type);

        // Loads the first suggestions half a second after creation. The argument is an empty
        // string, not null, so it takes the online branch of fetchSuggestions.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchActivity.this.suggestAdapter.fetchSuggestions("");
            }
        }, 500);
    }

    @Override
    public boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
        // Only the search action runs a query, yet every editor action is reported as handled
        // because the method returns true.
        if (id == EditorInfo.IME_ACTION_SEARCH) {
            // The concatenation turns the field's Editable into a String.
            String term = "" + this.searchField.getText();
            this.performSearch(term);
            this.searchField.clearFocus();
            this.hideKeyboard();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // suggestion was selected by click
        String term = "" + this.searchField.getText();
        // AutoCompleteTextView has already put the chosen suggestion's text, taken from
        // SearchSuggestAdapter.getItem, into the field, so the field text is searched rather than
        // pos.
        this.performSearch(term);
        this.searchField.clearFocus();
        this.hideKeyboard();
    }

    @Override
    public void onStart() {
        super.onStart();

        this.app.trackScreen(AnalyticsConstants.Screen.Search);
    }
}
