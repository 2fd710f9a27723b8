/*
 * Binds the share row to the item_clickable layout. The constructor registers this view with its
 * own notifier. The first onFinishInflate inflates the layout and fires that notifier, so
 * onViewChanged assigns image, label and clickableArea. It then calls bindShareContent, which
 * leaves the row hidden until setText is called.
 */
package io.cynevel.app.widgets.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.sdw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListItemShare_ extends ListItemShare
        implements OnViewChangedListener {

    private boolean initialized = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public ListItemShare_(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViewNotifier();
    }

    private void setupViewNotifier() {
        // Registration happens while viewNotifier is current, so the listener is attached to this
        // view's notifier; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.findViewById(R.id.item_image));
        label = ((TextView) hasViews.findViewById(R.id.item_text));
        clickableArea = (ClickableArea) hasViews.findViewById(R.id.clickable);
        bindShareContent();
    }

    @Override
    public void onFinishInflate() {
        // The guard keeps repeated onFinishInflate calls from inflating the layout twice or hiding
        // the row again.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.item_clickable, this);
            // The views are handed over through a HasViews wrapper: View.findViewById is final and
            // generic since API 26, so the view itself cannot implement HasViews.findViewById.
            viewNotifier.notifyViewChanged(new HasViews() {
                @Override
                public View findViewById(int id) {
                    return ListItemShare_.this.findViewById(id);
                }
            });
        }
        super.onFinishInflate();
    }

}
