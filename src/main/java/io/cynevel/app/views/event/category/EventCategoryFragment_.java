/*
 * Wraps EventCategoryFragment so loading runs off the UI thread. loadCategories hands the parent's
 * work to the BackgroundExecutor from AndroidAnnotations, and showCategories posts the parent's
 * method to the UI thread, where the adapter and state view are touched. It also keeps the
 * inflated view so findViewById works on the fragment itself.
 */
package io.cynevel.app.views.event.category;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventCategoryFragment_ extends EventCategoryFragment
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is held.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the old view tree be released while the fragment instance
        // lives on.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void loadCategories() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Any Throwable goes to the default uncaught-exception handler, so a failed
                    // load reaches it instead of being lost on the executor thread.
                    EventCategoryFragment_.super.loadCategories();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void showCategories(final ArrayList<Pair<String, Integer>> categories) {
        // A zero delay queues the task on the UI thread's message loop; the parent then checks
        // whether the fragment is still attached.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EventCategoryFragment_.super.showCategories(categories);
            }
        }
        , 0);
    }

}
