/*
 * Binds the register layout's views to LoginRegisterDialog, wires the next button to saveProfile,
 * and runs fillForm, showError, loadProfile and hideLoading on the UI thread. Those four are
 * called from fetch callbacks and from onActivityResult, so each override passes the parent's
 * method to UiThreadExecutor. View binding and setupView happen in onViewChanged, which the
 * notifier fires when onCreate sets the content view.
 */
package io.cynevel.app.views.login.register;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.login.widget.LoginButton;

import io.cynevel.app.model.User;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginRegisterDialog_ extends LoginRegisterDialog
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

  @Override
  protected void fillForm(final User user) {
    // Because the work is posted, the user field is assigned only when this task runs, not when
    // fillForm is called.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LoginRegisterDialog_.super.fillForm(user);
      }
    }, 0L);
  }

  @Override
  protected void showError(final int stringResourceId) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LoginRegisterDialog_.super.showError(stringResourceId);
      }
    }, 0L);
  }

  @Override
  protected void loadProfile() {
    // setupView, onActivityResult and the retry listener all go through this override, so every
    // profile load touches views on the UI thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LoginRegisterDialog_.super.loadProfile();
      }
    }, 0L);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The shared notifier is swapped so initAnnotations registers this object with its own helper,
    // then the previous one is put back.
    OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
    initAnnotations(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousHelper);
    // Inflating here fires onViewChanged, so the fields are null before this line.
    setContentView(R.layout.login_register_dialog);
  }

  @Override
  protected void hideLoading() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LoginRegisterDialog_.super.hideLoading();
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
    // loadProfile uses this button without a null check, so the layout has to provide it.
    facebookLoginButton = (LoginButton) hasViews.findViewById(R.id.facebook_login_button);
    firstNameField = (EditText) hasViews.findViewById(R.id.first_name);
    lastNameField = (EditText) hasViews.findViewById(R.id.last_name);
    emailField = (EditText) hasViews.findViewById(R.id.email);
    companyField = (EditText) hasViews.findViewById(R.id.company);
    positionField = (EditText) hasViews.findViewById(R.id.position);
    nextButton = (Button) hasViews.findViewById(R.id.next_button);

    // Only the next button gets a click handler. The Facebook button is wired later, in
    // loadProfile.
    if (nextButton != null) {
      nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          saveProfile();
        }
      });
    }
    // setupView must run after every field is assigned, since both of its branches use multistate
    // and loadProfile uses the form fields.
    setupView();
  }
}
