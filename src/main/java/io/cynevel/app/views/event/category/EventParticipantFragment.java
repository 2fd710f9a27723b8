/*
 * Lists every event participant, ordered by last name and then first name, as a page whose entries
 * open EventTimelineActivity filtered to that participant. Unlike the category page it has no
 * background subclass, so onCreateView builds the list and runs its query on the calling thread.
 * countParticipants is the separate count EventThemeActivity uses to decide whether to show the
 * page.
 */
package io.cynevel.app.views.event.category;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;

import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.EventParticipant;
import io.cynevel.app.views.event.list.EventTimelineActivity;
import io.cynevel.sdw.R;

import java.util.List;

public class EventParticipantFragment
	extends PageFragment 
	implements CategoryAdapter.CategoryClickListener
{
	/**
	 * Alpha 0, so the adapter gets a fully transparent colour.
	 */
	protected int backgroundColor	= Color.argb(0, 255, 255, 255);
	
	public static EventParticipantFragment newInstance()
	{
		EventParticipantFragment fragment = new EventParticipantFragment();		
		return fragment;
	}
	
	@Override
	public void onItemClick(View view, Long itemId, String title)
	{
		if (title == null)
			return;

		Intent intent = new Intent(getActivity(), EventTimelineActivity.class);
		
		// The name becomes the timeline title and the row id becomes its participant filter.
		intent.putExtra("io.cynevel.intent.eventtimeline.title", title);
		intent.putExtra("io.cynevel.intent.eventtimeline.participant", itemId);

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	@Override
	public int getTitleResId()
	{
		return R.string.events_participant;
	}
	
	/**
	 * Count the participants that have a name
	 */
	public int countParticipants()
	{
	
		// Only rows with a non-empty first or last name count; under SQL's NULL rules, a row whose
		// two names are both NULL is not counted either.
		return new Select("COUNT(id)")
			.from(EventParticipant.class)
			.where("firstname != '' OR lastname != ''")
			.count();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.recycler_view, container, false);
		ScrollObservingLinearLayoutManager.HeaderHost headerHost = (ScrollObservingLinearLayoutManager.HeaderHost) container.getRootView().findViewById(R.id.header);
		
		CategoryAdapter adapter = new CategoryAdapter(backgroundColor);
		ScrollObservingLinearLayoutManager layoutManager	= new ScrollObservingLinearLayoutManager(getActivity(), headerHost);
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
		recyclerView.setLayoutManager(layoutManager);
		
		recyclerView.addItemDecoration(new DividerItemDecoration(this.getContext()));
		
		
		recyclerView.setAdapter(adapter);
		
		adapter.setClickListener(this);
		
		// Each row is added with its id, so a click can pass that id back to onItemClick.
		List<EventParticipant> items = new Select()
			.from(EventParticipant.class)
			.orderBy("lastname,firstname")
			.execute();
		
		for (EventParticipant item: items)
			adapter.addItemWithId(item.id(), item.getFullname());
		
		return rootView;
	}
}
