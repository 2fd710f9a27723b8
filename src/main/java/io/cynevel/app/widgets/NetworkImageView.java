package io.cynevel.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;

import io.cynevel.app.util.AppLog;
import io.cynevel.sdw.R;

public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {
    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(final String url, final ImageLoader imageLoader) {
        // Logs the current view size. The request below uses the fixed 700 and 0 instead.
        AppLog.info("NetworkImageView", "Image width: " + getWidth() + ", height: " + getHeight());

        int width = 700;
        int height = 0;

        // The url must be non-null. Replace removes every occurrence of each scheme string, not
        // only a leading one.
        String absoluteUrl = url
                .replace("http://", "")
                .replace("https://", "");

        String specs = String.format("/unsafe/%dx%d/filters:quality(100):no_upscale()", width, height);
        String newUrl = String.format("%s%s/%s", getContext().getString(R.string.image_proxy_url), specs, absoluteUrl);

        super.setImageUrl(newUrl, imageLoader);
    }
}
