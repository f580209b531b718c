/*
 * Checks where ActivitySplash sends the user, depending on the stored TOKEN, PortalServer's
 * GetUserDetails answer and the network state. splashWithToken commits the token before building
 * the activity, so the splash sees it while it is set up. Screens.next and startedBy then wait for
 * the splash to start its next screen. The tests cover login without a token, MainWeb for a valid
 * token with a portal deep link, the forced update, a rejected token that clears the session, and
 * the retry card after a server error or while offline.
 */
package app.lorvetra.tpacustomers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import app.lorvetra.tpacustomers.activitys.ActivitySplash;
import app.lorvetra.tpacustomers.activitys.ActivityUpdate;
import app.lorvetra.tpacustomers.activitys.LoginActivity;
import app.lorvetra.tpacustomers.activitys.MainWeb;
import app.lorvetra.tpacustomers.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    PortalServer server;

    @Before
    public void startServer() throws Exception {
        // start() resets the server's users, tokens and counters, so the tokens used here must be
        // added again in each test.
        server = PortalServer.start();
    }

    ActivitySplash splashWithToken(String token) {
        // commit writes synchronously, so TOKEN is in place before buildActivity runs the splash.
        App.preferences.edit().putString("TOKEN", token).commit();
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    @Test
    public void withoutTokenOpensLogin() {
        // An empty TOKEN counts as no token and leads straight to login.
        Screens.next(splashWithToken(""), LoginActivity.class);
    }

    @Test
    public void validTokenOpensPortalLinkAndSavesUser() {
        // Maps "t1" to the first user, as a login would have done; GetUserDetails finds the user
        // through this map.
        server.tokens.put("t1", server.users.get("09120000001"));
        App.preferences.edit().putString("TOKEN", "t1").commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.customer-portal.example/customers/pages/History.php"));
        // Resolving the link checks that the manifest routes this portal URL to ActivitySplash.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(ActivitySplash.class.getName(), handler.activityInfo.name);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, link).setup().get();
        MainWeb main = Screens.next(splash, MainWeb.class);
        assertEquals(link.getDataString(), main.getIntent().getStringExtra("URL"));
        // GetUserDetails for the first user returns fullname "سارا احمدی" and amount "125000",
        // which the splash stores under FULL_NAME and AMOUNT.
        assertEquals("سارا احمدی", App.preferences.getString("FULL_NAME", null));
        assertEquals("125000", App.preferences.getString("AMOUNT", null));
    }

    @Test
    public void newerVersionOnServerForcesUpdate() {
        server.tokens.put("t1", server.users.get("09120000001"));
        // Raising the server's code from its default of 1 to 2 makes GetUserDetails report a newer
        // version; startedBy only inspects the intent, so ActivityUpdate is never built.
        server.androidUpdateCode = 2;
        Intent update = Screens.startedBy(splashWithToken("t1"));
        assertEquals(ActivityUpdate.class.getName(), update.getComponent().getClassName());
        assertEquals(server.updateUrl, update.getStringExtra("URL"));
    }

    @Test
    public void rejectedTokenClearsSessionAndOpensLogin() {
        // An old cookie is seeded so the test can see it cleared.
        App.preferences.edit().putString("COOKIE", "PHPSESSID=old").commit();
        // "stale" is not in server.tokens, so GetUserDetails answers status 0 with the
        // session-expired message.
        Screens.next(splashWithToken("stale"), LoginActivity.class);
        assertEquals("", App.preferences.getString("TOKEN", null));
        assertEquals("", App.preferences.getString("COOKIE", null));
        // The default of 0 in getInt means that -1 can only come from the splash writing STATUS.
        assertEquals(-1, App.preferences.getInt("STATUS", 0));
    }

    @Test
    public void serverErrorShowsRetryCardThatChecksAgain() {
        server.tokens.put("t1", server.users.get("09120000001"));
        // While down is set, every script.php call gets a 500 reply.
        server.down = true;
        ActivitySplash splash = splashWithToken("t1");
        // dialogParent is the retry card, shown once the check fails.
        Screens.waitFor(() -> splash.dialogParent.getVisibility() == View.VISIBLE);
        server.down = false;
        splash.retryButton.performClick();
        Screens.next(splash, MainWeb.class);
    }

    @Test
    public void offlineShowsRetryCardThatChecksAgain() {
        Screens.online(false);
        ActivitySplash splash = splashWithToken("");
        Screens.waitFor(() -> splash.dialogParent.getVisibility() == View.VISIBLE);
        Screens.online(true);
        splash.retryButton.performClick();
        // The button is already disabled right after the click, before the retried check
        // completes.
        assertFalse(splash.retryButton.isEnabled());
        // With an empty token, the retry ends on the login screen.
        Screens.next(splash, LoginActivity.class);
    }
}
