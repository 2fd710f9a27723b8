/*
 * Runs each step of EventThemeActivity on the right thread with AndroidAnnotations and binds its
 * state view. onCreate sets the event_theme_activity layout, which triggers onViewChanged to bind
 * stateView and run init. After that, onDownloadResult is moved to the UI thread, loadCategories
 * runs its database counts on BackgroundExecutor, and showCategories returns to the UI thread to
 * fill the pager, so one update goes UI, background, UI.
 */
package io.cynevel.app.views.event.category;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import io.cynevel.app.component.PageFragment;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class EventThemeActivity_ extends EventThemeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ and super.onCreate go to this activity's notifier; the
        // previous one is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.event_theme_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the state view is bound here; setupViews looks up the header, pager and tabs
        // itself.
        stateView = ((StateView) hasViews.findViewById(R.id.multistate));
        init();
    }

    @Override
    public void onDownloadResult(final Boolean success) {
        // Whatever thread the update callback fires on, the parent's handler then runs on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EventThemeActivity_.super.onDownloadResult(success);
            }
        }
        , 0L);
    }

    @Override
    public void showCategories(final ArrayList<PageFragment> categories) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EventThemeActivity_.super.showCategories(categories);
            }
        }
        , 0);
    }

    @Override
    public void loadCategories() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    EventThemeActivity_.super.loadCategories();
                } catch (Throwable e) {
                    // Any failure in the count queries goes to the default uncaught-exception
                    // handler instead of being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
