/*
 * Presents the sign-in screen for the current event and finishes with RESULT_OK once the user
 * manager reports a logged-in user, otherwise with RESULT_CANCELED. onCreate first decides whether
 * to show anything at all. The Login module must be enabled, the once-a-day gate in
 * hasShownLoginToday must allow it, and nobody may be logged in; otherwise the activity finishes
 * at once. If the LoginEmail module is on, it hands off to the email dialog with request code 6
 * and finishes when that returns. Otherwise it wires the password, Facebook and LinkedIn paths,
 * which all report progress through the shared StateView, and the Section enum switches which
 * containers are visible.
 */
package io.cynevel.app.views.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.linkedin.platform.AccessToken;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.model.User;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.CountCallback;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.service.UserManager;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.login.email.LoginEmailDialog_;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.Calendar;
import java.util.Date;

public class LoginActivity extends BaseActivity {

    /**
     * Each constant lists the layout containers that make up one screen state; Social and Basic
     * both include container_login, so the shared login area is visible in either mode.
     */
    public enum Section {
        Social(R.id.container_social, R.id.container_login),
        Basic(R.id.container_basic, R.id.container_login),
        Welcome(R.id.container_welcome);

        private final int[] containerIds;

        Section(int... containerIds) {
            this.containerIds = containerIds;
        }

