/*
 * A profile form (first and last name, email, company, position) that a logged-in user fills in or
 * edits, optionally prefilled from Facebook. When the user is not logged in, setupView opens
 * LoginActivity with request code 8 and waits. onActivityResult then loads the profile, or tries
 * fetchMe once more before giving up. loadProfile fetches the current user, fills the form and
 * sets up the Facebook button. saveProfile checks the fields, writes them into the same User
 * object kept by fillForm, and calls saveUser, closing on success. finish reports RESULT_OK only
 * while the user manager says the user is logged in.
 */
package io.cynevel.app.views.login.register;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.model.User;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.login.LoginActivity;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

public class LoginRegisterDialog extends BaseActivity
    implements FacebookCallback<LoginResult> {

  protected StateView multistate;

  protected LoginButton facebookLoginButton;

  protected EditText firstNameField;

  protected EditText lastNameField;

  protected EditText emailField;

  protected EditText companyField;

  protected EditText positionField;

  protected Button nextButton;

  /**
   * Changes only the next button's label, to the save text, in loadProfile.
   */
  private boolean editMode = true;
  private CallbackManager callbackManager;
  private User user;

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public void finish() {
    int result;
    if (app.getUserManager().isLoggedIn()) {
      result = RESULT_OK;
    } else {
      result = RESULT_CANCELED;
    }
    if (getParent() == null) {
      setResult(result, getIntent());
    } else {
      getParent().setResult(result, getIntent());
    }
    super.finish();
    overridePendingTransition(R.anim.nothing, R.anim.fade_out);
  }

  @Override
  public void onStart() {
    super.onStart();
    app.trackScreen(AnalyticsConstants.Screen.LoginRegister);
  }

  protected void setupView() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    // If the extra is missing, this falls back to true, which is edit mode.
    editMode = getIntent().getBooleanExtra("io.cynevel.intent.loginreg.edit", true);
    if (!app.getUserManager().isLoggedIn()) {
      AppLog.info("LoginRegisterDialog", "Is not logged in!");
      Intent registerIntent = new Intent(this, LoginActivity.class);
      registerIntent.putExtra("io.cynevel.intent.login.expire", true);
      // 8 is the request code of the login screen
      startActivityForResult(registerIntent, 8);
      overridePendingTransition(R.anim.fade_in, R.anim.nothing);
      // Loading stays on screen while the login activity is on top. It ends through loadProfile,
      // or through the error path in onActivityResult.
      multistate.showLoading();
    } else {
      AppLog.info("LoginRegisterDialog", "Is logged in!");
      loadProfile();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Facebook's CallbackManager must get every activity result, or onSuccess is never called. It
    // is null until loadProfile runs with Facebook enabled.
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    if (8 == requestCode) {
      if (resultCode == RESULT_OK) {
        loadProfile();
      } else {
        // A result other than OK does not end the flow. If fetchMe still returns a user, it
        // becomes the current user and the profile loads. Otherwise an error shows and the dialog
        // closes with RESULT_CANCELED.
        User.fetchMe()
            .addCallbacks(new DoneCallback<User>() {
              @Override
              public void onDone(User user) {
                app.getUserManager().setCurrentUser(user);
                loadProfile();
              }
            }, new FailCallback<Error>() {
              @Override
              public void onFail(Error result) {
                multistate.showErrorRetryable(getString(R.string.user_not_logged_in), false);
                finish();
              }
            });
      }
    }
  }

  protected void loadProfile() {
    multistate.showLoading();
    // Retry reruns the whole load, including refilling the form from the server.
    multistate.setOnTapToRetryClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        loadProfile();
      }
    });
    if (editMode) {
      nextButton.setText(getString(R.string.login_register_button_save));
    }
    User.fetchMe().addCallbacks(new DoneCallback<User>() {
      @Override
      public void onDone(User user) {
        fillForm(user);
        hideLoading();
      }
    }, new FailCallback<Error>() {
      @Override
      public void onFail(Error result) {
        // Clearing the current user means a later finish reports RESULT_CANCELED.
        app.getUserManager().setCurrentUser(null);
        showError(R.string.login_register_user_fail);
      }
    });

    // An empty facebook_app_id resource hides the button. Otherwise a new CallbackManager is
    // created and the button is registered again, on each loadProfile call, including retries.
    if (getString(R.string.facebook_app_id).isEmpty()) {
      AppLog.info("LoginRegisterDialog", "Facebook is disabled");
      facebookLoginButton.setVisibility(View.GONE);
    } else {
      callbackManager = CallbackManager.Factory.create();
      facebookLoginButton.setReadPermissions("public_profile", "email");
      facebookLoginButton.registerCallback(callbackManager, this);
    }

  }

  protected void fillForm(User user) {
    // Keeping the fetched object lets saveProfile and onSuccess change that same instance rather
    // than building a new one.
    this.user = user;
    firstNameField.setText(user.getFirstName());
    lastNameField.setText(user.getLastName());
    emailField.setText(user.getEmail());
    companyField.setText(user.getCompany());
    positionField.setText(user.getTitle());
  }

  protected void hideLoading() {
    multistate.showContent();
  }

  protected void showError(int stringResourceId) {
    multistate.showErrorWithRetry(getString(stringResourceId));
  }

  @Override
  public void onSuccess(LoginResult loginResult) {
    AppLog.info("LoginRegisterDialog", "Facebook profile: " + Profile.getCurrentProfile());
    // The Facebook token's data is loaded into the stored user and then shown in the form. With no
    // fail callback, a failure leaves the form as it was.
    user.loadFromFacebook(loginResult.getAccessToken())
        .addDoneCallback(new DoneCallback<User>() {
          @Override
          public void onDone(User user) {
            fillForm(user);
          }
        });
  }

  @Override
  public void onCancel() {}

  @Override
  public void onError(FacebookException exception) {}

  public void saveProfile() {
    // Names are trimmed only for this check and saved as typed. For example, " Ann " passes and is
    // stored with its spaces, while "   " is rejected.
    if (firstNameField.getText().toString().trim().isEmpty()) {
      firstNameField.setError(getString(R.string.login_register_first_name_error));
    } else if (lastNameField.getText().toString().trim().isEmpty()) {
      lastNameField.setError(getString(R.string.login_register_last_name_error));
    } else {
      Editable emailEdit = emailField.getText();
      if (emailEdit == null || emailEdit.toString().isEmpty()) {
        emailField.setError(getString(R.string.login_email_empty));
      } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEdit).matches()) {
        emailField.setError(getString(R.string.login_email_invalid));
      } else {
        // Company and position are not checked and may be saved empty.
        user.setFirstName(firstNameField.getText().toString());
        user.setLastName(lastNameField.getText().toString());
        user.setEmail(emailField.getText().toString());
        user.setCompany(companyField.getText().toString());
        user.setTitle(positionField.getText().toString());
        user.saveUser().addCallbacks(new DoneCallback<User>() {
          @Override
          public void onDone(User user) {
            finish();
          }
        }, new FailCallback<Error>() {
          @Override
          public void onFail(Error result) {
            // The form keeps the user's edits, but the retry listener set in loadProfile fetches
            // again and overwrites the fields.
            showError(R.string.login_register_user_save_fail);
          }
        });
      }
    }
  }
}
