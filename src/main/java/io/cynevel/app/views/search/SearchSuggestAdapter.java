/*
 * Supplies dropdown suggestions for the search field by merging saved search history with online
 * suggestions. The field's filter calls fetchSuggestions off the UI thread. That method reads
 * matching history rows, asks the online query for suggestions and passes the combined list to
 * publishSuggestions. publishSuggestions replaces the backing list on the UI thread, and only when
 * the new list differs. A loading flag drops new requests while an online request is pending, and
 * saveSuggestion records submitted terms in the SuggestItem table that the history lookup reads.
 */
package io.cynevel.app.views.search;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import io.cynevel.app.model.SuggestItem;
import io.cynevel.app.service.EventManager;
import io.cynevel.app.service.OnlineSearchQuery;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.service.SearchQuery;
import io.cynevel.app.util.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SearchSuggestAdapter extends ArrayAdapter implements Filterable {
    private final String logTag = "SuggestAdapter";

    /**
     * Online query built once per adapter and limited to 10 suggestions.
     */
    private final SearchQuery suggestService;
    private final Activity activity;
    /**
     * True from the start of an online request until its callback runs. Requests arriving in that
     * time are dropped, not queued.
     */
    private boolean loading = false;
    private final int layoutResId = android.R.layout.simple_dropdown_item_1line;

    /**
     * Backing list for the dropdown. It is changed only inside the UI-thread runnable of
     * publishSuggestions.
     */
    private final ArrayList<SuggestItem> suggestions;

    public SearchSuggestAdapter(Activity activity, EventManager service, SearchQuery.SearchType type, boolean includeAccounts) {
        super(activity, android.R.layout.simple_dropdown_item_1line);
        this.suggestions = new ArrayList<>();
        this.activity = activity;

        this.suggestService = new OnlineSearchQuery(service, type, includeAccounts);
        this.suggestService.setLimit(10);
    }

    private void publishSuggestions(final List<SuggestItem> suggestions, final String term) {
        // The lists are compared before posting, so an identical result causes no redraw.
        if (!this.isSameSuggestions(suggestions)) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    SearchSuggestAdapter.this.suggestions.clear();
                    SearchSuggestAdapter.this.suggestions.addAll(suggestions);

                    if (SearchSuggestAdapter.this.suggestions.size() > 0) {
                        SearchSuggestAdapter.this.notifyDataSetChanged();
                    }
                    else if (term == null || term.equals("")) {
                        SearchSuggestAdapter.this.notifyDataSetInvalidated();
                    }
                    else {
                        SuggestItem suggestItem = new SuggestItem();
                        suggestItem.text = suggestItem.suggest = term;
                        SearchSuggestAdapter.this.suggestions.clear();
                        SearchSuggestAdapter.this.suggestions.add(suggestItem);
                        SearchSuggestAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Counts as the same only when the sizes match and the items are equal pair by pair in order,
     * so a reordered list counts as different.
     */
    private boolean isSameSuggestions(List<SuggestItem> suggestions) {
        boolean same = false;
        if (suggestions.size() == this.suggestions.size()) {
            same = true;

            for (int i = 0; i < suggestions.size(); i++) {
                SuggestItem s1 = suggestions.get(i);
                SuggestItem s2 = this.suggestions.get(i);

                if (!s1.equals(s2)) {
                    // suggest item wasn't the same
                    same = false;
                    break;
                }
            }
        }
        return same;
    }

    /**
     * returns suggestions from history
     */
    private List<SuggestItem> queryHistory(String term) {
        // History is ordered newest first by the updated column, which saveSuggestion sets.
        From select = new Select().from(SuggestItem.class).orderBy("updated DESC");

        // check if search term contains multiple words
        if (!term.equals("")) {
            // Each space-separated word adds a LIKE condition joined with OR.
            String[] words = term.split(" ");
            for (String word : words) {
                select.or("text LIKE ? ", "%" + word + "%");
            }
        }

        List<SuggestItem> items = select.execute();

        Iterator<SuggestItem> it = items.iterator();
        while (it.hasNext()) {
            SuggestItem si = it.next();
            // A row that matched in SQL is kept only if hasHighlight accepts the term. An empty
            // term removes every row, so the result is then empty.
            if (term.equals("") || !si.hasHighlight(term)) {
                it.remove();
            }
        }
        return items;
    }

    /**
     * Returns the plain text, which getItem passes to the field as the completion value.
     */
    public String getSuggestion(int pos) {
        SuggestItem item = this.suggestions.get(pos);
        return item.text;
    }

    public void fetchSuggestions(CharSequence text) {
        // With null text, only history is read and no online request is made.
        if (text == null && !this.loading) {
            // no term available, fetch history
            List<SuggestItem> suggestions = this.queryHistory("");
            AppLog.info(this.logTag, "History item found, count: " + suggestions.size());
            this.publishSuggestions(suggestions, "");
        }
        else if (this.suggestService != null && !this.loading) {
            this.loading = true;

            final String term = text.toString();
            // History matches are read first and captured for the callback, which puts them ahead
            // of the online suggestions.
            final List<SuggestItem> suggestions = this.queryHistory(term);
            AppLog.info(this.logTag, "History item found, count: " + suggestions.size());

            this.suggestService.setTerm(term);
            this.suggestService.suggest(new ResultCallback<ArrayList<SuggestItem>>() {
                @Override
                public void onError(Error error) {
                    AppLog.info(SearchSuggestAdapter.this.logTag, "Suggestion couldn't be found: " + (error != null ? error.getMessage() : null));
                    // The failure path publishes a null term, so an empty list invalidates the
                    // dropdown instead of showing the typed term.
                    SearchSuggestAdapter.this.publishSuggestions(new ArrayList<SuggestItem>(), null);
                    // loading is cleared only after publishing, so the next keystroke can start a
                    // new request.
                    SearchSuggestAdapter.this.loading = false;
                }

                @Override
                public void onSuccess(ArrayList<SuggestItem> list) {
                    AppLog.info(SearchSuggestAdapter.this.logTag, "Suggest item found, count: " + list.size());

                    ArrayList<SuggestItem> items = new ArrayList<>();
                    items.addAll(suggestions); // puts history items first
                    items.addAll(list);

                    // Every merged item, history included, is highlighted against the term.
                    // getView renders the suggest field as HTML.
                    for (SuggestItem item : items) {
                        item.highlight(term);
                    }
                    SearchSuggestAdapter.this.publishSuggestions(items, term);
                    SearchSuggestAdapter.this.loading = false;
                }
            });
        }
    }

    /**
     * Looks up history by exact text. A repeated term has its count raised by one, and a new term
     * is stored with its text as id and a count of 1. In both cases updated is set to now, which
     * moves the term to the top of the history order. Returns true when save gives back an id
     * other than -1.
     */
    public boolean saveSuggestion(String text) {
        // fetch item
        SuggestItem item = new Select()
                .from(SuggestItem.class)
                .where("text = ?", text)
                .executeSingle();

        // increment count, if item created before
        if (item != null) {
            item.count++;
        }
        else { // else create new suggestion
            item = new SuggestItem();
            item.id = text;
            item.suggest = text;
            item.text = text;
            item.count = 1;
        }

        item.updated = new Date();
        long id = item.save();

        return id != -1;
    }


    /**
     * From here the magic happens, the events which might have new data, which should be suggested, wont called from UI Thread.
     */
    @Override
    public Filter getFilter() {
        // The Filter runs performFiltering on a worker thread, so fetchSuggestions starts there.
        // The returned FilterResults is empty and publishResults does nothing; the list changes
        // only through publishSuggestions.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                SearchSuggestAdapter.this.fetchSuggestions(text);
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };
    }

    @Override
    public int getCount() {
        return this.suggestions.size();
    }

    @Override
    public Object getItem(int pos) {
        return this.getSuggestion(pos);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A given convertView is reused; otherwise the simple one-line dropdown layout is
        // inflated.
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(this.layoutResId, parent, false);
        }

        SuggestItem suggestItem = this.suggestions.get(position);
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(Html.fromHtml(suggestItem.suggest));

        // set icons for history icon
        if (suggestItem.type.equals("history")) {
            Drawable icon = ContextCompat.getDrawable(this.activity, android.R.drawable.ic_menu_recent_history);

            if (icon != null) {
                // Compound drawables need explicit bounds, so the icon's own minimum size is used.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                textView.setCompoundDrawables(null, null, icon, null);
            }
        }

        return convertView;
    }

}
