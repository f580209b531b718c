/*
 * Drives ResetPasswordActivity under Robolectric against the local PortalServer, which each test
 * resets to the same two users. request fills the phone and national-code fields, clicks submit
 * and idles the main looper until a dialog appears; text reads one TextView of that dialog. One
 * test follows a successful reset through to signing in with the password sent by SMS, one checks
 * that a mismatched pair shows the server's message, and one checks that fields that are too short
 * only raise a toast.
 */
package app.lorvetra.tpacustomers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import app.lorvetra.tpacustomers.activitys.LoginActivity;
import app.lorvetra.tpacustomers.activitys.MainWeb;
import app.lorvetra.tpacustomers.activitys.ResetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    PortalServer server;
    ResetPasswordActivity reset;

    @Before
    public void start() throws Exception {
        server = PortalServer.start();
        reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    Dialog request(String phone, String nationalCode) {
        reset.phoneInput.setText(phone);
        reset.nationalIdInput.setText(nationalCode);
        reset.submitButton.performClick();
        // Screens.waitFor idles the main looper in 100 ms steps for up to 20 seconds, so the
        // server's reply can be handled and the dialog posted.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newPasswordIsSentAndSignsIn() {
        // 0012345678 is the national code the server holds for 09120000001, so
        // GetNewStaticPassword replaces the password with a random six-digit one and records an
        // SMS.
        Dialog dialog = request("09120000001", "0012345678");
        assertEquals("موفق", text(dialog, R.id.headDialog));
        dialog.findViewById(R.id.btnOk).performClick();
        LoginActivity login = Screens.next(reset, LoginActivity.class);
        // Screens.next already took the started intent, so null here shows that the OK button
        // started only one activity.
        assertNull(shadowOf(reset).getNextStartedActivity());
        String sms = server.sentSms.get(0);
        login.phoneInput.setText("09120000001");
        // The SMS ends with the password, as in "SMS to 09120000001: ... 483920", so the text
        // after the last space is "483920".
        login.passwordInput.setText(sms.substring(sms.lastIndexOf(' ') + 1));
        login.loginButton.performClick();
        // Reaching MainWeb shows that LoginWithStaticPassword accepts the new password in place of
        // secret1.
        Screens.next(login, MainWeb.class);
    }

    @Test
    public void unknownPairShowsFailureWithServerMessage() {
        // 0087654321 belongs to the second user, so the pair does not match and the server answers
        // status 0 with the message the dialog body must show word for word.
        Dialog dialog = request("09120000001", "0087654321");
        assertEquals("ناموفق", text(dialog, R.id.headDialog));
        assertEquals("شماره همراه و کد ملی با هم نمی‌خوانند.", text(dialog, R.id.bodyDialog));
        dialog.findViewById(R.id.btnOk).performClick();
        // After the failure dialog is dismissed, the button must be usable again so the user can
        // retry.
        assertTrue(reset.submitButton.isEnabled());
    }

    @Test
    public void shortFieldsOnlyToast() {
        reset.phoneInput.setText("0912");
        reset.submitButton.performClick();
        assertEquals("شماره همراه خود را وارد کنید.", ShadowToast.getTextOfLatestToast());
        reset.phoneInput.setText("09120000001");
        reset.nationalIdInput.setText("00123");
        reset.submitButton.performClick();
        assertEquals("کد ملی خود را وارد کنید.", ShadowToast.getTextOfLatestToast());
        // No dialog at all shows that neither short input led to a request reply.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