        /**
         * Ids that are missing from the current layout are skipped, so a layout lacking one of the
         * containers does not cause a null dereference.
         */
        private void setSectionVisible(AppCompatActivity activity, boolean visible) {
            for (int id : containerIds) {
                View view = activity.findViewById(id);
                if (view != null) {
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * Hides the containers of every section first and only then shows this one's. For example,
         * showing Basic after Social leaves container_login visible, because it is turned off and
         * then back on in that order.
         */
        public void show(AppCompatActivity activity) {
            for (Section section : Section.values()) {
                section.setSectionVisible(activity, false);
            }
            setSectionVisible(activity, true);
        }

    }

    /**
     * Set in setupLinkedInLogin and null when that setup never ran, for example on the email
     * redirect; onActivityResult checks for that before forwarding results.
     */
    private LISessionManager linkedInClient;
    /**
     * Stays null when the Facebook app id string is empty or the social setup is skipped;
     * onActivityResult only forwards results when it exists.
     */
    private CallbackManager facebookCallbackManager;

    private EditText usernameField;
    private EditText passwordField;
    private StateView stateView;
    /**
     * Assigned in setupBasicLogin, which onCreate calls before the social setups, so the Facebook
     * and LinkedIn callbacks find it set.
     */
    private UserManager authService;

    /**
     * Switches to the Welcome section for a user returned by a social login. It records the login
     * event, shows the searchable checkbox only when the UsersSearchable module is on, greets the
     * user by first name and loads the profile image.
     */
    private void showUser(final User user) {
        app.sendKeenEvent("app_login_action", user.id(), eventInfo.id, eventInfo.venueId);

        boolean searchableEnabled = eventInfo.isModuleEnabled(EventInfoItem.ModuleType.UsersSearchable);
        findViewById(R.id.checkbox_searchable).setVisibility(searchableEnabled ? View.VISIBLE : View.GONE);

        Button button = (Button) findViewById(R.id.close_button);
        button.setBackgroundColor(eventInfo.getPrimaryColor());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox searchableBox = (CheckBox) findViewById(R.id.checkbox_searchable);
                // The module flag is read again at click time, and the settings change only when
                // the module is enabled and the box is checked; otherwise the user keeps the
                // all-false settings applied right after login.
                if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.UsersSearchable)
                        && searchableBox.isChecked()) {
                    user.updateSettings(
                            true,
                            true, true, true);
                }

                finish();
            }
        });
        ((TextView) findViewById(R.id.welcome_text)).setText(getString(R.string.welcome, user.getFirstName()));

        NetworkImageView imageView = (NetworkImageView) findViewById(R.id.profile_image);
        // With an empty image URL no load is started and the view keeps the visibility it has in
        // the layout.
        if (!user.getImage().isEmpty()) {
            imageView.setImageUrl(user.getImage(), TFApplication.apiClient.imageLoader);
            imageView.setVisibility(View.VISIBLE);
        }

        Section.Welcome.show(this);
    }

    /**
     * On tap, shows the loading state and asks the LinkedIn session for the basic profile and
     * email scopes, then passes the session's access token to the user manager. Both a LinkedIn
     * auth error and a backend error end in the retry error state.
     */
    private void setupLinkedInLogin() {
        linkedInClient = LISessionManager.getInstance(getApplicationContext());

        ClickableArea button = (ClickableArea) findViewById(R.id.linkedin_login_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.trackEvent(AnalyticsConstants.EventAction.UILogin, "LinkedIn");
                stateView.showLoadingTitle(getString(R.string.login_loading));

                linkedInClient.init(LoginActivity.this,
                        Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS), new AuthListener() {
                            @Override
                            public void onAuthSuccess() {
                                AccessToken accessToken = linkedInClient.getSession().getAccessToken();
                                AppLog.info("LoginActivity", "Logged in LinkedIn: " + accessToken.getValue());

                                authService.loginWithLinkedIn(getApplicationContext(), accessToken, new ResultCallback<User>() {
                                    @Override
                                    public void onSuccess(User user) {
                                        // A new social login starts with every setting false
                                        // before the Welcome screen offers to make the user
                                        // searchable.
                                        user.updateSettings(false, false, false, false);
                                        showUser(user);
                                        stateView.showContent();
                                    }

                                    @Override
                                    public void onError(Error error) {
                                        stateView.showErrorWithRetry(getString(R.string.login_failed));
                                    }
                                });
                            }

                            @Override
                            public void onAuthError(LIAuthError error) {
                                AppLog.info("LoginActivity", "Error logging in with LinkedIn: " + error);
                                stateView.showErrorWithRetry(getString(R.string.login_failed));
                            }
                        }, true);
            }
        });
    }

    /**
     * Facebook sign-in is skipped entirely when the facebook_app_id string is empty. The button is
     * made INVISIBLE rather than GONE, so it still takes up its space in the layout.
     */
    private void setupFacebookLogin() {
        if (getString(R.string.facebook_app_id).isEmpty()) {
            AppLog.info("LoginActivity", "Facebook is disabled");
            findViewById(R.id.facebook_login_button).setVisibility(View.INVISIBLE);
            return;
        }

        // The callback manager must exist before registerCallback, and it only receives login
        // results because onActivityResult forwards them to it.
        facebookCallbackManager = CallbackManager.Factory.create();


        LoginButton loginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        loginButton.setReadPermissions("public_profile", "email");
        loginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                app.trackEvent(AnalyticsConstants.EventAction.UILogin, "Facebook");
                stateView.showLoadingTitle(getString(R.string.login_loading));

                AppLog.info("LoginActivity", "Facebook profile: " + Profile.getCurrentProfile());
                authService.loginWithFacebook(result.getAccessToken(), new ResultCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        user.updateSettings(false, false, false, false);
                        showUser(user);
                        stateView.showContent();
                    }

                    @Override
                    public void onError(Error error) {
                        stateView.showErrorWithRetry(getString(R.string.login_failed));
                    }
                });
            }

            @Override
            public void onCancel() {
                AppLog.info("LoginActivity", "cancel");
                // Cancelling only restores the content view, because this path shows no loading
                // state until onSuccess.
                stateView.showContent();
            }

            @Override
            public void onError(FacebookException error) {
                AppLog.info("LoginActivity", "error: " + error.toString());
                stateView.showErrorWithRetry(getString(R.string.login_failed));
            }
        });
    }

    /**
     * Sets up the shared state and the username/password form. It fetches the user manager, starts
     * on the Social section and lets the "other" button switch to Basic. It must run before the
     * Facebook and LinkedIn setups because it assigns authService and stateView, which their
     * callbacks use.
     */
    private void setupBasicLogin() {
        authService = app.getUserManager();

        Section.Social.show(this);

        ClickableArea other = (ClickableArea) findViewById(R.id.button_other);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Section.Basic.show(LoginActivity.this);
            }
        });


        ((TextView) findViewById(R.id.title)).setText(getString(R.string.signin, eventInfo.title));

        stateView = (StateView) findViewById(R.id.multistate);
        stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry returns to the form and empties the password, so the user has to type the
                // password again after a failed attempt.
                stateView.showContent();
                passwordField.setText("");
            }
        });

        usernameField = (EditText) findViewById(R.id.editUsername);
        passwordField = (EditText) findViewById(R.id.editPassword);
        passwordField.setText("");

        Button btnLogin = (Button) findViewById(R.id.login);
        btnLogin.setBackgroundColor(eventInfo.getPrimaryColor());
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.trackEvent(AnalyticsConstants.EventAction.UILogin, "Basic");
                stateView.showLoading();
                // The password login skips the Welcome section and finishes on any count result;
                // finish() then reports RESULT_OK if the user manager now counts the user as
                // logged in.
                authService.loginWithSmab(
                        usernameField.getText().toString(),
                        passwordField.getText().toString(),
                        new CountCallback() {
                            @Override
                            public void onCount(int i) {
                                finish();
                            }

                            @Override
                            public void onCountError(int i, Error error) {
                                // runOnUiThread makes the StateView update happen on the UI
                                // thread, whichever thread delivers the error.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stateView.showErrorWithRetry(getString(R.string.login_failed));
                                    }
                                });
                            }
                        });
            }
        });

        ClickableArea buttonCancel = (ClickableArea) findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Returns true when the screen should be suppressed today. With ignore set it returns false
     * without touching settings. Otherwise it reads the stored timestamp; when that is 0 or more
     * than one day has passed since it, it stores the current time and returns false. Example:
     * with a stamp at 10:00, a call at 09:00 the next day is before 10:00 plus one day, so it
     * returns true and keeps the stamp; at 10:01 it returns false and stamps again.
     */
    public boolean hasShownLoginToday(boolean ignore) {
        if (!ignore) {
            long loginExpire = app.getSettings().getLong("io.cynevel.cache.login_expire", 0);

            boolean shown = true;
            if (loginExpire > 0) {

                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(loginExpire));
                cal.add(Calendar.DATE, 1); // add a day

                Date loginExpireDateNext = cal.getTime();
                Date now = new Date();

                shown = now.after(loginExpireDateNext);
                AppLog.info("LoginActivity", "Login shown, now: " + now + ", next date: " + loginExpireDateNext);
            }

            if (shown) {
                // The stamp is refreshed only when the gate opens, so the one-day window is
                // measured from the last time the screen was allowed.
                app.getSettings().edit().putLong("io.cynevel.cache.login_expire", System.currentTimeMillis()).apply();
            }

            return !shown;
        }

        return false;
    }

    @Override
    public void finish() {
        // The result code depends only on the login state at finish time. Every path that ends
        // here, including back and cancel, therefore reports RESULT_OK if a login happened.
        int resultCode = RESULT_CANCELED;
        if (app.getUserManager().isLoggedIn()) {
            resultCode = RESULT_OK;
        }

        // When this activity is hosted inside a parent activity, the result is set on the parent
        // instead.
        if (getParent() == null) {
            setResult(resultCode, getIntent());
        } else {
            getParent().setResult(resultCode, getIntent());
        }

        super.finish();
        // Must follow super.finish() to replace the default exit animation with a fade-out.
        overridePendingTransition(R.anim.nothing, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to both SDK managers when they exist; the null checks cover
        // the paths where their setup never ran.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (linkedInClient != null) {
            linkedInClient.onActivityResult(this, requestCode, resultCode, data);
        }

        // Email login activity.
        if (requestCode == 6) {
            // Whatever the email dialog returns, this activity closes and leaves finish() to
            // derive RESULT_OK or RESULT_CANCELED from the login state.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish(), so the caller still gets a result code and the fade-out
        // animation.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.login_dialog);

        // When this extra is true, hasShownLoginToday returns false, so the screen can appear
        // again on the same day.
        boolean ignoreExpired = getIntent().getBooleanExtra("io.cynevel.intent.login.expire", false);
        if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Login) &&
                !hasShownLoginToday(ignoreExpired) && !app.getUserManager().isLoggedIn()) {

            // With email login enabled, the layout root is hidden and this activity only waits for
            // the email dialog's result under request code 6.
            if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.LoginEmail)) {
                AppLog.info("LoginActivity", "Email login is active, redirecting...");
                startActivityForResult(new Intent(this, LoginEmailDialog_.class), 6);
                overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                findViewById(R.id.root).setVisibility(View.GONE);
            } else {
                // Order matters: setupBasicLogin assigns authService and stateView, which the two
                // social setups rely on.
                setupBasicLogin();
                setupFacebookLogin();
                setupLinkedInLogin();
            }
        } else {
            AppLog.info("LoginActivity", "Module is not active: " + eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Login)
                    + ", Has already showned today: " + hasShownLoginToday(ignoreExpired) + " (ignore: " + ignoreExpired + ")"
                    + ", User is logged in: " + app.getUserManager().isLoggedIn());
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.Login);
    }

}
