/*
 * Drives the phone sign-in screen end to end against the test backend. The test enters a local
 * number and reads the code the backend prints to standard output. It then checks that a wrong
 * code shows the error, and that the right code finishes the screen with RESULT_OK and stores the
 * number in international form. A second launch that finishes at once shows the number is kept.
 */
package io.cynevel.app.views.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.login.SignIn;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

    @After
    public void stopBackend() {
        // Runs after each test, whether it passed or failed.
        TestBackend.stop();
    }

    @Test
    public void theCodeSentToTheNumberVerifiesItAndIsKept() throws Exception {
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        TestBackend.start();
        StartChain.launch(HomeActivity.class);
        Activity phone = StartChain.start(new Intent(app, PhoneActivity.class));

        // the backend replacement prints the text message it would send
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        // Standard output is captured only while the request is made; the finally restores it even
        // if the wait times out.
        System.setOut(new PrintStream(sms, true));
        try {
            ((EditText) phone.findViewById(R.id.phoneNumber)).setText("070-123 45 67");
            phone.findViewById(R.id.login).performClick();
            SignIn.waitFor(phone.findViewById(R.id.container_verification)::isShown);
        } finally {
            System.setOut(out);
        }
        assertEquals(View.VISIBLE, phone.findViewById(R.id.container_verification).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.container_login).getVisibility());
        // The number typed as 070-123 45 67 must appear as +46701234567, with the leading 0
        // replaced by 46. The group takes the four digits after "code is".
        Matcher code = Pattern.compile("\\+46701234567.*code is (\\d{4})").matcher(sms.toString());
        assertTrue(sms.toString(), code.find());

        EditText pin = (EditText) phone.findViewById(R.id.pinNumber);
        // Picks a code sure to differ from the real one: 1111 if the sent code happens to be 0000,
        // otherwise 0000.
        pin.setText(code.group(1).equals("0000") ? "1111" : "0000");
        phone.findViewById(R.id.verify).performClick();
        String wrong = phone.getString(R.string.phone_login_verify_error);
        SignIn.waitFor(() -> StartChain.visibleTexts(phone).contains(wrong));
        assertTrue(StartChain.visibleTexts(phone).contains(wrong));

        pin.setText(code.group(1));
        phone.findViewById(R.id.verify).performClick();
        // Success shows as the screen finishing rather than as a view changing.
        SignIn.waitFor(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertEquals("+46701234567", app.getUserManager().getPhoneNumber());

        // With a number already stored, the screen finishes with RESULT_OK as soon as it starts,
        // without asking again.
        Activity again = StartChain.start(new Intent(app, PhoneActivity.class));
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
