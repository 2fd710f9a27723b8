/*
 * Stand-in for MultiStateView (com.meetme.android:multistateview), which Maven Central does not
 * serve. A FrameLayout that shows one of four views: the content (its child from the layout), a
 * loading view, a network-error view and a general-error view; the error views carry a
 * tap-to-retry button. Only the members the app calls.
 */
package com.meetme.android.multistateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import io.cynevel.sdw.R;

public class MultiStateView extends FrameLayout {
    public enum ContentState { CONTENT, LOADING, ERROR_NETWORK, ERROR_GENERAL }

    private ContentState state = ContentState.CONTENT;
    private int loadingLayoutResourceId;
    private View contentView, loadingView, networkErrorView, generalErrorView;
    private OnClickListener tapToRetryListener;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
        // The attributes are passed on to FrameLayout but not read here, so a state or layout set
        // in the XML has no effect; the library's view reads its state and state layouts from
        // them.
        super(context, attrs, defStyle);
    }

    /** The first child that is not one of the state views is the content. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (contentView == null && child != loadingView && child != networkErrorView && child != generalErrorView) {
            contentView = child;
        }
        super.addView(child, index, params);
    }

    public View getContentView() {
        return contentView;
    }

    public void setLoadingLayoutResourceId(int resourceId) {
        if (loadingView != null) {
            removeView(loadingView);
            loadingView = null;
        }
        loadingLayoutResourceId = resourceId;
    }

    public View getLoadingView() {
        if (loadingView == null) {
            loadingView = loadingLayoutResourceId != 0 ? inflateStateView(loadingLayoutResourceId) : new ProgressBar(getContext());
            addStateView(loadingView, ContentState.LOADING);
        }
        return loadingView;
    }

    public View getNetworkErrorView() {
        if (networkErrorView == null) {
            // Both error layouts are fixed resources of the app in this stub, while the library's
            // view inflates layouts that ship with it or that are set on it.
            networkErrorView = inflateStateView(R.layout.state_error_network);
            addStateView(networkErrorView, ContentState.ERROR_NETWORK);
        }
        return networkErrorView;
    }

    public View getGeneralErrorView() {
        if (generalErrorView == null) {
            generalErrorView = inflateStateView(R.layout.state_error_general);
            addStateView(generalErrorView, ContentState.ERROR_GENERAL);
        }
        return generalErrorView;
    }

    public View getStateView(ContentState state) {
        switch (state) {
            case LOADING:
                return getLoadingView();
            case ERROR_NETWORK:
                return getNetworkErrorView();
            case ERROR_GENERAL:
                return getGeneralErrorView();
            default:
                return getContentView();
        }
    }

    public ContentState getState() {
        return state;
    }

    /** Shows the view of the given state and hides the others. */
    public void setState(ContentState state) {
        this.state = state;
        for (ContentState s : ContentState.values()) {
            View view = getStateView(s);
            if (view != null) {
                view.setVisibility(s == state ? VISIBLE : GONE);
            }
        }
    }

    /** Set on the retry buttons of both error views, which show only while a listener is set. */
    public void setOnTapToRetryClickListener(OnClickListener listener) {
        tapToRetryListener = listener;
        bindRetry(networkErrorView);
        bindRetry(generalErrorView);
    }

    private View inflateStateView(int layoutResId) {
        return LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
    }

    private void addStateView(View view, ContentState forState) {
        view.setVisibility(state == forState ? VISIBLE : GONE);
        bindRetry(view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void bindRetry(View stateView) {
        View retry = stateView == null ? null : stateView.findViewById(R.id.tap_to_retry);
        if (retry != null) {
            retry.setOnClickListener(tapToRetryListener);
            retry.setVisibility(tapToRetryListener != null ? VISIBLE : GONE);
        }
    }
}
