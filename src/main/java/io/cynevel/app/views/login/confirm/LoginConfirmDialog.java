/*
 * Collects food preferences and an attendance answer for the current invitation. Once its views
 * are bound it opens the register dialog with request code 7 and shows the loading state. Only a
 * RESULT_OK return reveals the form, installs the retry listener and loads the stored invitation.
 * Saving submits the preferences, then posts a Confirmed or Rejected status depending on the
 * confirm box, and finishes only when both requests succeed. The preferences field is shared by
 * loading, retrying and saving.
 */
package io.cynevel.app.views.login.confirm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.model.Invitation;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.login.register.LoginRegisterDialog_;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.login_confirm_dialog)
public class LoginConfirmDialog extends BaseActivity {

    // Status
    @ViewById(R.id.multistate)
    protected StateView stateView;

    @ViewById(R.id.gluten)
    protected CheckBox glutenBox;

    @ViewById(R.id.lactose)
    protected CheckBox lactoseBox;

    @ViewById(R.id.nuts)
    protected CheckBox nutsBox;

    @ViewById(R.id.vegetarian)
    protected CheckBox vegetarianBox;

    @ViewById(R.id.extra)
    protected EditText extraEditText;

    @ViewById(R.id.confirm)
    protected CheckBox confirmBox;

    @ViewById(R.id.save)
    protected CheckBox saveBox;

    @ViewById(R.id.save_button)
    protected Button saveButton;

    /**
     * Holds the invitation shown in the form. It can stay null when loading fails or returns
     * nothing, in which case savePreferences creates a fresh Invitation.
     */
    private Invitation preferences;

    /**
     * Fills the form from an invitation, leaves the boxes untouched when it is null, and always
     * ends on the content view. The save box is checked for a non-zero id and the confirm box for
     * a non-empty confirmed value.
     */
    @UiThread
    public void showPreferences(Invitation preferences) {
        this.preferences = preferences;

        if (this.preferences != null) {
            saveBox.setChecked(this.preferences.getId() != 0);
            confirmBox.setChecked(!this.preferences.getConfirmed().isEmpty());

            glutenBox.setChecked(this.preferences.isGluten());
            lactoseBox.setChecked(this.preferences.isLactose());
            vegetarianBox.setChecked(this.preferences.isVegetarian());
            nutsBox.setChecked(this.preferences.isNuts());
            extraEditText.setText(this.preferences.getFoodPreferencesExtra());
        }

        stateView.showContent();
    }

    @UiThread
    protected void showError(int error) {
        stateView.showErrorWithRetry(getString(error));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.fade_out);
    }

    @Click(R.id.save_button)
    public void savePreferences() {
        if (preferences == null) {
            preferences = new Invitation();
        }

        if (!saveBox.isChecked()) {
            saveBox.setError("Required");
            return;
        }

        preferences.setGluten(glutenBox.isChecked());
        preferences.setLactose(lactoseBox.isChecked());
        preferences.setVegetarian(vegetarianBox.isChecked());
        preferences.setNuts(nutsBox.isChecked());
        preferences.setFoodPreferencesExtra(extraEditText.getText().toString());

        preferences.submit().addCallbacks(new DoneCallback<HttpResponse>() {
            @Override
            public void onDone(HttpResponse response) {
                (confirmBox.isChecked()
                        ? Invitation.fetchInviteStatus(Invitation.InvitationStatus.Confirmed)
                        : Invitation.fetchInviteStatus(Invitation.InvitationStatus.Rejected))
                        .addCallbacks(new DoneCallback<HttpResponse>() {
                    @Override
                    public void onDone(HttpResponse response) {
                        finish();
                    }
                }, new FailCallback<HttpResponse>() {
                    @Override
                    public void onFail(HttpResponse httpResponse) {
                        AppLog.info("LoginConfirmDialog", "Error: " + httpResponse.getError());
                        showError(R.string.login_confirm_save_error);
                    }
                });
            }
        }, new FailCallback<HttpResponse>() {
            @Override
            public void onFail(HttpResponse httpResponse) {
                AppLog.info("LoginConfirmDialog", "Error: " + httpResponse.getError());
                showError(R.string.login_confirm_save_error);
            }
        });
    }

    /**
     * Retry redraws the form from the last held preferences rather than reloading. This method
     * itself starts the first load, so it is only called after the register dialog returns OK.
     */
    private void setupRetryListener() {
        stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreferences(preferences);
            }
        });

        loadPreferences();
    }

    /**
     * Runs once the views are bound and opens the register dialog in non-edit mode; the loading
     * state stays until onActivityResult receives code 7.
     */
    @AfterViews
    protected void redirectToRegister() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        AppLog.info("LoginConfirmDialog", "Is not logged in!");
        Intent loginIntent = new Intent(this, LoginRegisterDialog_.class);
        loginIntent.putExtra("io.cynevel.intent.loginreg.edit", false);
        startActivityForResult(loginIntent, 7);
        overridePendingTransition(R.anim.fade_in, R.anim.nothing);
        stateView.showLoading();
    }

    public void loadPreferences() {
        stateView.showLoading();
        Invitation.fetchInvitation().addCallbacks(new DoneCallback<Invitation>() {
            @Override
            public void onDone(Invitation preferences) {
                showPreferences(preferences);
                AppLog.info("LoginConfirmDialog", "" + preferences);
            }
        }, new FailCallback<Error>() {
            @Override
            public void onFail(Error error) {
                // Here preferences is the activity's field, so on failure the form shows whatever
                // it already holds, or empty boxes if it is null.
                showPreferences(preferences);
                AppLog.info("LoginConfirmDialog", error.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 7 is the register dialog started in redirectToRegister; any result other than
        // RESULT_OK leaves the not-logged-in error in place of the form.
        if (7 == requestCode) {
            if (resultCode == RESULT_OK) {
                stateView.showContent();
                setupRetryListener();
            } else {
                stateView.showErrorRetryable(getString(R.string.user_not_logged_in), false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.LoginConfirm);
    }

}
