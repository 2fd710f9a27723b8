/*
 * Subclass that carries out the view binding and UI-thread dispatch declared by the
 * AndroidAnnotations annotations on LoginConfirmDialog. onCreate registers this object with its
 * own notifier, and setContentView then fires onViewChanged. That callback looks up every
 * annotated view, attaches the save click handler and calls redirectToRegister. showPreferences
 * and showError are rerouted through UiThreadExecutor so that their bodies run on the UI thread.
 */
package io.cynevel.app.views.login.confirm;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import io.cynevel.app.model.Invitation;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginConfirmDialog_ extends LoginConfirmDialog implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the listener
        // registration goes to this instance's notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content view here triggers onViewChanged, so the views are bound only after
        // super.onCreate has returned.
        setContentView(R.layout.login_confirm_dialog);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Each setContentView variant notifies listeners, so replacing the layout rebinds the fields
     * and runs redirectToRegister again.
     */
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
        stateView = ((StateView) hasViews.findViewById(R.id.multistate));
        glutenBox = ((CheckBox) hasViews.findViewById(R.id.gluten));
        lactoseBox = ((CheckBox) hasViews.findViewById(R.id.lactose));
        nutsBox = ((CheckBox) hasViews.findViewById(R.id.nuts));
        vegetarianBox = ((CheckBox) hasViews.findViewById(R.id.vegetarian));
        extraEditText = ((EditText) hasViews.findViewById(R.id.extra));
        confirmBox = ((CheckBox) hasViews.findViewById(R.id.confirm));
        saveBox = ((CheckBox) hasViews.findViewById(R.id.save));
        saveButton = ((Button) hasViews.findViewById(R.id.save_button));
        // The click handler is attached only when the layout contains a save button.
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginConfirmDialog_.this.savePreferences();
                }
            });
        }

        redirectToRegister();
    }

    @Override
    public void showPreferences(final Invitation preferences) {
        // Posts the superclass body to the UI thread with no delay, so network callbacks can call
        // this method and still update the views safely.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginConfirmDialog_.super.showPreferences(preferences);
            }
        }, 0);

    }

    @Override
    protected void showError(final int error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginConfirmDialog_.super.showError(error);
            }
        }, 0);

    }

}
