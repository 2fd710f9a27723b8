/*
 * Lets a user ask for an email sign-in link for the current event. setupView locks portrait and
 * hides the keyboard. If the user is already logged in, it closes at once. Otherwise it calls
 * User.fetchMe: success goes to LoginSuccessDialog_, and failure shows the email form. submitEmail
 * checks the address and sends it with eventInfo.id to authenticateWithEmail. Success shows an
 * info message whose button closes the dialog. The caller reads the outcome from the result code
 * set in finish.
 */
package io.cynevel.app.views.login.email;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.model.User;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.login.success.LoginSuccessDialog_;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

public class LoginEmailDialog extends BaseActivity {

  protected StateView multistate;

  protected EditText email;

  protected Button loginButton;

  @Override
  public void finish() {
    int result;
    // The result code depends only on login state when the dialog closes, not on which path led
    // here, so Back also reports RESULT_OK if the user is logged in.
    if (app.getUserManager().isLoggedIn()) {
      result = RESULT_OK;
    } else {
      result = RESULT_CANCELED;
    }
    // An activity embedded in a parent only passes its result on through that parent, so setting
    // it locally would be lost.
    if (getParent() == null) {
      setResult(result, getIntent());
    } else {
      getParent().setResult(result, getIntent());
    }
    super.finish();
    // This runs after super.finish so the fade-out animation applies to this closing transition.
    overridePendingTransition(R.anim.nothing, R.anim.fade_out);
  }

  protected void setupView() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    if (app.getUserManager().isLoggedIn()) {
      finish();
    } else {
      fetchUser();
    }
  }

  private void fetchUser() {
    // Tapping retry does not fetch again; it gives up on the session check and shows the email
    // form.
    multistate.setOnTapToRetryClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onLoadFailed();
      }
    });
    multistate.showLoading();
    // Any successful fetch counts as a live session, whatever user comes back.
    User.fetchMe()
        .addDoneCallback(new DoneCallback<User>() {
          @Override
          public void onDone(final User user) {
            goToLoginSuccess();
          }
        })
        .addFailCallback(new FailCallback<Error>() {
          @Override
          public void onFail(Error result) {
            onLoadFailed();
          }
        });
  }

  public void goToLoginSuccess() {
    startActivity(new Intent(this, LoginSuccessDialog_.class));
    overridePendingTransition(R.anim.fade_in, R.anim.nothing);
    this.finish();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public void onStart() {
    super.onStart();
    app.trackScreen(AnalyticsConstants.Screen.LoginEmail);
  }

  public void onLoadFailed() {
    multistate.showContent();
    loginButton.setEnabled(true);
  }

  protected void showError(int stringResourceId) {
    multistate.showErrorWithRetry(getString(stringResourceId));
    loginButton.setEnabled(true);
  }

  public void submitEmail() {
    Editable emailEdit = email.getText();
    // Empty input is tested before the pattern so it gets its own message instead of the "invalid"
    // one.
    if (emailEdit == null || emailEdit.toString().isEmpty()) {
      email.setError(getString(R.string.login_email_empty));
    } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEdit).matches()) {
      email.setError(getString(R.string.login_email_invalid));
    } else {
      multistate.showLoading();
      // The button stays disabled on success, because showInfo replaces the form. Only showError
      // and onLoadFailed enable it again.
      loginButton.setEnabled(false);
      TFApplication.apiClient
          .authenticateWithEmail(emailEdit.toString(), eventInfo.id)
          .addCallbacks(new DoneCallback<String>() {
            @Override
            public void onDone(String result) {
              AppLog.info("LoginEmailDialog", "Success");
              showInfo();
            }
          }, new FailCallback<Error>() {
            @Override
            public void onFail(Error result) {
              AppLog.info("LoginEmailDialog", "Error: " + result);
              showError(R.string.login_confirm_save_error);
            }
          });
    }
  }

  protected void showInfo() {
    // The error state is reused to show a message: the close-button text takes the retry button's
    // place. The next line makes that button finish instead of retry.
    multistate.showError(getString(R.string.login_email_info), getString(R.string.close_button));
    multistate.setOnTapToRetryClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  public void closeDialog() {
    finish();
  }
}
