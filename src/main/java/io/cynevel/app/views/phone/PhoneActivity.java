/*
 * Logs a user in by phone in two stages. First the user enters a number, which is sent a
 * verification code; then the user enters the PIN, which is verified through the user manager.
 * LoginStage toggles one container view per stage so that only one is visible. The activity
 * returns RESULT_OK after a successful verification, or at once if the user manager already holds
 * a phone number, and RESULT_CANCELED on cancel or back.
 */
package io.cynevel.app.views.phone;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.model.User;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.service.UserManager;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.PhoneFormatter;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

public class PhoneActivity extends BaseActivity {
    private UserManager authService;

    /**
     * Only the login button sets this, and the verify request reuses it. Starting directly in the
     * verification stage leaves it empty when verify is pressed.
     */
    private String phoneNumber = "";

    private EditText phoneNumberField;
    private EditText pinField;
    private StateView stateView;

    private void setupViews() {
        // This intent extra lets a caller open straight at PIN entry instead of number entry.
        if (getIntent().getBooleanExtra("io.cynevel.intent.phone.pinview", false)) {
            LoginStage.Verification.show(this);
        } else {
            LoginStage.Login.show(this);
        }

        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.phone_login_text, eventInfo.title));

        stateView = (StateView) findViewById(R.id.multistate);
        // The listener refers to the text fields, which are assigned below but before any tap can
        // happen. Retry clears both fields and returns to the content while keeping the current
        // stage.
        stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNumberField.setText("");
                pinField.setText("");

                stateView.showContent();
            }
        });

        phoneNumberField = (EditText)findViewById(R.id.phoneNumber);
        phoneNumberField.setText("");

        pinField = (EditText)findViewById(R.id.pinNumber);
        pinField.setText("");

        Button verifyButton = (Button)findViewById(R.id.verify);
        verifyButton.setBackgroundColor(eventInfo.getPrimaryColor());
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.showLoading();
                pinField.clearFocus();

                authService.verifyPhoneNumber(phoneNumber, pinField.getText().toString(), new ResultCallback<User>() {
                    @Override
                    public void onSuccess(User result) {
                        finishWithResult(true);
                    }

                    @Override
                    public void onError(Error result) {
                        stateView.showErrorWithRetry(getString(R.string.phone_login_verify_error));
                    }
                });
            }
        });

        Button loginButton = (Button)findViewById(R.id.login);
        loginButton.setBackgroundColor(eventInfo.getPrimaryColor());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.showLoading();
                phoneNumberField.clearFocus();

                // An empty formatted result is treated as an invalid number, and no code is
                // requested.
                phoneNumber = PhoneFormatter.formatPhone("46", phoneNumberField.getText().toString());

                if (phoneNumber.isEmpty()) {
                    stateView.showErrorWithRetry(getString(R.string.phone_login_invalid_phone_number));
                } else {
                    authService.sendVerificationCode(phoneNumber, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            stateView.showContent();

                            LoginStage.Verification.show(PhoneActivity.this);

                            pinField.requestFocus();
                        }

                        @Override
                        public void onError(Error result) {
                            // result may be null, and the logged message then ends with "null".
                            AppLog.info("OrderLoginActivity", "Send code to phone failure: " + (result != null ? result.getMessage() : result));

                            stateView.showErrorWithRetry(getString(R.string.phone_login_send_code_error));
                        }
                    });
                }
            }
        });

        ((ClickableArea) findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(false);
            }
        });
    }

    public void finishWithResult(boolean success) {
        int resultCode = success ? RESULT_OK : RESULT_CANCELED;

        // When the activity is hosted inside a parent activity, the result is set on the parent.
        // Either way the original intent is returned as the result data.
        if (getParent() == null) {
            setResult(resultCode, getIntent());
        } else {
            getParent().setResult(resultCode, getIntent());
        }

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.phone_activity);

        authService = app.getUserManager();

        // The layout is already set, but the views are wired only when no phone number is stored
        // yet.
        if (!authService.getPhoneNumber().isEmpty()) {
            finishWithResult(true);
        } else {
            setupViews();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.Login);
    }

    public enum LoginStage {
        Login(R.id.container_login),
        Verification(R.id.container_verification);

        /**
         * Each stage lists one container id; the varargs constructor accepts several.
         */
        private final int[] containerIds;

        LoginStage (int... ids) {
            containerIds = ids;
        }

        private void setContainerVisible(AppCompatActivity activity, boolean value) {
            for (int id : containerIds) {
                // Containers missing from the activity's layout are skipped instead of failing.
                View container = activity.findViewById(id);
                if (container != null) {
                    container.setVisibility(value ? View.VISIBLE : View.GONE);
                }
            }
        }

        public void show(AppCompatActivity activity) {
            // Every stage's containers are hidden first, so only this stage's containers stay
            // visible. For example, showing Verification hides container_login and shows
            // container_verification.
            for (LoginStage item : LoginStage.values()) {
                item.setContainerVisible(activity, false);
            }

            setContainerVisible(activity, true);
        }
    }
}
