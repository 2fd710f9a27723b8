/*
 * Shows one news item as a pager page: its image, an optional title with overlay, and a tap area
 * that runs an optional listener and then opens the item's link. HomeActivity creates pages with
 * create and attaches its analytics listener before adding them to the pager adapter.
 */
package io.cynevel.app.views.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.PagedFragment;
import io.cynevel.app.model.eventinfo.EventInfo;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.sdw.R;

public class NewsFragment extends PagedFragment {

    /**
     * The item is kept only in a field set here. A null item gives a page showing just the default
     * image.
     */
    public static NewsFragment create(EventInfo item) {
        NewsFragment f = new NewsFragment();
        f.setItem(item);
        return f;
    }

    private EventInfo newsItem;
    private View.OnClickListener clickListener;

    /**
     * Returns a new fragment for the same item rather than this instance. The click listener is
     * not carried over.
     */
    @Override
    public Object getPageData() {
        return create(newsItem);
    }

    public String getPageTitle() {
        return newsItem.getTitle();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItem(EventInfo item) {
        this.newsItem = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_news_fragment, container, false);

        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.news_image);
        // The splash drawable stays when there is no item, or when the URL does not start with
        // http; that prefix also covers https.
        imageView.setDefaultImageResId(R.drawable.splash);

        if (newsItem != null) {
            if (newsItem.getImageUrl() != null && newsItem.getImageUrl().startsWith("http")) {
                imageView.setImageUrl(newsItem.getImageUrl(), TFApplication.apiClient.imageLoader);
            }

            TextView newsTitle = (TextView) view.findViewById(R.id.news_title);
            newsTitle.setText(newsItem.getTitle());
            newsTitle.setVisibility(newsItem.isShowTitle() ? View.VISIBLE : View.GONE);

            // The overlay needs both showTitle and a non-empty title. The date view is always
            // hidden.
            view.findViewById(R.id.overlay).setVisibility(
                    (newsItem.isShowTitle() && !newsItem.getTitle().isEmpty())
                            ? View.VISIBLE : View.GONE);

            TextView newsDate = (TextView) view.findViewById(R.id.news_date);
            newsDate.setVisibility(View.GONE);

            // Only wired when an item exists. It runs the external listener first, then starts the
            // link's intent only if one was built.
            View clickable = view.findViewById(R.id.clickable);
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    Intent intent = newsItem.getLink().toIntent(getActivity());
                    if (intent != null) {
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_right);
                    }
                }
            });

        }
        return view;
    }

}
