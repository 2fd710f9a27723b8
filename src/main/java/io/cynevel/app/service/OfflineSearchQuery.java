/*
 * Runs searches against the local database instead of the server, behind the same SearchQuery
 * contract as the online query. search queries businesses, events and deals as the search type
 * selects, and All queries all three. Each query is limited by the accumulated equality clause and
 * a LIKE match on the term. The results are merged and sorted by name on a background thread. No
 * paging is done: the first page holds every match and any later offset returns an empty list.
 * totalCount, set after each search, feeds isLoadBlocked for the endless scroll listener.
 */
package io.cynevel.app.service;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import io.cynevel.app.component.EndlessScrollListener;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.DatabaseModel;
import io.cynevel.app.model.DealItem;
import io.cynevel.app.model.SuggestItem;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfflineSearchQuery implements EndlessScrollListener.LoadingCheck, SearchQuery {
    private final SearchType searchType;
    private int limit = 40;
    private int offset = 0;
    /**
     * Stays -1 until a search finishes, which keeps isLoadBlocked from blocking the first load.
     */
    private int totalCount = -1;
    /**
     * Equality conditions joined by AND; their values are kept in the same order in filterArgs.
     */
    private String filterClause = "";
    private final ArrayList<Object> filterArgs = new ArrayList<>();
    private String sortColumn = "";
    private String sortOrder = "";
    private String searchTerm = "";

    public OfflineSearchQuery(SearchType searchType) {
        this.searchType = searchType;
    }

    /**
     * Copies the term, limit and search type of another query; its filters and offset are not
     * carried over.
     */
    public OfflineSearchQuery(SearchQuery query) {
        this.fromValue(query.getTerm());
        this.setLimit(query.getLimit());
        this.searchType = query.getSearchType();
    }

    /**
     * The chosen name goes through DatabaseModel.escape before it enters the clause.
     */
    private String toColumnName(String statement) {
        String[] parts = statement.split(".");
        String part = parts.length > 0 ? parts[0] : statement;
        return DatabaseModel.escape(part);
    }

    public OfflineSearchQuery setLimit(Integer limit) {
        this.limit = limit;
        return this;
    }

    public OfflineSearchQuery fromValue(String searchTerm) {
        this.searchTerm = searchTerm;
        return this;
    }

    /**
     * Example: adding filter a with x and then b with y gives a clause of the two escaped names,
     * each followed by "= ?" and joined by " AND ", with arguments x and y in that order.
     */
    public OfflineSearchQuery addEqualsFilter(String filterName, String searchTerm) {
        if (!this.filterClause.equals("")) {
            this.filterClause += " AND ";
        }

        this.filterClause +=
                toColumnName(filterName)
                + " = ?";
        this.filterArgs.add(searchTerm);

        return this;
    }

    public void search(final ResultCallback<ArrayList<Favoritable>> callback) {
        // Each call starts a new thread, and the callback is invoked on that thread, not on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Favoritable> result = new ArrayList<>();
                // Any offset above zero asks for a later page, which is always empty here because
                // the first search returns every match.
                if (OfflineSearchQuery.this.offset > 0) {
                    callback.onSuccess(result);
                } else {
                    // Wrapping the term in % makes LIKE match it anywhere in the text; an empty
                    // term gives %% and matches any non-null value.
                    String term = "%" + searchTerm + "%";
                    Object[] filterValues = OfflineSearchQuery.this.filterArgs.toArray();

                    if (OfflineSearchQuery.this.searchType.equals(SearchType.Business) || OfflineSearchQuery.this.searchType.equals(SearchType.All)) {
                        From query = new Select()
                                .from(BusinessItem.class)
                                .where(OfflineSearchQuery.this.filterClause, filterValues)
                                .where("name LIKE ?", term);

                        if (!sortColumn.equals("")) {
                            query.orderBy(OfflineSearchQuery.this.sortColumn + OfflineSearchQuery.this.sortOrder);
                        }

                        AppLog.info("OfflineSearchQuery", "Business search query: " + query.toSql());

                        result.addAll(query.execute());
                    }

                    // Events are matched on title or description and passed through
                    // DatabaseModel.load before they are added.
                    if (OfflineSearchQuery.this.searchType.equals(SearchType.Event) || OfflineSearchQuery.this.searchType.equals(SearchType.All)) {
                        From query = new Select()
                                .from(EventItem.class)
                                .where(OfflineSearchQuery.this.filterClause, filterValues)
                                .where("(title LIKE ? OR description LIKE ?)", term, term);

                        if (!OfflineSearchQuery.this.sortColumn.equals("")) {
                            query.orderBy(OfflineSearchQuery.this.sortColumn + OfflineSearchQuery.this.sortOrder);
                        }

                        AppLog.info("OfflineSearchQuery", "Event search query: " + query.toSql());

                        List<EventItem> events = query.execute();
                        DatabaseModel.load(events);
                        result.addAll(events);
                    }

                    if (OfflineSearchQuery.this.searchType.equals(SearchType.Deal) || OfflineSearchQuery.this.searchType.equals(SearchType.All)) {
                        From query = new Select()
                                .from(DealItem.class)
                                .where(OfflineSearchQuery.this.filterClause, filterValues)
                                .where("(title LIKE ? OR description LIKE ?)", term, term);

                        if (!OfflineSearchQuery.this.sortColumn.equals("")) {
                            query.orderBy(OfflineSearchQuery.this.sortColumn + OfflineSearchQuery.this.sortOrder);
                        }

                        AppLog.info("OfflineSearchQuery", "Deal search query: " + query.toSql());

                        result.addAll(query.execute());
                    }

                    // totalCount counts the merged results from every queried type.
                    totalCount = result.size();
                    AppLog.info("OfflineSearchQuery", "Found " + totalCount + " items");

                    // Sorting by getName with String.compareTo is case-sensitive, and it decides
                    // the final order, replacing any order that sortColumn set.
                    Collections.sort(result, new Comparator<Favoritable>() {
                        @Override
                        public int compare(Favoritable o1, Favoritable o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    callback.onSuccess(result);
                }
            }
        }).start();
    }

    /**
     * Blocks only once a search has set the total and the offset has passed it. Example: with 12
     * results, offset 12 still loads while offset 40 is blocked.
     */
    public boolean isLoadBlocked() {
        if (this.getTotal() == -1) {
            return false;
        } else {
            return this.getOffset() > this.getTotal();
        }
    }

    public OfflineSearchQuery setOffset(Integer offset) {
        this.offset = offset;
        return this;
    }


    @Override
    public SearchType getSearchType() {
        return this.searchType;
    }


    @Override
    public SearchQuery setTerm(String term) {
        return fromValue(term);
    }

    @Override
    public SearchQuery addFilter(String filterName, String searchTerm) {
        return addEqualsFilter(filterName, searchTerm);
    }

    /**
     * Suggestions aren't available offline; the callback always gets an empty list at once, on the
     * caller's thread.
     */
    @Override
    public void suggest(ResultCallback<ArrayList<SuggestItem>> callback) {
        ArrayList<SuggestItem> items = new ArrayList<>();
        callback.onSuccess(items);
    }

    @Override
    public String getTerm() {
        return this.searchTerm;
    }

    @Override
    public int getLimit() {
        return this.limit;
    }

    @Override
    public int getOffset() {
        return this.offset;
    }

    @Override
    public int getTotal() {
        return this.totalCount;
    }


}
