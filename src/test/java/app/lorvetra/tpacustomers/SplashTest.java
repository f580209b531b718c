package app.lorvetra.tpacustomers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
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

import stub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start();
    }

    ActivitySplash splashWithToken(String token) {
        App.preferences.edit().putString("TOKEN", token).commit();
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    @Test
    public void withoutTokenOpensLogin() {
        Screens.next(splashWithToken(""), LoginActivity.class);
    }

    @Test
    public void validTokenOpensPortalAndSavesUser() {
        server.tokens.put("t1", server.users.get("09120000001"));
        Screens.next(splashWithToken("t1"), MainWeb.class);
        assertEquals("سارا احمدی", App.preferences.getString("FULL_NAME", null));
        assertEquals("125000", App.preferences.getString("AMOUNT", null));
    }

    @Test
    public void newerVersionOnServerForcesUpdate() {
        server.tokens.put("t1", server.users.get("09120000001"));
        server.androidUpdateCode = 2;
        Intent update = Screens.startedBy(splashWithToken("t1"));
        assertEquals(ActivityUpdate.class.getName(), update.getComponent().getClassName());
        assertEquals(server.updateUrl, update.getStringExtra("URL"));
    }

    @Test
    public void rejectedTokenClearsSessionAndOpensLogin() {
        App.preferences.edit().putString("COOKIE", "PHPSESSID=old").commit();
        Screens.next(splashWithToken("stale"), LoginActivity.class);
        assertEquals("", App.preferences.getString("TOKEN", null));
        assertEquals("", App.preferences.getString("COOKIE", null));
        assertEquals(-1, App.preferences.getInt("STATUS", 0));
    }

    @Test
    public void offlineShowsRetryCardThatChecksAgain() {
        Screens.online(false);
        ActivitySplash splash = splashWithToken("");
        Screens.waitFor(() -> splash.dialogParent.getVisibility() == View.VISIBLE);
        Screens.online(true);
        splash.redeemButton.performClick();
        assertFalse(splash.redeemButton.isEnabled());
        Screens.next(splash, LoginActivity.class);
    }
}
