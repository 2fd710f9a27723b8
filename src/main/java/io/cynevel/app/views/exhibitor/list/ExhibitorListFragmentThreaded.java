/*
 * Runs ExhibitorListFragment's query off the UI thread and its display on it. loadItems submits
 * the superclass query to BackgroundExecutor, and showItems, called at the end of that query,
 * posts the superclass's display step to the UI thread. It also keeps the created root view, so
 * findViewById searches inside it and returns null before onCreateView and after onDestroyView.
 */
package io.cynevel.app.views.exhibitor.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import io.cynevel.app.model.BusinessItem;

import java.util.List;

public final class ExhibitorListFragmentThreaded
        extends ExhibitorListFragment
        implements HasViews
{
    private View rootView_;
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The notifier is swapped only around super.onCreate, then the previous one is restored.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        injectArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        return rootView_;
    }

    private void injectArguments(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        rootView_ = null;
    }

    @Override
    protected void loadItems()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override public void execute() {
                try {
                    // Runs the superclass query, which ends by calling the overridden showItems
                    // below.
                    ExhibitorListFragmentThreaded.super.loadItems();
                } catch (Throwable e) {
                    // Any failure in the background query goes to the default uncaught-exception
                    // handler with the background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void showItems(final List<BusinessItem> items) {
        // Posted with no delay, so the adapter and state view change only on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExhibitorListFragmentThreaded.super.showItems(items);
            }
        }, 0L);
    }

    @Override
    public View findViewById(int id)
    {
        // Returns null while no root view exists, before creation and after onDestroyView.
        return (rootView_ == null) ? null : rootView_.findViewById(id);
    }
}
