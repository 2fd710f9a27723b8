/*
 * Tests the login screen and its dialogs against the backend replacement. Before each test Home is
 * launched so the application has its event info, and Home's starts are dropped so later reads see
 * only the test's own starts. The tests cover username-and-password sign-in with the result handed
 * back to the caller, and the emailed-link flow through the email and success dialogs. They also
 * cover a session that fresh UserManager and HttpClient instances still see until the current user
 * is cleared.
 */
package io.cynevel.app.views.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.UserManager;
import io.cynevel.app.util.http.HttpClient;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.login.email.LoginEmailDialog_;
import io.cynevel.app.views.login.success.LoginSuccessDialog_;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.Taps;
import io.cynevel.backend.BackendServer;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Cast from Robolectric's application so the tests reach its event info, user manager and API
     * client.
     */
    private TFApplication app;
    /**
     * The backend replacement for this test; its base URL builds the email verification link.
     */
    private BackendServer server;

    @Before
    public void startApp() {
        app = (TFApplication) RuntimeEnvironment.getApplication();
        server = TestBackend.start();
        StartChain.launch(HomeActivity.class);
        // Home's own starts, such as the login offer, are discarded here.
        StartChain.dropStarted();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** What the menu's favourite item sends when nobody is logged in. */
    private Intent loginIntent() {
        // The action id rides along because a successful login hands it back in its result intent.
        return new Intent(app, LoginActivity.class)
                .putExtra("io.cynevel.intent.login.expire", true)
                .putExtra("io.cynevel.intent.login.action", R.id.action_favorite);
    }

    @Test
    public void userNameAndPasswordSignInAndAnswerOkWithTheCallersAction() throws Exception {
        // Turns the emailLogin module off in the stored event info, after which the basic
        // container is expected hidden and the password fields are reached through button_other.
        EventInfoItem stored = new Select().from(EventInfoItem.class).where("id = ?", app.getEventInfo().id).executeSingle();
        stored.data.getJSONObject("modules").put("emailLogin", false);
        stored.save();
        Activity login = StartChain.start(loginIntent());
        assertEquals(View.GONE, login.findViewById(R.id.container_basic).getVisibility());

        Taps.tap((ClickableArea) login.findViewById(R.id.button_other));
        ((EditText) login.findViewById(R.id.editUsername)).setText("anna");
        ((EditText) login.findViewById(R.id.editPassword)).setText("fair2027");
        login.findViewById(R.id.login).performClick();
        // Sign-in goes through the backend, so the app runs until the activity finishes or 20 s
        // pass.
        SignIn.waitFor(login::isFinishing);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The caller's action id comes back unchanged, so the caller can carry on with the action
        // that needed a login.
        assertEquals(R.id.action_favorite, shadowOf(login).getResultIntent().getIntExtra("io.cynevel.intent.login.action", 0));
        assertTrue(app.getUserManager().isLoggedIn());
    }

    @Test
    public void emailLoginSendsALinkAndWelcomesTheUserWhoFollowsIt() throws Exception {
        // With the event info as the backend serves it, the login intent leads to the email
        // dialog.
        LoginEmailDialog_ dialog = StartChain.follow(loginIntent(), LoginEmailDialog_.class);
        EditText email = (EditText) dialog.findViewById(R.id.email);
        SignIn.waitFor(email::isShown);
        dialog.findViewById(R.id.login_button).performClick();
        // An empty address is rejected on the field itself.
        assertEquals(dialog.getString(R.string.login_email_empty), email.getError().toString());

        email.setText("johan@example.com");
        dialog.findViewById(R.id.login_button).performClick();
        String info = dialog.getString(R.string.login_email_info);
        SignIn.waitFor(() -> StartChain.visibleTexts(dialog).contains(info));
        assertTrue(StartChain.visibleTexts(dialog).contains(info));
        // Asking for the link alone does not log the user in; only following it does.
        assertFalse(app.getUserManager().isLoggedIn());

        // the mailed link, then the app's login link opens the email login again
        SignIn.follow(server.baseUrl() + "/auth/email/verify?token=" + TFApplication.apiClient.getAccessToken());
        // The verification link is built from the access token the client holds after asking.
        // Opening the email dialog again after following it leads to the success dialog, which
        // greets the user by name.
        LoginSuccessDialog_ welcome = StartChain.follow(new Intent(app, LoginEmailDialog_.class), LoginSuccessDialog_.class);
        SignIn.waitFor(() -> StartChain.visibleTexts(welcome).contains("Welcome, Johan!"));
        assertTrue(StartChain.visibleTexts(welcome).contains("Welcome, Johan!"));
        assertTrue(app.getUserManager().isLoggedIn());
    }

    @Test
    public void theSessionSurvivesARestartUntilLogout() throws Exception {
        SignIn.byEmailLink(server.baseUrl(), "erik@example.com");
        String token = TFApplication.apiClient.getAccessToken();

        // Fresh instances read the stored state, so the user and token outlive the objects that
        // set them, as after a restart.
        assertTrue(new UserManager(app).isLoggedIn());
        assertEquals(token, new HttpClient(app).getAccessToken());

        // Clearing the current user is the logout.
        app.getUserManager().setCurrentUser(null);
        assertFalse(new UserManager(app).isLoggedIn());
        // logged out, the login screen shows again
        assertFalse(StartChain.start(loginIntent()).isFinishing());
    }
}
