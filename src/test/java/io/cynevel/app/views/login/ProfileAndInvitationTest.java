/*
 * Tests the profile form and the invitation answer for a user signed in through the emailed link
 * before each test. The profile test loads the form, checks the blank last-name rule and saves,
 * then fetches the user to see the change stored by the backend. The invitation test launches the
 * confirm dialog, which first starts the profile form. The form's result is handed back to the
 * dialog by hand, and the dialog then loads, shows and saves the invitation, after which Home no
 * longer offers it.
 */
package io.cynevel.app.views.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.model.Invitation;
import io.cynevel.app.model.User;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.login.confirm.LoginConfirmDialog_;
import io.cynevel.app.views.login.register.LoginRegisterDialog_;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndInvitationTest {
    /**
     * Robolectric's application, used to build the intents that open the form.
     */
    private TFApplication app;

    @Before
    public void signIn() throws Exception {
        app = (TFApplication) RuntimeEnvironment.getApplication();
        String base = TestBackend.start().baseUrl();
        StartChain.launch(HomeActivity.class);
        SignIn.byEmailLink(base, "anna@example.com");
        // Starts made while signing in are dropped so each test reads only its own.
        StartChain.dropStarted();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /**
     * Looks up a text field by id; a view of another type fails the cast.
     */
    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void profileIsLoadedCheckedAndSaved() throws Exception {
        Activity form = StartChain.start(new Intent(app, LoginRegisterDialog_.class));
        // The form fills from the backend, so the test waits for the first name to arrive.
        SignIn.waitFor(() -> field(form, R.id.first_name).length() > 0);
        assertEquals("Anna", field(form, R.id.first_name).getText().toString());
        // The save label on the next button shows that the form opened on an existing profile.
        assertEquals(form.getString(R.string.login_register_button_save), ((android.widget.Button) form.findViewById(R.id.next_button)).getText().toString());

        // A single space counts as blank: the form sets an error on the field and stays open.
        field(form, R.id.last_name).setText(" ");
        form.findViewById(R.id.next_button).performClick();
        assertEquals(form.getString(R.string.login_register_last_name_error), field(form, R.id.last_name).getError().toString());
        assertFalse(form.isFinishing());

        field(form, R.id.last_name).setText("Lind");
        field(form, R.id.company).setText("Fair AB");
        form.findViewById(R.id.next_button).performClick();
        SignIn.waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The saved values are read back from the backend, not from the form.
        User me = (User) SignIn.await(User.fetchMe());
        assertEquals("Lind", me.getLastName());
        assertEquals("Fair AB", me.getCompany());
    }

    @Test
    public void invitationFromHomeIsAnsweredAfterTheProfile() throws Exception {
        // anna's invitation is open: the app's next start opens it from Home
        Activity confirm = StartChain.launch(LoginConfirmDialog_.class);
        Intent register = StartChain.nextStarted();
        // With true as the default, this passes only when the extra is present and false.
        assertFalse(register.getBooleanExtra("io.cynevel.intent.loginreg.edit", true));
        Activity form = StartChain.start(register);
        SignIn.waitFor(() -> field(form, R.id.first_name).length() > 0);
        form.findViewById(R.id.next_button).performClick();
        SignIn.waitFor(form::isFinishing);
        // Robolectric does not pass the form's result back by itself, so it is delivered to the
        // dialog with the request intent the dialog started.
        shadowOf(confirm).receiveResult(register, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // no empty form while the invitation is on its way
        assertEquals(StateView.ContentState.LOADING, ((StateView) confirm.findViewById(R.id.multistate)).getState());
        CheckBox vegetarian = (CheckBox) confirm.findViewById(R.id.vegetarian);
        // The invitation arrives from the backend with its stored choices, the vegetarian box
        // among them.
        SignIn.waitFor(vegetarian::isChecked);

        assertTrue(vegetarian.isChecked());
        ((CheckBox) confirm.findViewById(R.id.nuts)).setChecked(true);
        ((CheckBox) confirm.findViewById(R.id.confirm)).setChecked(true);
        // a stored invitation has its consent given
        assertTrue(((CheckBox) confirm.findViewById(R.id.save)).isChecked());
        confirm.findViewById(R.id.save_button).performClick();
        SignIn.waitFor(confirm::isFinishing);
        assertTrue(confirm.isFinishing());
        // The backend's copy shows the nuts choice and a non-empty confirmation.
        Invitation invitation = (Invitation) SignIn.await(Invitation.fetchInvitation());
        assertTrue(invitation.isNuts());
        assertFalse(invitation.getConfirmed().isEmpty());

        // an answered invitation is not offered again
        StartChain.dropStarted();
        // Earlier starts were dropped just before, so the next read is the one Home makes on this
        // launch.
        StartChain.launch(HomeActivity.class);
        assertNotEquals(LoginConfirmDialog_.class.getName(), StartChain.nextStarted().getComponent().getClassName());
    }
}
