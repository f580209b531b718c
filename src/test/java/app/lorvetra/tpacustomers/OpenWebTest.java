/*
 * Tests openWebActivity, which shows one portal page, and ActivityUpdate, which shows the update
 * page. Preferences hold token t1 and a cookie, and no PortalServer is started. The tests cover
 * the token header on loads, sending outside links to other apps, refreshes from history, ending
 * the session on the login path, reloads after page errors, back handling, offline retry cards and
 * leaving from the update page.
 */
package app.lorvetra.tpacustomers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import app.lorvetra.tpacustomers.activitys.ActivityUpdate;
import app.lorvetra.tpacustomers.activitys.LoginActivity;
import app.lorvetra.tpacustomers.activitys.openWebActivity;
import app.lorvetra.tpacustomers.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The portal's sub-pages and the update page. */
@RunWith(RobolectricTestRunner.class)
public class OpenWebTest {
    static final String PAGE = "https://www.customer-portal.example/customers/pages/listTicket.php?a=active";
    /**
     * The update page is loaded exactly as given, with no token added.
     */
    static final String UPDATE = "https://www.customer-portal.example/customers/app/update/";

    @Before
    public void signedIn() {
        App.preferences.edit().putString("TOKEN", "t1").putString("COOKIE", "PHPSESSID=s1").commit();
    }

    openWebActivity open() {
        return Robolectric.buildActivity(openWebActivity.class, new Intent().putExtra("URL", PAGE)).setup().get();
    }

    @Test
    public void subPageLoadsWithTokenAndRoutesOtherPages() throws Exception {
        openWebActivity sub = open();
        ShadowWebView web = shadowOf(sub.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        // The page is loaded with the saved token in the user-token header.
        assertEquals("t1", web.getLastAdditionalHttpHeaders().get("user-token"));
        assertEquals(WebSettings.LOAD_DEFAULT, sub.webView.getSettings().getCacheMode());

        Screens.pageStarted(sub.webView, "https://elsewhere.example/page");
        assertEquals("https://elsewhere.example/page", shadowOf(sub).getNextStartedActivity().getDataString());

        // Refresh reloads the current history entry rather than the URL from the intent.
        web.pushEntryToHistory(PAGE + "&page=2");
        Screens.refreshListener(sub.swipeRefresh).onRefresh();
        assertEquals(PAGE + "&page=2", web.getLastLoadedUrl());

        // A portal login path ends the session: the token is emptied, STATUS becomes -1,
        // LoginActivity opens and this screen finishes.
        Screens.pageStarted(sub.webView, "https://www.customer-portal.example/customers/login/");
        assertEquals(LoginActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", App.preferences.getString("TOKEN", null));
        assertEquals(-1, App.preferences.getInt("STATUS", 0));
        assertTrue(sub.isFinishing());
    }

    @Test
    public void portalLinksCarryTheTokenAndOnlyPageErrorsReload() {
        openWebActivity sub = open();
        ShadowWebView web = shadowOf(sub.webView);
        WebViewClient client = web.getWebViewClient();
        // A portal link is handled here, returning true, and reloaded with the token header; a
        // link to another host returns false, so the web view loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(sub.webView, Screens.request(PAGE + "&page=3", true)));
        assertEquals(PAGE + "&page=3", web.getLastLoadedUrl());
        assertEquals("t1", web.getLastAdditionalHttpHeaders().get("user-token"));
        assertFalse(client.shouldOverrideUrlLoading(sub.webView, Screens.request("https://www.shaparak.ir/pay", true)));

        // The header map is kept so the test can tell whether a new load happened. The error on
        // the icon's request keeps the same map, while the error on the page's request reloads and
        // gives a new one.
        Map<String, String> lastLoad = web.getLastAdditionalHttpHeaders();
        client.onReceivedError(sub.webView, Screens.request(PAGE + "&icon.png", false), Screens.LOAD_ERROR);
        assertSame(lastLoad, web.getLastAdditionalHttpHeaders());
        client.onReceivedError(sub.webView, Screens.request(PAGE, true), Screens.LOAD_ERROR);
        assertNotSame(lastLoad, web.getLastAdditionalHttpHeaders());
    }

    @Test
    public void withoutUrlOrPickerRefreshAndResultsAreHarmless() throws Exception {
        // Without a URL extra, refresh loads nothing.
        openWebActivity sub = Robolectric.buildActivity(openWebActivity.class).setup().get();
        Screens.refreshListener(sub.swipeRefresh).onRefresh();
        assertNull(shadowOf(sub.webView).getLastLoadedUrl());
        // a picker result that reaches a screen recreated while the picker was open
        sub.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/receipt.pdf")));
        // With no pending callback, the result is dropped without a crash.
        assertNull(sub.filePathCallback);
    }

    @Test
    public void backGoesBackInThePageElseLeaves() {
        openWebActivity sub = open();
        shadowOf(sub.webView).setCanGoBack(true);
        sub.onBackPressed();
        // Back goes back in the web view while it has history; without history the screen finishes
        // and the process is recorded as killed.
        assertEquals(1, shadowOf(sub.webView).getGoBackInvocations());
        shadowOf(sub.webView).setCanGoBack(false);
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void offlineRetryCardLoadsThePage() {
        Screens.online(false);
        openWebActivity sub = open();
        // Offline, the screen shows its error card instead of loading.
        assertEquals(View.VISIBLE, sub.errorCard.getVisibility());
        Screens.online(true);
        sub.retryButton.performClick();
        // After retry the load may land later, so the test waits for the page URL before checking
        // that the card is hidden.
        Screens.waitFor(() -> PAGE.equals(shadowOf(sub.webView).getLastLoadedUrl()));
        assertEquals(View.GONE, sub.errorCard.getVisibility());
    }

    @Test
    public void updatePageKeepsItsUrlAndLeavesTheApp() {
        ActivityUpdate update = Robolectric.buildActivity(ActivityUpdate.class, new Intent().putExtra("URL", UPDATE)).setup().get();
        assertEquals(UPDATE, shadowOf(update.webView).getLastLoadedUrl());
        Screens.pageStarted(update.webView, "https://store.example/app");
        assertEquals("https://store.example/app", shadowOf(update).getNextStartedActivity().getDataString());
        // A download on the update page opens a view intent for the file URL instead of using
        // DownloadManager.
        shadowOf(update.webView).getDownloadListener().onDownloadStart(UPDATE + "app.apk", "", "", "", 1);
        assertEquals(UPDATE + "app.apk", shadowOf(update).getNextStartedActivity().getDataString());

        // The cancel button, with the id as it stands, kills the process.
        update.findViewById(R.id.cancle).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void updatePageOfflineRetryCard() {
        Screens.online(false);
        ActivityUpdate update = Robolectric.buildActivity(ActivityUpdate.class, new Intent().putExtra("URL", UPDATE)).setup().get();
        // Offline, the retry card is shown and the progress bar stays hidden; retry then loads the
        // given URL.
        assertEquals(View.VISIBLE, update.dialogCard.getVisibility());
        assertEquals(View.GONE, update.progressBar.getVisibility());
        Screens.online(true);
        update.retryButton.performClick();
        assertEquals(UPDATE, shadowOf(update.webView).getLastLoadedUrl());
    }
}
