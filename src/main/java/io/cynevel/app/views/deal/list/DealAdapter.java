/*
 * Holds the deals for the list, with at most one advert promoted to a featured section at the top
 * and every other row in a second section. addDeals appends, moves a random advert to index 0 and
 * refreshes the whole list. The sticky header decoration reads getHeaderId and the header holder
 * methods, while RecyclerView uses the item holder methods. Both bind paths test the same rule,
 * position 0 and advert, so the header and the row colour agree. Tapping a row opens
 * DealViewActivity_ for that deal's id.
 */
package io.cynevel.app.views.deal.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.DealItem;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.views.deal.detail.DealViewActivity_;
import io.cynevel.app.widgets.DealItemView;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DealAdapter 
	extends RecyclerView.Adapter 
	implements StickyRecyclerHeadersAdapter
{
	private final Activity activity;

	/**
	 * Backing list in display order; only addDeals changes it, and promoteAdvert reorders it in
	 * place.
	 */
	private final ArrayList<DealItem>	items= new ArrayList<DealItem>();

	/**
	 * Colour for the featured header, the promoted row and the text of the other-deals header.
	 */
	private final int accentColor;

	public DealAdapter(Activity activity, int accentColor)
	{
		this.activity = activity;
		this.accentColor = accentColor;
	}

	/**
	 * Promote randomly an advert to the top
	 */
	private void promoteAdvert()
	{
		// Scans the whole list, not only the newly added deals, so each call can move a different
		// advert to the top. Example: [A, ad1, B, ad2] with random index 1 gives [ad2, A, ad1, B];
		// with no advert the list is left as is.
		List<DealItem> advertList	= new ArrayList<>();

		for (DealItem deal: this.items)
			if (deal.isAdvert())
				advertList.add(deal);

		if (advertList.size() == 0)
			return;

		Random rand = new Random();

		/**
		 * Pick one randomly
		 */
		DealItem advert	= advertList.get(rand.nextInt(advertList.size()));
		items.remove(advert);
		items.add(0, advert);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getHeaderId(int position)
	{
		// These ids must match the rule in bindSectionHeader: id 1 only for an advert at position
		// 0, id 2 for every other row, so the featured header covers at most one row.
		DealItem item = this.items.get(position);
		/**
		  * Featured deal section 
		  */
		if (position == 0 && item != null && item.isAdvert())
			return 1;
		else
		/**
		  * Other deals section
		  */
			return 2;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createDealViewHolder(parent, viewType);
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindSectionHeader((ItemViewHolder) holder, position);
	}



	/**
	 * Add the deals
	 */
	public void addDeals(List<DealItem> deals)
	{
		this.items.addAll(deals);
		promoteAdvert();

		this.notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
	{
		return inflateHeaderHolder(parent);
	}

	/**
	 * Create a new view holder for the parent view
	 * 
	 * @param viewType	Not used
	 */
	public ItemViewHolder createDealViewHolder(ViewGroup parent, int viewType)
	{
		// Every row uses the same layout, so viewType plays no part.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deal_recycler_item, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		bindDealItem((ItemViewHolder)viewHolder, position);
	}

	/**
	 * Bind the header holder
	 */
	public void bindSectionHeader(ItemViewHolder viewHolder, int position)
	{
		// Nothing to bind.
		if (position == RecyclerView.NO_POSITION)
			return;

		DealItem item = items.get(position);

		if (item == null)
			return;

		TextView header = (TextView) viewHolder.itemView.findViewById(R.id.header);
		// Hide the separator line
		viewHolder.itemView.findViewById(R.id.line).setVisibility( View.GONE);

		// Advert
		if (position == 0 && item.isAdvert())
		{
			header.setText(activity.getString(R.string.header_featured_deal));
			header.setBackgroundColor(this.accentColor);
			viewHolder.itemView.setBackgroundColor(this.accentColor);
		}
		// Others
		else
		{
			header.setText(activity.getString(R.string.header_other_deals));
			header.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_grey));
			// The item view behind the header gets the grey passed through AppUtils.withAlpha,
			// while the header text takes the accent colour.
			viewHolder.itemView.setBackgroundColor(AppUtils.withAlpha(ContextCompat.getColor(activity, R.color.light_grey)));
			header.setTextColor(this.accentColor);

		}
	}

	/**
	 * Inflate the layout of the header view holder
	 */
	public ItemViewHolder inflateHeaderHolder(ViewGroup parent) 
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_timeline_header, parent, false);
		return new ItemViewHolder(view);
	}

	/**
	 * Bind the data to the view holder
	 */
	public void bindDealItem(ItemViewHolder viewHolder, int position)
	{
		if (position == RecyclerView.NO_POSITION)
			return;

		final DealItem item = items.get(position);

		// Only the promoted advert at position 0 gets the accent background; every other row is
		// light grey, matching the section its header was given.
		View background = viewHolder.itemView.findViewById(R.id.item_background);

		// Advert
		if (position == 0 && item.isAdvert())
			background.setBackgroundColor(this.accentColor);
		else
			background.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_grey));

		if (item != null)
		{
			DealItemView view = (DealItemView) viewHolder.itemView.findViewById(R.id.item_deal);	

			view.setItem(item, new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The deal is passed by its id under the io.cynevel.intent.deal.id key; item
					// is final so the click listener can capture it.
					Intent intent = new Intent(activity, DealViewActivity_.class);
					intent.putExtra("io.cynevel.intent.deal.id", item.id());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				}
			});
			viewHolder.itemView.setVisibility(View.VISIBLE);
		} else
		{
			viewHolder.itemView.setVisibility(View.GONE);
		}
	}
}
