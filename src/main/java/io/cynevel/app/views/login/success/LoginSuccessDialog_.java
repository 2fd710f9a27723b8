/*
 * Binds the dialog's views and wires their callbacks once the layout is set, then starts the
 * parent class's dialog logic. onCreate briefly installs this instance's notifier so that init
 * registers the activity with it, then restores the previous notifier and sets the layout. Each
 * setContentView overload fires the notifier, which calls onViewChanged to look up the views and
 * then call setupDialog.
 */
package io.cynevel.app.views.login.success;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import io.cynevel.app.model.User;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginSuccessDialog_ extends LoginSuccessDialog
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier holder = new OnViewChangedNotifier();

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        holder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        holder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        holder.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(holder);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The layout is set only after the previous notifier is restored. The holder still has
        // this activity registered, so the setContentView notification reaches onViewChanged.
        OnViewChangedNotifier.replaceNotifier(previousContext);
        setContentView(R.layout.login_success_dialog);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Views are looked up by id on every content change. A second setContentView would rebind
        // them and rerun setupDialog, which starts another login check.
        stateView = (StateView) finder.findViewById(R.id.multistate);
        welcomeText = (TextView) finder.findViewById(R.id.welcome_text);
        profileImage = (NetworkImageView) finder.findViewById(R.id.profile_image);
        searchableCheckBox = (CheckBox) finder.findViewById(R.id.checkbox_searchable);
        closeButton = (Button) finder.findViewById(R.id.close_button);

        if (closeButton != null) {
            closeButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginSuccessDialog_.this.closeDialog();
                }
            });
        }
        setupDialog();
    }

    @Override
    public void populateViews(final User user) {
        // The task is queued with an empty task id and no delay, so the fetch callback can call
        // populateViews from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginSuccessDialog_.super.populateViews(user);
            }
        }, 0);
    }
}
