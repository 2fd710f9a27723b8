/*
 * Binds views and clicks for LoginEmailDialog and moves its UI updates onto the main thread.
 * onCreate registers this object with its own view-change notifier, then inflates the layout.
 * setContentView then fires onViewChanged, which finds the three views, wires the login and cancel
 * buttons, and calls setupView. showError, goToLoginSuccess, onLoadFailed and showInfo are
 * overridden to pass the parent's work to UiThreadExecutor, so network callbacks can call them
 * from any thread.
 */
package io.cynevel.app.views.login.email;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginEmailDialog_
    extends LoginEmailDialog
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

  @Override
  protected void showError(final int stringResourceId) {
    // Callers may be on a background callback thread, so the parent method is handed to the UI
    // thread instead of touching views directly.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LoginEmailDialog_.super.showError(stringResourceId);
      }
    }, 0L);
  }

  @Override
  public void goToLoginSuccess() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LoginEmailDialog_.super.goToLoginSuccess();
      }
    }, 0L);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier swaps the shared current notifier, so the registration in initAnnotations
    // goes to this object's helper. The previous notifier is put back after super.onCreate.
    OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
    initAnnotations(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousHelper);
    // Views are bound and setupView runs only from here, through the notifier. Code in
    // super.onCreate must not use multistate, email or loginButton, which are still null then.
    setContentView(R.layout.login_email_dialog);
  }

  @Override
  public void onLoadFailed() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LoginEmailDialog_.super.onLoadFailed();
      }
    }, 0L);
  }

  @Override
  protected void showInfo() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LoginEmailDialog_.super.showInfo();
      }
    }, 0L);
  }

  @Override
  public View findViewById(int id) {
    return super.findViewById(id);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies the helper, so views get bound whichever overload is
    // used.
    helper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    helper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    helper.notifyViewChanged(this);
  }

  private void initAnnotations(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    multistate = (StateView) hasViews.findViewById(R.id.multistate);
    email = (EditText) hasViews.findViewById(R.id.email);
    loginButton = (Button) hasViews.findViewById(R.id.login_button);
    View view_cancel_button = hasViews.findViewById(R.id.cancel_button);

    // A layout without these buttons is tolerated: their listeners are simply not attached.
    if (loginButton != null) {
      loginButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          submitEmail();
        }
      });
    }
    if (view_cancel_button != null) {
      view_cancel_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          closeDialog();
        }
      });
    }
    // setupView must come after the fields are assigned, because it may call fetchUser, which uses
    // multistate at once.
    setupView();
  }
}
