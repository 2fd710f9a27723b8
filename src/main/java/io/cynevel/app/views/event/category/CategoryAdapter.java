/*
 * Shows a flat list of labelled rows in a RecyclerView and reports row taps to one listener. Every
 * row's color strip uses the same color. Rows are appended through the add methods, and each of
 * them ends in notifyDataSetChanged, so the whole list rebinds. onCreateViewHolder and
 * onBindViewHolder only forward to the inflate and bind helpers.
 */
package io.cynevel.app.views.event.category;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.sdw.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

	/**
	 * One row's data. hasCount is true only when the row is built with the count constructor, and
	 * itemId stays 0 unless one is given.
	 */
	public class CategoryItem {
		public Long itemId = 0L;
		public String label = "";
		public int count = 0;
		public boolean hasCount = false;

		public CategoryItem(Long itemId, String label) {
			this.itemId = itemId;
			this.label = label;
		}

		public CategoryItem(String label) {
			this.label = label;
		}

		public CategoryItem(String label, Integer count) {
			this.label = label;
			this.count = count;
			hasCount = true;
		}
	}

	public interface CategoryClickListener {
		void onItemClick(View view, Long itemId, String item);
	}

	private final ArrayList<CategoryItem> items;
	private int itemColor;
	/**
	 * May stay null, and taps are then ignored.
	 */
	private CategoryClickListener clickListener;

	public CategoryAdapter(int itemColor) {
		items = new ArrayList<CategoryItem>();
		this.itemColor = itemColor;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.event_theme_recycle_item, parent, false);
		return new ItemViewHolder(view);
	}

	public void bindItem(ItemViewHolder view, int position) {
		final CategoryItem item = items.get(position);
		TextView nameView = (TextView) view.itemView.findViewById(R.id.item_name);
		// A counted item shows as its label plus the count in parentheses; for example, "Jazz"
		// with 3 becomes "Jazz (3)". Any other item shows the bare label.
		String countString = item.hasCount ? " (" + item.count + ")" : "";
		nameView.setText(item.label + countString);

		ClickableArea clickableArea = (ClickableArea) view.itemView
				.findViewById(R.id.clickable);
		// The handler captures this item, not its position, and reads clickListener at tap time,
		// so a listener set after binding still receives taps.
		clickableArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onItemClick(view, item.itemId, item.label);
				}
			}
		});

		View color = view.itemView.findViewById(R.id.item_color);
		color.setBackgroundColor(itemColor);
	}

	public void addItem(CategoryItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void setClickListener(CategoryClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void addItemWithId(Long itemId, String item) {
		addItem(new CategoryItem(itemId, item));
	}

	public void addPlainItem(String item) {
		addItem(new CategoryItem(item));
	}

	/**
	 * Unlike addItem, this notifies only once, after the whole batch is appended.
	 */
	public void addItems(ArrayList<Pair<String, Integer>> list) {
		for (Pair<String, Integer> pair : list) {
			items.add(new CategoryItem(pair.first, pair.second));
		}
		notifyDataSetChanged();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ItemViewHolder) holder, position);
	}
}
