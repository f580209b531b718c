/*
 * Tests the password login screen against PortalServer: success saves a token and cookie and opens
 * MainWeb, while failures show the server's message or a toast and give the button back. Offline
 * retries, the reset link, fonts, text alignment and contact links are also covered.
 * assertContactLinks is shared with the reset password screen.
 */
package app.lorvetra.tpacustomers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.lorvetra.tpacustomers.activitys.LoginActivity;
import app.lorvetra.tpacustomers.activitys.MainWeb;
import app.lorvetra.tpacustomers.activitys.ResetPasswordActivity;
import app.lorvetra.tpacustomers.listeners.LoginResponseHandler;
import app.lorvetra.tpacustomers.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

import stub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    PortalServer server;
    LoginActivity login;

    @Before
    public void start() throws Exception {
        server = PortalServer.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and clicks the login button, as a user would.
     */
    void signIn(String phone, String password) {
        login.phoneInput.setText(phone);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
    }

    @Test
    public void passwordLoginSavesSessionAndOpensPortal() {
        signIn("09120000001", "secret1");
        MainWeb main = Screens.next(login, MainWeb.class);
        String token = App.preferences.getString("TOKEN", "");
        String cookie = App.preferences.getString("COOKIE", "");
        assertTrue(server.tokens.containsKey(token));
        // Only the part before the first ";" is the session key, so a saved "PHPSESSID=s1; path=/"
        // is looked up as "PHPSESSID=s1".
        assertTrue(server.sessions.containsKey(cookie.split(";")[0]));
        // MainWeb receives the whole saved cookie string, attributes included.
        assertEquals(cookie, main.getIntent().getStringExtra("COOKIE"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndButtonComesBack() {
        signIn("09120000001", "wrong");
        // The server's reply arrives later, so the test waits for the dialog that shows it.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.bodyDialog);
        assertEquals("شماره همراه یا رمز عبور اشتباه است.", body.getText().toString());
        // Dismissing the dialog restores the login button's text and enables it again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(login.loginButton.isEnabled());
        assertEquals("ورود به سامانه", login.loginButton.getText().toString());
    }

    @Test
    public void successWithoutTokenShowsTheFixedMessage() {
        // The handler is called directly with status 1 and no token, so no request is made. The
        // dialog then shows the app's own fixed text, not the server's.
        new LoginResponseHandler(login).onResponse("{\"status\":1,\"response\":\"no token key\"}");
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.bodyDialog);
        assertEquals("\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646 \u06cc\u0627 \u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0631\u0627 \u0627\u0634\u062a\u0628\u0627\u0647 \u0648\u0627\u0631\u062f \u06a9\u0631\u062f\u06cc\u062f.", body.getText().toString());
    }

    @Test
    public void shortPhoneOrEmptyPasswordOnlyToasts() {
        // A four-digit phone number is rejected before any request, with a toast only.
        signIn("0912", "secret1");
        assertEquals("شماره همراه خود را وارد کنید!", ShadowToast.getTextOfLatestToast());
        signIn("09120000001", "");
        assertEquals("رمز عبور خود را وارد کنید!", ShadowToast.getTextOfLatestToast());
        assertTrue(login.loginButton.isEnabled());
        // The progress indicator stays hidden because no request was started.
        assertEquals(View.GONE, login.loginProgress.getVisibility());
    }

    @Test
    public void offlineRetryCardRetriesTheSameLogin() {
        Screens.online(false);
        signIn("09120000001", "secret1");
        // Offline, the login shows the retry card instead of sending.
        assertEquals(View.VISIBLE, login.dialogCard.getVisibility());
        login.phoneInput.setText("09120000002");
        Screens.online(true);
        login.retryButton.performClick();
        Screens.next(login, MainWeb.class);
        // The token belongs to the first number even though the field was changed before retrying,
        // so the retry reuses the values of the first attempt rather than reading the fields
        // again.
        assertEquals("09120000001", server.tokens.get(App.preferences.getString("TOKEN", "")).phone);
    }

    @Test
    public void forgottenPasswordOpensReset() {
        login.findViewById(R.id.forget_password).performClick();
        assertEquals(ResetPasswordActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customViewsTakeTheAppFontAndEditTextAlignsByContent() {
        TextView[] views = {login.loginButton, login.phoneInput, login.findViewById(R.id.forget_password)};
        for (TextView view : views) {
            // The typeface is read through its Robolectric shadow, which keeps the family name it
            // was created from.
            ShadowLegacyTypeface font = Shadow.extract(view.getTypeface());
            assertEquals("font/IRANYekanFarsiDigit.ttf", font.getFontDescription().getFamilyName());
        }
        login.phoneInput.setText("0912");
        // The mask removes the vertical bits, so only the horizontal alignment is compared: END
        // with text and START when empty.
        assertEquals(Gravity.END, login.phoneInput.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        login.phoneInput.setText("");
        assertEquals(Gravity.START, login.phoneInput.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    /** The contact icons and the support link of a screen start their intents. */
    static void assertContactLinks(Activity screen, int supportId, String telegram) {
        // Each row holds a view id, the expected action and a data prefix; ids are kept as strings
        // so the whole table fits one String array.
        String[][] links = {
                {String.valueOf(R.id.telegram), Intent.ACTION_VIEW, "https://t.me/" + telegram},
                {String.valueOf(R.id.instagram), Intent.ACTION_VIEW, "https://www.instagram.com/" + telegram},
                {String.valueOf(R.id.facebook), Intent.ACTION_VIEW, "https://www.facebook.com/" + telegram},
                {String.valueOf(R.id.email), Intent.ACTION_VIEW, "mailto:"},
                {String.valueOf(supportId), Intent.ACTION_DIAL, "tel:"}};
        for (String[] link : links) {
            screen.findViewById(Integer.parseInt(link[0])).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            // Only the prefix is checked, so the name or address that follows it can be anything.
            assertTrue(started.getDataString(), started.getDataString().startsWith(link[2]));
        }
        // Each click started exactly one activity, so the queue is now empty.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void contactLinksStartTheirIntents() {
        // Each screen uses its own social account name in its links.
        assertContactLinks(login, R.id.support_login, "sampleco");
        assertContactLinks(Robolectric.buildActivity(ResetPasswordActivity.class).setup().get(),
                R.id.support_resetPassword, "examplecompany");
    }
}
