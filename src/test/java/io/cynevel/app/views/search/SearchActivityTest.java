/*
 * Tests search over events and businesses. The @Before starts the backend, brings Home up, waits
 * until the cache holds exactly 6 events and 8 businesses, and drops the starts Home made. The
 * search helper opens the screen, types a term and fires the search action, then idles. The tests
 * check the mixed result list, opening a business, searching the cached data with the server down,
 * and that earlier terms come back first among the suggestions.
 */
package io.cynevel.app.views.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void startApp() {
        TestBackend.start();
        StartChain.launch(HomeActivity.class);
        // Exact counts make every test search the complete cached data rather than a partly synced
        // set.
        StartChain.runCacheJobs(() -> new Select().from(EventItem.class).count() == 6
                && new Select().from(BusinessItem.class).count() == 8);
        // Discards the starts made while Home came up, so nextStarted in a test returns what that
        // test triggered.
        StartChain.dropStarted();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** Opens search as the header buttons do and searches the term as the keyboard's search key does. */
    private static SearchActivity search(String term) {
        SearchActivity search = (SearchActivity) StartChain.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("io.cynevel.intent.search.type", "*"));
        // Lets the screen finish its setup before the text is entered.
        StartChain.idle(1000);
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.header_search);
        field.setText(term);
        // Calls the field's editor action directly, the same route the keyboard's search key
        // takes; Robolectric shows no keyboard.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 2000 ms covers the search request and the list being drawn.
        StartChain.idle(2000);
        return search;
    }

    @Test
    public void aTermListsTheMatchingEventAndBusinessAndOpensThem() {
        SearchActivity search = search("robot");
        List<String> shown = StartChain.visibleTexts(search);
        assertTrue(shown.toString(), shown.contains("Robots on the factory floor"));
        assertTrue(shown.contains("Northwind Robotics"));

        // The business row opens the exhibitor detail, carrying its id.
        StartChain.tap(search, "Northwind Robotics");
        Intent opened = StartChain.nextStarted();
        assertEquals(ExhibitorViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(401L, opened.getLongExtra("io.cynevel.intent.exhibitor.id", 0));
    }

    @Test
    public void withTheServerDownTheLocalDataIsSearched() {
        // Stopping the backend first leaves only the cached events and businesses to match.
        TestBackend.stop();
        List<String> shown = StartChain.visibleTexts(search("robot"));
        assertTrue(shown.toString(), shown.contains("Robots on the factory floor"));
        // the event's day and times, as "Tue 8 Jun, 11:00 - 11:45" in the device's time zone
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("\\w+ \\d+ \\w+, \\d\\d:\\d\\d - \\d\\d:\\d\\d")));
        assertTrue(shown.contains("Northwind Robotics"));
    }

    @Test
    public void aSearchedTermIsSuggestedAgainWithTheServersSuggestions() {
        // Two searches, robot and then cloud, are made and left with back, so both terms are
        // stored as history.
        search("robot").onBackPressed();
        search("cloud").onBackPressed();

        // No type extra this time, since only the suggestions of the field are read.
        SearchActivity search = (SearchActivity) StartChain.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        StartChain.idle(1000);
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.header_search);
        // Typing without the search action only asks for suggestions; rob matches the earlier
        // robot but not cloud.
        field.setText("rob");
        StartChain.idle(2000);
        ListAdapter suggestions = field.getAdapter();
        List<Object> offered = new ArrayList<>();
        // The adapter's items are copied out in order so that position 0 can be checked.
        for (int i = 0; i < suggestions.getCount(); i++) {
            offered.add(suggestions.getItem(i));
        }
        // The stored term comes first, ahead of server suggestions such as the business name.
        assertEquals("robot", offered.get(0));
        assertTrue(offered.toString(), offered.contains("Northwind Robotics"));
    }
}
