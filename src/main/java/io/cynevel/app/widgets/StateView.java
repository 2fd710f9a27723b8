/*
 * Multi-state container that switches between content, loading, network-error and general-error
 * views. Each show method routes through switchState, which hides every state view, shows the
 * chosen one and then records the state in the parent class. Error screens then fill in the title,
 * toggle the ImageView icons and show the retry button only when a retry listener has been
 * registered.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meetme.android.multistateview.MultiStateView;

import io.cynevel.sdw.R;

public class StateView extends MultiStateView {

    /**
     * Set by setOnTapToRetryClickListener and read when an error view is shown.
     */
    private boolean retryEnabled = false;


    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context,AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateView(Context context,AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);

        this.setLoadingLayoutResourceId(R.layout.loading_view);
    }

    /**
     * A null text keeps the label already in the layout.
     */
    private void setRetryText(LinearLayout view, String text) {
        Button retry = (Button) view.findViewById(R.id.tap_to_retry);

        if ((retry == null) || (text == null)) {
            return;
        }

        retry.setText(text);
    }

    /**
     * Only direct ImageView children are toggled, not nested ones.
     */
    private void setIconsVisible(LinearLayout view, boolean visibility) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);

            if (child instanceof ImageView) {
                child.setVisibility(visibility ? VISIBLE : GONE);
            }
        }
    }

    private void setRetryVisible(LinearLayout view, boolean visibility) {
        Button retry = (Button) view.findViewById(R.id.tap_to_retry);

        if (retry == null) {
            return;
        }

        retry.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void showLoading() {
        this.showLoadingTitle("");
    }

    /**
     * loadingTitle must not be null, since isEmpty is called on it. An empty title hides the text
     * view.
     */
    public void showLoadingTitle(String loadingTitle) {
        this.switchState(ContentState.LOADING);

        TextView title = (TextView) this.getLoadingView().findViewById(R.id.loading_title);
        if (title == null) {
            return;
        }

        title.setText(loadingTitle);
        title.setVisibility(loadingTitle.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * The retry button shows this label, but it is visible only if a retry listener is set.
     */
    public void showError(String error, String retry) {
        this.showGeneralError(error, false, retry);
    }

    public void showErrorRetryable(String error, boolean showIcons) {
        this.showGeneralError(error, showIcons, null);
    }

    /**
     * A null or empty error hides the title. A null retry keeps the layout's default button text.
     */
    public void showGeneralError(String error, boolean showIcons, String retry) {
        this.switchState(ContentState.ERROR_GENERAL);

        LinearLayout view = (LinearLayout) this.getGeneralErrorView();

        TextView title = (TextView) view.findViewById(R.id.error_title);
        if (title != null) {
            title.setText(error);
            title.setVisibility(error == null || error.isEmpty() ? GONE : VISIBLE);
        }

        this.setIconsVisible(view, showIcons);
        this.setRetryVisible(view, this.retryEnabled);
        this.setRetryText(view, retry);
    }

    public void showContent() {
        this.switchState(ContentState.CONTENT);
    }

    /**
     * Hides every state view first so only the chosen one stays visible. A state without a view
     * leaves all of them hidden.
     */
    public void switchState(ContentState state) {
        if (this.getContentView() != null) {
            this.getContentView().setVisibility(GONE);
        }

        this.getLoadingView().setVisibility(GONE);
        this.getNetworkErrorView().setVisibility(GONE);
        this.getGeneralErrorView().setVisibility(GONE);

        View view = this.getStateView(state);

        if (view != null) {
            view.setVisibility(VISIBLE);
        }

        super.setState(state);
    }

    public void showErrorWithRetry(String error) {
        this.showErrorRetryable(error, true);
    }

    public void showNetworkError() {
        this.switchState(ContentState.ERROR_NETWORK);
    }


    public void showErrorNoMessage() {
        this.showErrorRetryable(null, true);
    }

    /**
     * Shown as a general error with the no_content text and no icons.
     */
    public void showNoContent() {
        this.showErrorRetryable(getResources().getString(R.string.no_content), false);
    }

    /**
     * Passing null hides the retry button on later error screens but does not change one already
     * showing.
     */
    @Override
    public void setOnTapToRetryClickListener(OnClickListener onTapToRetryClickListener) {
        super.setOnTapToRetryClickListener(onTapToRetryClickListener);

        this.retryEnabled = onTapToRetryClickListener != null;
    }

}
