/*
 * Sends search and suggestion requests to the server and turns the JSON replies into model
 * objects. The setters write the term, filters, offset and limit into one params object, which
 * both request types post as their body. search checks connectivity and posts at once. suggest
 * debounces instead: it stores the callback and schedules this Runnable on a Handler 500 ms later,
 * and run performs the request. parseSearchResults records the server's total, which isLoadBlocked
 * compares with the offset for the endless scroll listener. errorListener is told about both
 * missing connectivity and HTTP errors.
 */
package io.cynevel.app.service;

import android.os.Handler;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.EndlessScrollListener;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.DealItem;
import io.cynevel.app.model.SearchItem;
import io.cynevel.app.model.SuggestItem;
import io.cynevel.app.model.User;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.http.HttpClient;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSearchQuery implements EndlessScrollListener.LoadingCheck, SearchQuery, Runnable {

    /**
     * Action names passed to buildUrl; their text does not appear in the URL it returns.
     */
    public enum SearchAction {
        Search("search"),
        Suggest("suggest");

        private final String value;

        SearchAction(final String text) {
            this.value = text;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    private final EventManager appContext;
    private final SearchType searchType;
    /**
     * When false, user hits from the server are dropped during parsing.
     */
    private boolean includeUsers = false;
    /**
     * This is only a default; the limit reaches the request body after setLimit is called.
     */
    private int limit = 10;
    private Integer offset = 0;
    /**
     * Request body shared by search and suggest; it keeps every value set so far across requests.
     */
    private final JSONObject params = new JSONObject();
    /**
     * Accumulated filters. The same object is stored under "filter" in params, and a repeated
     * filter name replaces the earlier value.
     */
    private final JSONObject filters = new JSONObject();
    private final JSONObject extraParams = new JSONObject();
    private final JSONObject emptyParams = new JSONObject();
    /**
     * Stays -1 until a search response is parsed, so paging isn't blocked before the first result.
     */
    private int totalHits = -1;
    private NetworkErrorListener errorListener;

    public interface NetworkErrorListener {
        void onFailure();
    }

    public OnlineSearchQuery(EventManager appContext, SearchType searchType, boolean includeUsers) {
        this.appContext = appContext;
        this.searchType = searchType;
        this.includeUsers = includeUsers;
    }

    /**
     * A JSONException only logs the key; the value is dropped and chaining continues.
     */
    private SearchQuery putParam(String key, Object value) {
        try {
            this.params.put(key, value);
        } catch (JSONException e) {
            AppLog.info("OnlineSearchQuery", "Couldn't set key: " + key);
        }

        return this;
    }

    /**
     * Returns the same URL template for search and suggest, and that template is handed as it is
     * to the HTTP client.
     */
    private String buildUrl(SearchAction action) {

        if (!SearchType.All.equals(action)) {
            AppLog.debug("OnlineSearchQuery", "Not supported");
        }

        return "{http}/app_contexts/{eventId}/search?locale={locale}";
    }

    private ArrayList<Favoritable> parseSearchResults(JSONObject response) {
        ArrayList<Favoritable> items = new ArrayList<>();
        AppLog.info("OnlineSearchQuery", "Raw data: " + response.toString());
        try {
            JSONObject data = response.getJSONObject("data");
            // totalHits is updated before the hits are read, so a response that fails later in
            // parsing still changes the paging total.
            this.totalHits = data.getInt("total");

            // With a total of 0, the hits array isn't read and an empty list is returned.
            if (this.totalHits == 0) {
                AppLog.info("OnlineSearchQuery", "No results");
            } else {
                JSONArray json = data.getJSONArray("hits");

                AppLog.info("OnlineSearchQuery", "Found " + json.length() + "/" + this.totalHits + " search results");

                for (int i = 0; i < json.length(); ++i) {
                    JSONObject item = json.getJSONObject(i);
                    String searchType = item.getString("_type");
                    JSONObject source = item.getJSONObject("_source");

                    // The _type string is matched against SearchType text. Example: a "user" hit
                    // with includeUsers false fails the User branch, also misses Deal, Product and
                    // Tag, and is logged as an invalid type; "zone" hits are logged the same way.
                    if (searchType.equals(SearchType.Event.toString())) {
                        items.add(new EventItem(source));
                    } else if (searchType.equals(SearchType.Business.toString())) {
                        items.add(new BusinessItem(source));
                    } else if (searchType.equals(SearchType.View.toString())) {
                        items.add(new EventInfoView(source));
                    } else if (searchType.equals(SearchType.User.toString()) && this.includeUsers) {
                        User user = new User();
                        // Users whose JSON doesn't parse are skipped.
                        if (user.parseJson(source)) {
                            items.add(user);
                        }
                    } else if (searchType.equals(SearchType.Deal.toString())) {
                        items.add(new DealItem(source));
                    } else if (searchType.equals(SearchType.Product.toString()) || searchType.equals(SearchType.Tag.toString())) {
                        items.add(new SearchItem(source));
                    } else {
                        AppLog.info("OnlineSearchQuery", "Invalid search type: " + searchType + ", " + source.toString());
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error ends parsing, and the items built before it are still returned.
            AppLog.debug("OnlineSearchQuery", "json parsing went bad");
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Keeps only event and business hits and builds each SuggestItem from the whole hit, not from
     * its _source; unlike search parsing, it leaves totalHits unchanged.
     */
    private ArrayList<SuggestItem> parseSuggestions(JSONObject response) {
        ArrayList<SuggestItem> items = new ArrayList<>();
        AppLog.info("OnlineSearchQuery", "Raw data: " + response.toString());
        try {
            JSONObject data = response.getJSONObject("data");

            JSONArray json = data.getJSONArray("hits");
            int total = data.getInt("total");

            AppLog.info("OnlineSearchQuery", "Found " + json.length() + "/" + total + " suggestions");

            for (int i = 0; i < json.length(); ++i) {
                JSONObject item = json.getJSONObject(i);
                String searchType = item.getString("_type");

                if (    searchType.equals(SearchType.Event.toString())
                        || searchType.equals(SearchType.Business.toString())) {
                    SuggestItem suggest = new SuggestItem(item);
                    items.add(suggest);
                } else {
                    AppLog.info("OnlineSearchQuery", "Invalid suggest type: " + searchType);
                }
            }
        } catch (JSONException e) {
            AppLog.debug("OnlineSearchQuery", "json parsing went bad");
        }

        return items;
    }

    public void search(final ResultCallback<ArrayList<Favoritable>> callback) {
        String url = buildUrl(SearchAction.Search);

        HttpClient client = TFApplication.apiClient;

        // Without connectivity, the callback gets an error first and errorListener is told
        // afterwards; on an HTTP error below, the order is reversed.
        if (!this.appContext.getApp().isNetworkAvailable()) {
            callback.onError(new Error("No internet connection"));
            if (this.errorListener != null) {
                this.errorListener.onFailure();
            }
        } else {
            // params is sent as it stands at the moment the request is posted.
            client.postJsonAsync(url, params, new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    callback.onSuccess(parseSearchResults(response.getJson()));
                }

                @Override
                public void onError(HttpResponse response) {
                    if (errorListener != null) {
                        errorListener.onFailure();
                    }
                    callback.onError(response.getError());
                }
            });
        }
    }

    public void setErrorListener(NetworkErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public boolean isLoadBlocked() {
        if (this.getTotal() == -1) {
            return false;
        } else {
            return this.getOffset() > this.getTotal();
        }
    }

    @Override
    public SearchType getSearchType() {
        return this.searchType;
    }

    @Override
    public SearchQuery setTerm(String term) {
        return putParam("term", term);
    }

    @Override
    public SearchQuery addFilter(String filterName, String searchTerm) {

        try {

            this.filters.put(filterName, searchTerm);
            putParam("filter", this.filters);

        } catch (JSONException e) {
            AppLog.info("OnlineSearchQuery", "Couldn't add filter for key: " + filterName);
        }

        return this;
    }

    private ResultCallback<ArrayList<SuggestItem>> suggestCallback;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates this query.
     * Construction must therefore happen on a thread with a Looper, and run executes on that
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * Debounces suggestions: a callback still stored from an earlier call receives a Timeout error
     * and is replaced, and the pending run is cancelled and rescheduled 500 ms ahead. Example:
     * calls at 0, 200 and 400 ms make the first two callbacks fail with Timeout and send one
     * request at 900 ms for the third.
     */
    public synchronized void suggest(final ResultCallback<ArrayList<SuggestItem>> callback) {
        if (!this.appContext.getApp().isNetworkAvailable()) {
            callback.onError(new Error("No internet connection"));
            if (this.errorListener != null) {
                this.errorListener.onFailure();
            }
        } else {
            if (this.suggestCallback != null) {
                this.suggestCallback.onError(new Error("Timeout"));
                this.suggestCallback = null;
            }

            this.suggestCallback = callback;

            this.handler.removeCallbacks(this);
            this.handler.postDelayed(this, 500);
        }
    }

    /**
     * Keeps the field for isLoadBlocked and writes the same value into the request body.
     */
    public SearchQuery setOffset(Integer offset) {
        this.offset = offset;
        return putParam("offset", offset);
    }

    /**
     * Returns an empty string while no term has been set, because the missing key raises a
     * JSONException that is caught here.
     */
    public String getTerm() {
        String term = "";

        try {
            term = this.params.getString("term");
        } catch (JSONException e) {
            AppLog.info("OnlineSearchQuery", "Couldn't get key: term");
        }

        return term;
    }

    @Override
    public int getLimit() {
        return this.limit;
    }

    @Override
    public SearchQuery setLimit(Integer limit) {
        this.limit = limit;
        return putParam("limit", limit);
    }

    @Override
    public int getOffset() {
        return this.offset;
    }

    @Override
    public int getTotal() {
        return this.totalHits;
    }

    @Override
    public void run() {
        // The term is read when run fires, not when suggest was called; an empty term is answered
        // with an empty list and no request is made.
        if (this.getTerm().equals("")) {
            if (this.suggestCallback != null) {
                ArrayList<SuggestItem> items = new ArrayList<>();
                this.suggestCallback.onSuccess(items);
            }
        } else {
            HttpClient client = TFApplication.apiClient;
            String url = buildUrl(SearchAction.Suggest);
            client.postJsonAsync(url, this.params, new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    if (suggestCallback != null) {
                        suggestCallback.onSuccess(parseSuggestions(response.getJson()));
                    }
                }

                @Override
                public void onError(HttpResponse response) {
                    if (errorListener != null) {
                        errorListener.onFailure();
                    }
                    if (suggestCallback != null) {
                        suggestCallback.onError(response.getError());
                    }
                }
            });
        }
    }
}
