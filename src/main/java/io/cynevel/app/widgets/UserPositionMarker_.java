/*
 * Binds the user position marker to its inflated layout. The constructor registers this view with
 * its own notifier. The first onFinishInflate inflates the marker layout into the view and fires
 * that notifier, which calls onViewChanged. onViewChanged looks up the tilt container and the
 * static and pulse images, then calls reset, so the fields stay null until inflation finishes.
 */
package io.cynevel.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.cynevel.sdw.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserPositionMarker_ extends UserPositionMarker
        implements OnViewChangedListener {

    private boolean initialized = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public UserPositionMarker_(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViewNotifier();
    }

    private void setupViewNotifier() {
        // Makes viewNotifier current just long enough for the listener registration to land on it,
        // then restores the previous notifier so the setup of other views is untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tiltContainer = ((RelativeLayout) hasViews.findViewById(R.id.user_marker));
        markerView = ((ImageView) hasViews.findViewById(R.id.user_static));
        pulseView = ((ImageView) hasViews.findViewById(R.id.user_pulse));
        reset();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second onFinishInflate from inflating the layout again and rebinding
        // the three fields.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.user_position_marker_widget, this);
            // The views are handed over through a HasViews wrapper: View.findViewById is final and
            // generic since API 26, so the view itself cannot implement HasViews.findViewById.
            viewNotifier.notifyViewChanged(new HasViews() {
                @Override
                public View findViewById(int id) {
                    return UserPositionMarker_.this.findViewById(id);
                }
            });
        }
        super.onFinishInflate();
    }

}
