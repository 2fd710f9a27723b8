/*
 * Screen header built from R.layout.header: each constructor reads the XML attributes and applies
 * them through the public setters, and a global-layout listener that runs once records the
 * measured heights that later scroll updates rely on. A scroll-observing host reads the start and
 * content heights through the HeaderHost methods and calls setHeaderHeight, which resizes the view
 * and fades the search and action buttons as it gets shorter. The smallHeader flag is shared
 * state. It decides title wrapping, which search button is used, and the fixed height applied on
 * attach, so it must be set before the title and search text.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.sdw.R;

public class HeaderView extends RelativeLayout implements ScrollObservingLinearLayoutManager.HeaderHost {

    /**
     * Measured in the first global layout pass, so it stays 0 until then.
     */
    public int buttonHeight;
    private int searchHeight;
    /**
     * Container height plus the status bar height, measured once in the layout listener.
     */
    private int containerHeight;

    /**
     * Stays -1 until the first layout pass, so getHeaderStartHeight returns -1 before then.
     */
    private int startHeight = -1;
    private int statusBarHeight = 0;
    private boolean smallHeader = false;

    public HeaderView(Context context) {
        super(context);

        init(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs,  int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.header, this);

        NetworkImageView imageView = (NetworkImageView) findViewById(R.id.header_image);
        // Set before any attribute is applied, so the placeholder shows when neither headerImage
        // nor headerImageUrl is given.
        imageView.setDefaultImageResId(R.drawable.default_image);

        // The one-argument constructor passes null attrs, in which case each getter below falls
        // back to the default written beside it.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView);
        int lineColorId = a.getResourceId(R.styleable.HeaderView_headerLineColor, 0);
        String title = a.getString(R.styleable.HeaderView_headerTitle);
        String subtitle = a.getString(R.styleable.HeaderView_headerSubtitle);
        String search = a.getString(R.styleable.HeaderView_headerSearchText);
        int image = a.getResourceId(R.styleable.HeaderView_headerImage, 0);
        String imageUrl = a.getString(R.styleable.HeaderView_headerImageUrl);
        boolean headerSmall = a.getBoolean(R.styleable.HeaderView_headerSmall, false);
        boolean showImage = a.getBoolean(R.styleable.HeaderView_headerShowImage, true);
        a.recycle();

        setImageVisible(showImage);
        // Must run before setTitle and setSearchText: setTitle(title) passes smallHeader as its
        // one-line flag, and setSearchText returns early for a small header.
        setHeaderSmall(headerSmall);
        setTitle(title);
        setSubtitle(subtitle);
        setSearchText(search);
        // A resource id of 0 and a null or empty URL are both ignored. When both are given, the
        // resource also becomes the default image shown while the URL loads.
        setImageResource(image);
        setImageSource(imageUrl);

        if (lineColorId != 0) {
            this.setLineColor(android.support.v4.content.ContextCompat.getColor(this.getContext(), lineColorId));
        }

        ViewTreeObserver vto = this.getViewTreeObserver();

        // Read before the listener and the padding below, because both use it.
        this.statusBarHeight = this.getStatusBarHeight();

        // Fires after the first layout, copies the measured heights, then unregisters itself, so
        // later size changes are not re-measured.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                startHeight = getHeight();
                searchHeight = findViewById(R.id.header_search_wrapper).getHeight();
                buttonHeight = findViewById(R.id.header_button).getHeight();
                // For example, a 120 px container with a 24 px status bar stores 144.
                containerHeight = findViewById(R.id.header_container).getHeight() + statusBarHeight;

                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Top padding of the status bar height keeps the text below the status bar area.
        findViewById(R.id.header_text).setPadding(0, this.statusBarHeight, 0, 0);
    }

    /**
     * The cast requires the header's parent to be a LinearLayout. Weight is zeroed so the fixed
     * height is not stretched by leftover space.
     */
    private void setLayoutHeight(int height) {
        LinearLayout.LayoutParams params  = ((LinearLayout.LayoutParams) this.getLayoutParams());
        params.height = height;
        params.weight = 0;
        this.requestLayout();
    }

    public void setImageVisible(boolean visible) {
        findViewById(R.id.header_image).setVisibility(visible ? VISIBLE: GONE);
    }

    public Button getButton() {
        return (Button) findViewById(R.id.header_button);
    }

    @Override
    public int getCurrentHeaderHeight() {
        return this.getHeight();
    }

    @Override
    public int getHeaderContentHeight() {
        return this.containerHeight;
    }

    @Override
    public int getHeaderStartHeight() {
        return this.startHeight;
    }

    /**
     * Returns 0 before KitKat, or when the system dimension cannot be found (identifier 0).
     */
    public int getStatusBarHeight() {
        int result = 0;

        if (!TFApplication.isPreKitKat()) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            result += id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }

        return result;
    }

    public String getSubtitle() {
        TextView textView = (TextView) findViewById(R.id.header_subtitle);

        return textView.getText().toString();
    }

    public String getTitle() {
        TextView textView = (TextView) findViewById(R.id.header_title);

        return textView.getText().toString();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A small header gets a fixed height of config_headerHeightMin plus the status bar.
        // Because new params replace the old ones, any margins from XML are dropped.
        if (this.smallHeader) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.height = this.getResources().getDimensionPixelSize(R.dimen.config_headerHeightMin) + this.statusBarHeight;

            this.setLayoutParams(params);
        }
    }

    public void setBackClickListener(OnClickListener clickListener) {
        ImageView backButton = (ImageView) findViewById(R.id.header_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(clickListener);
    }

    /**
     * Does nothing if either label or listener is null.
     */
    public void setButton(String label, int backgroundColor, OnClickListener listener) {
        Button button = (Button) findViewById(R.id.header_button);
        if (label == null || listener == null) {
            return;
        }

        button.setVisibility(VISIBLE);
        button.setText(label);
        button.setBackgroundColor(backgroundColor);
        button.setOnClickListener(listener);
    }

    /**
     * Each alpha works out to (height - threshold + 10) / 20, clamped to 0..1, where the threshold
     * is the button's own height plus containerHeight. With searchHeight 40 and containerHeight
     * 144 the threshold is 184: height 174 gives 0, 184 gives 0.5 and 194 gives 1. Before the
     * first layout pass all these heights are 0.
     */
    @Override
    public void setHeaderHeight(int height) {
        float shadowPadding = 10f;

        float searchPosition = height - (this.searchHeight + this.containerHeight) + shadowPadding;
        float searchAlpha = (1 / shadowPadding);

        searchAlpha *= 0.5f * searchPosition;
        searchAlpha = Math.max(0f, Math.min(1f, searchAlpha));

        this.findViewById(R.id.header_search_wrapper).setAlpha(searchAlpha);

        float buttonPosition = height - (this.buttonHeight + this.containerHeight) + shadowPadding;
        float buttonAlpha = (1 / shadowPadding);

        buttonAlpha *= 0.5f * buttonPosition;
        buttonAlpha = Math.max(0f, Math.min(1f, buttonAlpha));

        this.findViewById(R.id.header_button).setAlpha(buttonAlpha);

        this.setLayoutHeight(height);
    }

    /**
     * Only updates the title right away. Any search button already shown is not switched, and the
     * fixed height is applied only in onAttachedToWindow.
     */
    public void setHeaderSmall(boolean smallHeader) {
        this.smallHeader = smallHeader;
        TextView text = (TextView) findViewById(R.id.header_title);
        text.setSingleLine(smallHeader);
        text.setEllipsize(smallHeader ? TextUtils.TruncateAt.END : null);
    }

    /**
     * Also becomes the default image, so a later URL load shows this resource while pending.
     */
    public void setImageResource(int resourceId) {
        NetworkImageView imageView = (NetworkImageView) findViewById(R.id.header_image);

        if (resourceId != 0) {
            imageView.setImageResource(resourceId);
            imageView.setDefaultImageResId(resourceId);
        }
    }

    /**
     * Sets the URl of the image that header should display. The scale type is assumed
     * to be ImageView.ScaleType.CENTER_CROP.
     */
    public void setImageSource(String url) {
        this.setImageSource(url, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * A null or empty url leaves the current image unchanged. The app-wide image loader fetches
     * the image, and NetworkImageView rewrites the URL before loading.
     */
    public void setImageSource(String url, ImageView.ScaleType scaleType) {
        NetworkImageView imageView = (NetworkImageView) findViewById(R.id.header_image);

        if (url != null && !url.isEmpty()) {
            imageView.setScaleType(scaleType);
            imageView.setImageUrl(url, TFApplication.apiClient.imageLoader);
        }
    }

    /**
     * A color of 0 is ignored, so fully transparent black cannot be applied here.
     */
    public void setLineColor(int color) {
        View line = findViewById(R.id.header_line);
        if (color != 0) {
            line.setVisibility(VISIBLE);
            line.setBackgroundColor(color);
        }
    }

    /**
     * The button is chosen by smallHeader at call time, so setHeaderSmall must come first.
     */
    public void setSearchClickListener(OnClickListener searchClickListener) {
        if (!this.smallHeader) {
            Button searchButton = (Button) findViewById(R.id.header_search_wrapper);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(searchClickListener);
        } else {
            Button searchButtonSmall = (Button) findViewById(R.id.header_search_small);
            searchButtonSmall.setVisibility(VISIBLE);
            searchButtonSmall.setOnClickListener(searchClickListener);
        }
    }

    public void setSearchText(String searchText) {
        Button searchButton = (Button) findViewById(R.id.header_search_wrapper);
        if (this.smallHeader || searchText == null || searchText.isEmpty()) return;

        searchButton.setVisibility(View.VISIBLE);
        searchButton.setText(searchText);
    }

    /**
     * A null headerInfo is ignored. Null fields inside it are each skipped by the setters.
     */
    public void setSettings(HeaderInfo headerInfo) {
        if (headerInfo == null) {
            return;
        }

        this.setTitle(headerInfo.getHeaderTitle());
        this.setSubtitle(headerInfo.getHeaderSubtitle());
        this.setImageSource(headerInfo.getHeaderImageUrl());
    }

    /**
     * Null leaves the subtitle untouched. An empty string hides it.
     */
    public void setSubtitle(String subtitle) {
        TextView view = (TextView) findViewById(R.id.header_subtitle);
        if (subtitle == null) return;

        view.setVisibility(subtitle.isEmpty() ? GONE : VISIBLE);
        view.setText(subtitle);
    }

    public void setTitle(String title) {
        this.setTitle(title, smallHeader);
    }

    /**
     * Null leaves the title untouched. Empty hides it, and oneLine truncates with an ellipsis at
     * the end.
     */
    public void setTitle(String title, boolean oneLine) {
        TextView view = (TextView) findViewById(R.id.header_title);
        if (title == null) return;

        view.setVisibility(title.isEmpty() ? GONE : VISIBLE);
        view.setText(title);
        view.setSingleLine(oneLine);
        view.setEllipsize(oneLine ? TextUtils.TruncateAt.END : null);
    }

    /**
     * Supplies title, subtitle and image URL for setSettings.
     */
    public interface HeaderInfo {
        String getHeaderImageUrl();

        String getHeaderSubtitle();

        String getHeaderTitle();
    }

}
