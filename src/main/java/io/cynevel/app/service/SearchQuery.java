/*
 * Common contract for the online and offline searches: build a query through chained setters, run
 * search or suggest with a callback, and read the offset, limit and total used for paging.
 */
package io.cynevel.app.service;

import io.cynevel.app.model.SuggestItem;

import java.util.ArrayList;

public interface SearchQuery {

    /**
     * Each constant's text matches the _type value of online search hits; All uses "*".
     */
    enum SearchType {
        Event("event"),
        Business("business"),
        Zone("zone"),
        View("view"),
        Deal("deal"),
        Product("product"),
        Tag("tag"),
        User("user"),
        All("*");
        private final String value;

        SearchType(final String text) {
            this.value = text;
        }

        /**
         * Compares the given text with each constant's text and returns the match, or null for
         * unknown text or null input. Matching is case-sensitive, so "deal" gives Deal but "Deal"
         * gives null.
         */
        public static SearchType fromValue(String value) {
            String eventValue = Event.toString();
            String businessValue = Business.toString();
            String zoneValue = Zone.toString();
            String viewValue = View.toString();
            String productValue = Product.toString();
            String dealValue = Deal.toString();
            String tagValue = Tag.toString();
            String allValue = All.toString();
            String userValue = User.toString();

            if (eventValue.equals(value)) {
                return Event;
            } else if (businessValue.equals(value)) {
                return Business;
            } else if (zoneValue.equals(value)) {
                return Zone;
            } else if (viewValue.equals(value)) {
                return View;
            } else if (productValue.equals(value)) {
                return Product;
            } else if (dealValue.equals(value)) {
                return Deal;
            } else if (tagValue.equals(value)) {
                return Tag;
            } else if (userValue.equals(value)) {
                return User;
            } else if (allValue.equals(value)) {
                return All;
            }

            return null;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    void search(ResultCallback<ArrayList<Favoritable>> callback);

    SearchType getSearchType();

    SearchQuery setTerm(String term);

    SearchQuery addFilter(String filterName, String searchTerm);

    void suggest(final ResultCallback<ArrayList<SuggestItem>> callback);

    SearchQuery setOffset(Integer offset);

    String getTerm();

    int getLimit();

    SearchQuery setLimit(Integer limit);

    int getOffset();

    /**
     * Both implementations here return -1 until a search has reported a total.
     */
    int getTotal();
}
