/*
 * Builds a page listing event categories, each with the number of events that carry it.
 * onCreateView sets up the list and calls loadCategories, which reads every EventItem, tallies
 * each category name, sorts the names and passes the pairs to showCategories. showCategories fills
 * the CategoryAdapter after an all-programs entry and picks the content or empty state.
 * countCategories is a separate SQL count that EventThemeActivity uses to decide whether to show
 * the page, and clicking an entry opens EventTimelineActivity with an extra chosen by which entry
 * it was.
 */
package io.cynevel.app.views.event.category;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.views.event.list.EventTimelineActivity;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EventCategoryFragment
	extends PageFragment
	implements CategoryAdapter.CategoryClickListener
{
	/**
	 * Opaque white unless newInstance sets it; passed to the CategoryAdapter.
	 */
	protected int backgroundColor	= Color.rgb(255, 255, 255);
	private StateView	stateView;

	private CategoryAdapter	adapter;

	/**
	 * Returns the EventCategoryFragment_ subclass, whose overrides run loadCategories on a
	 * background thread and showCategories on the UI thread; the colour is written to the field
	 * before the fragment is attached.
	 */
	public static EventCategoryFragment_ newInstance(int backgroundColor)
	{
		EventCategoryFragment_ fragment = new EventCategoryFragment_();
		fragment.backgroundColor = backgroundColor;
		return fragment;
	}

	/**
	 * Load only the categories
	 */
	public void loadCategories()
	{
		// Set this thread to background
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		List<EventItem> items = new Select().from(EventItem.class).execute();

		// Counts per category name across all events. Example: events with categories [Music,
		// Food] and [Music] give Music=2, Food=1.
		Map<String, Integer> categories = new HashMap<String, Integer>();

		for (EventItem item : items)
		{
			for (String category : item.getCategories())
			{
				Integer count = 1;
				if (categories.containsKey(category))
					count = categories.get(category) + 1;

				categories.put(category, count);
			}
		}

		ArrayList<Pair<String, Integer>> categoryList = new ArrayList<Pair<String, Integer>>();

		// The TreeSet sorts names in case-sensitive natural String order, so the example above
		// becomes [(Food,1), (Music,2)].
		Set<String> keys = new TreeSet(categories.keySet());

		for (String key : keys)
		{
			Integer count = categories.get(key);
			categoryList.add(new Pair<String, Integer>(key, count));
		}

		showCategories(categoryList);
	}

	@Override
	public void onItemClick(View view, Long itemId, String category)
	{
		if (category == null)
			return;

		Intent intent = new Intent(getActivity(), EventTimelineActivity.class);

		// The all-programs entry is matched by its displayed text, the same string showCategories
		// adds; the other-programs label is sent as a title instead of a category.
		if (category.equals(getString(R.string.all_programs_item)))
			intent.putExtra("io.cynevel.intent.eventtimeline.view_all", true);
		else if (category.equals(getString(R.string.other_programs_item)))
			intent.putExtra("io.cynevel.intent.eventtimeline.title", category);
		else
			intent.putExtra("io.cynevel.intent.eventtimeline.category", category);

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * Called when the loading is completed, this method gets the categories
	 * back on the callback pattern
	 */
	public void showCategories(ArrayList<Pair<String, Integer>> categories)
	{
		// The fragment can have been detached from the activity
		if (getActivity() == null)
			return;

		adapter.setClickListener(this);

		adapter.addPlainItem(getString(R.string.all_programs_item));
		adapter.addItems(categories);

		if (adapter.getItemCount() > 0)
			stateView.showContent();
		else
			stateView.showNoContent();
	}

	@Override
	public int getTitleResId()
	{
		return R.string.events_categories;
	}

	/**
	 * Count the distinct categories
	 */
	public int countCategories()
	{
		// Counts distinct non-empty values of the categories column as stored: GROUP BY makes one
		// result row per distinct value, and the cursor's row count is used rather than the COUNT
		// column.
		String sql =
			new Select("COUNT(categories)")
				.from(EventItem.class)
				.where("LENGTH(categories) > 0")
				.groupBy("categories")
				.toSql();

		Cursor c = ActiveAndroid.getDatabase().rawQuery(sql, new String[] {});

		int count = c.getCount();
		c.close();

		return count;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.recycler_view, container, false);
		stateView = (StateView) rootView.findViewById(R.id.multistate);
		stateView.showLoading();

		// The header is looked up in the host activity's layout, so container must be non-null and
		// its root must hold a view with id header that implements HeaderHost.
		ScrollObservingLinearLayoutManager.HeaderHost headerHost = (ScrollObservingLinearLayoutManager.HeaderHost) container.getRootView().findViewById(R.id.header);

		this.adapter = new CategoryAdapter(backgroundColor);
		ScrollObservingLinearLayoutManager layoutManager = new ScrollObservingLinearLayoutManager(getActivity(), headerHost);
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.addItemDecoration(new DividerItemDecoration(this.getContext()));

		recyclerView.setAdapter(this.adapter);
		loadCategories();
		return rootView;
	}
}
