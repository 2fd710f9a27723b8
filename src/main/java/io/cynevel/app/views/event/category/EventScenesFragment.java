/*
 * Lists event stages as a tappable category page and opens the event timeline for the chosen
 * entry. onCreateView fills a CategoryAdapter with a fixed all-programs row, then one row per
 * distinct named stage and zone pair that has events. The rows are read with a raw query on the
 * ActiveAndroid database. The fragment is the adapter's click listener, and onItemClick turns the
 * tapped row into timeline intent extras.
 */
package io.cynevel.app.views.event.category;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.Cache;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.BusinessZoneBind;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.event.list.EventTimelineActivity;
import io.cynevel.sdw.R;

public class EventScenesFragment extends PageFragment implements CategoryAdapter.CategoryClickListener {

	/**
	 * Alpha is 0, so the color strip on each row is fully transparent.
	 */
	protected int itemColor = Color.argb(0, 255, 255, 255);

	public static EventScenesFragment newInstance() {
		return new EventScenesFragment();
	}

	@Override
	public int getTitleResId() {
		return R.string.events_scenes;
	}

	@Override
	public void onItemClick(View v, Long itemId, String item) {
		if (item != null) {
			Intent intent = new Intent(getActivity(), EventTimelineActivity.class);
			// Picks one extra by row. The all-programs label asks for every event. The
			// other-programs label, or an id of 0, passes the label as a title. Any other row
			// passes its zone id as the scene.
			if (item.equals(getString(R.string.all_programs_item))) {
				intent.putExtra("io.cynevel.intent.eventtimeline.view_all", true);
			} else if (item.equals(getString(R.string.other_programs_item))
					|| itemId == 0) {
				intent.putExtra("io.cynevel.intent.eventtimeline.title", item);
			} else {
				intent.putExtra("io.cynevel.intent.eventtimeline.scene", itemId);
			}
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}
	}

	public int countStageZones() {
		// Counts joined rows of the same stage query used in onCreateView but without its
		// distinct, so a stage zone with several events counts once per event.
		int count = (new Select("COUNT(id)")
				.from(BusinessItem.class).as("b")
				.join(BusinessZoneBind.class).as("bz").on("bz.businessId = b.id")
				.join(EventItem.class).as("e").on("bz.zoneId = e.zoneId")
				.where("b.name != \"\"").where("b.type = \"stage\"").count());
		return count;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recycler_view, container, false);

		ScrollObservingLinearLayoutManager.HeaderHost header = (ScrollObservingLinearLayoutManager.HeaderHost) container
				.getRootView().findViewById(R.id.header);

		final CategoryAdapter adapter = new CategoryAdapter(itemColor);

		ScrollObservingLinearLayoutManager manager = new ScrollObservingLinearLayoutManager(
				getActivity(), header);

		RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
		recyclerView.setLayoutManager(manager);
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
		recyclerView.setAdapter(adapter);

		adapter.setClickListener(this);
		// Added before the query so the all-programs row always comes first.
		adapter.addPlainItem(getString(R.string.all_programs_item));

		// Selects stage businesses with a non-empty name whose zone has at least one event, one
		// row per distinct name and zone, sorted by name. Column 0 is the name and column 1 is the
		// zone id.
		From query = (new Select("b.name, bz.zoneId").distinct().from(BusinessItem.class)
				.as("b").join(BusinessZoneBind.class).as("bz").on("bz.businessId = b.id")
				.join(EventItem.class).as("e").on("bz.zoneId = e.zoneId")
				.where("b.name != \"\"").where("b.type = \"stage\"").orderBy("b.name"));

		Cursor cur = Cache.openDatabase().rawQuery(query.toSql(), null);
		if (cur.moveToFirst()) {
			do {
				String item = cur.getString(0);
				Long id = cur.getLong(1);
				AppLog.info("EventScenesFragment", "Found " + item + " zone: " + id);
				if (!item.equals("")) {
					adapter.addItemWithId(id, item);
				}
			} while (cur.moveToNext());
		}
		cur.close();
		return v;
	}
}
