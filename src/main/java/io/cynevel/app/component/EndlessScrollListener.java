/*
 * Watches a RecyclerView's scrolling. When the visible items reach within loadMargin of the end,
 * it calls onLoadMore once and sets loading, which blocks further calls until resetLoading. An
 * optional LoadingCheck can veto a load.
 */
package io.cynevel.app.component;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class EndlessScrollListener {

	public static interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public static interface LoadingCheck {
		boolean isLoadBlocked();
	}

	private OnLoadMoreListener loadMoreListener;
	private boolean loading = false;

	public EndlessScrollListener(RecyclerView recyclerView, final LinearLayoutManager layoutManager, final int loadMargin, final LoadingCheck loadingCheck) {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				final int visibleItemCount = layoutManager.getChildCount();
				// With 50 items and a margin of 5 the limit is 45. A first visible position of 38
				// with 7 children gives 45, which triggers a load.
				final int limit = layoutManager.getItemCount() - loadMargin;
				final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

				if (!loading) {
					boolean isLoadBlocked = loadingCheck != null && loadingCheck.isLoadBlocked();
					if (visibleItemCount + firstVisibleItem >= limit && !isLoadBlocked) {
						// Loading is set even when no listener is registered, so resetLoading is
						// still needed before another trigger.
						loading = true;
						if(loadMoreListener!=null)
							loadMoreListener.onLoadMore();
					}
				}
			}
		});
	}

	public void resetLoading(){
		loading = false;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener){
		loadMoreListener = listener;
	}
}
