/*
 * Tests the phone-code login screen against PortalServer. Each test reaches LoginByPhone from the
 * login screen and types a known number; the verification dialog appears with no button pressed.
 * The fields keep the server, the screen, its dialog and the code field for the tests. The SMS the
 * server records supplies the right code.
 */
package app.lorvetra.tpacustomers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.lorvetra.tpacustomers.activitys.LoginActivity;
import app.lorvetra.tpacustomers.activitys.LoginByPhone;
import app.lorvetra.tpacustomers.activitys.MainWeb;
import app.lorvetra.tpacustomers.utils.App;
import app.network.HttpRequest;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginByPhoneTest {
    PortalServer server;
    LoginByPhone phoneLogin;
    Dialog dialog;
    EditText code;

    /** Opens the screen from the login screen and asks for a code for the first user. */
    @Before
    public void askForCode() throws Exception {
        server = PortalServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_by_phone).performClick();
        phoneLogin = Screens.next(login, LoginByPhone.class);
        // Typing the number is enough to request a code, since no button is clicked before the
        // dialog is awaited.
        phoneLogin.phoneInput.setText("09120000001");
        Screens.waitFor(() -> phoneLogin.verificationDialog != null);
        dialog = phoneLogin.verificationDialog;
        code = dialog.findViewById(R.id.code_input);
    }

    @Test
    public void smsCodeSignsIn() {
        // The dialog shows the user's name returned by the server for this number.
        assertEquals("سارا احمدی", ((TextView) dialog.findViewById(R.id.nameUser)).getText().toString());
        // Saved before signing in so the test can check afterwards that the shared request queue
        // was not replaced.
        RequestQueue queue = HttpRequest.requestQueue;
        String sms = server.sentSms.get(0);
        // The code is the last five characters of the recorded SMS, so an SMS ending in 48213
        // gives 48213; setting the text submits it.
        code.setText(sms.substring(sms.length() - 5));
        MainWeb main = Screens.next(phoneLogin, MainWeb.class);
        assertSame(queue, HttpRequest.requestQueue);
        assertTrue(server.tokens.containsKey(App.preferences.getString("TOKEN", "")));
        String cookie = App.preferences.getString("COOKIE", "");
        // The saved cookie itself is the server's session key, and the same string is passed to
        // MainWeb in the COOKIE extra.
        assertTrue(server.sessions.containsKey(cookie));
        assertEquals(cookie, main.getIntent().getStringExtra("COOKIE"));
    }

    @Test
    public void offlineCodeIsSentAgainFromTheRetryCard() {
        // Offline, entering the code closes the dialog and shows the retry card in its place.
        Screens.online(false);
        String sms = server.sentSms.get(0);
        code.setText(sms.substring(sms.length() - 5));
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, phoneLogin.dialogCard.getVisibility());
        Screens.online(true);
        // The portal fails the resent code, so the dialog stays open for another try.
        server.down = true;
        phoneLogin.actionButton.performClick();
        // The field is enabled again once the failed resend has finished.
        Screens.waitFor(() -> code.isEnabled());
        assertTrue(dialog.isShowing());
        server.down = false;
        // The same code is entered again after the server is back, and it now signs in.
        code.setText(sms.substring(sms.length() - 5));
        Screens.next(phoneLogin, MainWeb.class);
    }

    @Test
    public void wrongCodeClearsTheFieldWithAHint() {
        // A wrong code, once checked, clears the field and sets the hint instead of closing the
        // dialog.
        code.setText("00000");
        Screens.waitFor(() -> code.isEnabled());
        assertEquals("", code.getText().toString());
        assertEquals("کد تایید اشتباه است", code.getHint().toString());
    }

    @Test
    public void unknownNumberShowsServerMessageAndFreesTheField() {
        // Closing the first dialog frees the phone field for a number the server does not know.
        dialog.findViewById(R.id.btn_dismiss).performClick();
        phoneLogin.phoneInput.setText("09129999999");
        Screens.waitFor(() -> phoneLogin.phoneInput.isEnabled());
        // The server's message is shown as a toast, the field is emptied and no dialog is kept.
        assertEquals("کاربری با این شماره همراه یافت نشد.", ShadowToast.getTextOfLatestToast());
        assertEquals("", phoneLogin.phoneInput.getText().toString());
        assertNull(phoneLogin.verificationDialog);
    }

    @Test
    public void closeEmptiesAndEnablesThePhoneField() {
        // While the dialog is open the phone field is disabled.
        assertFalse(phoneLogin.phoneInput.isEnabled());
        dialog.findViewById(R.id.btn_dismiss).performClick();
        assertNull(phoneLogin.verificationDialog);
        assertEquals("", phoneLogin.phoneInput.getText().toString());
        assertTrue(phoneLogin.phoneInput.isEnabled());
    }
}
