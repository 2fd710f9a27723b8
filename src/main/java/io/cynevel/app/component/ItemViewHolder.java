/*
 * Wraps a list row's root view so a RecyclerView adapter can reach it through the final itemView
 * field.
 */
package io.cynevel.app.component;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder
{
	public final View itemView;

	public ItemViewHolder(View view) {
		super(view);
		this.itemView = view;
	}
}
