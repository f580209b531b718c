/*
 * Tests the signed-in portal screen. Each test registers token t1 for the first user on
 * PortalServer and saves t1 and a session cookie in preferences before MainWeb is built. The tests
 * check the web view's first load, the drawer header, push token sending, logout, page routing to
 * sub-screens or outside apps, JavaScript confirms, file picking and downloads.
 */
package app.lorvetra.tpacustomers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.lorvetra.tpacustomers.activitys.LoginActivity;
import app.lorvetra.tpacustomers.activitys.MainWeb;
import app.lorvetra.tpacustomers.activitys.openWebActivity;
import app.lorvetra.tpacustomers.spans.CustomTypefaceSpan;
import app.lorvetra.tpacustomers.utils.App;

import com.bumptech.glide.request.SingleRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainWebTest {
    /**
     * Base URL of the portal; every route below is relative to it.
     */
    static final String PORTAL = "https://www.customer-portal.example/customers/";
    PortalServer server;
    PortalServer.User user;

    @Before
    public void signedIn() throws Exception {
        server = PortalServer.start();
        user = server.users.get("09120000001");
        server.tokens.put("t1", user);
        // commit() writes at once, so MainWeb finds the token and cookie when it is created.
        App.preferences.edit().putString("TOKEN", "t1").putString("COOKIE", "PHPSESSID=s1").commit();
    }

    MainWeb open() {
        // The cookie also arrives as an intent extra, as it does after a real login.
        return Robolectric.buildActivity(MainWeb.class, new Intent().putExtra("COOKIE", "PHPSESSID=s1")).setup().get();
    }

    @Test
    public void showsPortalAndUserDetails() throws Exception {
        MainWeb main = open();
        assertEquals(PORTAL, shadowOf(main.webView).getLastLoadedUrl());
        // The first load carries the saved token in a user-token header, and the cookie is set for
        // the portal URL.
        assertEquals("t1", shadowOf(main.webView).getLastAdditionalHttpHeaders().get("user-token"));
        assertEquals("PHPSESSID=s1", CookieManager.getInstance().getCookie(PORTAL));
        assertEquals(WebSettings.LOAD_DEFAULT, main.webView.getSettings().getCacheMode());
        // The user's details come from an asynchronous request, so the test waits for the name to
        // appear.
        Screens.waitFor(() -> main.headerName.getText().toString().equals("سارا احمدی"));
        assertEquals("موجودی کیف پول: 125000", main.headerEmail.getText().toString());
        // Glide keeps its request in a view tag, and the private model field of SingleRequest
        // holds the URL it loads; reflection reads it to check the avatar is the user's phone
        // number plus .png.
        Field model = SingleRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(PORTAL + "uploadedFiles/avatar/09120000001.png",
                model.get(main.headerIcon.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)));

        // Opening the drawer fetches the details again, so the changed balance appears.
        user.amount = "99000";
        main.drawerLayout.openDrawer(Gravity.RIGHT, false);
        Screens.waitFor(() -> main.headerEmail.getText().toString().endsWith("99000"));

        CharSequence logout = main.navigationView.getMenu().findItem(R.id.logout).getTitle();
        // The logout menu title carries exactly one CustomTypefaceSpan.
        assertEquals(1, ((Spanned) logout).getSpans(0, logout.length(), CustomTypefaceSpan.class).length);

        main.supportButton.performClick();
        assertEquals(PORTAL + "pages/newTicket.php", shadowOf(main.webView).getLastLoadedUrl());
        // Refresh reloads the current history entry, not the URL the screen opened with.
        shadowOf(main.webView).pushEntryToHistory(PORTAL + "pages/History.php");
        Screens.refreshListener(main.swipeRefresh).onRefresh();
        assertEquals(PORTAL + "pages/History.php", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void pushTokenReachesServerAndRetriesWhenOffline() {
        // Offline, sending the push token fails and shows the retry dialog; the retry sends it
        // once the device is online.
        Screens.online(false);
        MainWeb main = open();
        Screens.waitFor(() -> main.dialogParent.getVisibility() == View.VISIBLE);
        Screens.online(true);
        main.retryButton.performClick();
        Screens.waitFor(() -> user.notificationToken != null);
        // The server receives the token saved under TOKEN_NOTIFICATION, along with the app's
        // version code.
        assertEquals(App.preferences.getString("TOKEN_NOTIFICATION", null), user.notificationToken);
        assertEquals("1", user.appVersionCode);
    }

    @Test
    public void backGoesBackInThePortal() {
        MainWeb main = open();
        shadowOf(main.webView).setCanGoBack(true);
        main.onBackPressed();
        // With history available, back steps back in the web view once.
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
    }

    /**
     * Selecting the logout item opens a confirmation AlertDialog, which the helper returns.
     */
    AlertDialog logoutDialog(MainWeb main) {
        main.navigationView.getMenu().performIdentifierAction(R.id.logout, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void logoutEndsSessionAtServerAndInApp() {
        MainWeb main = open();
        // The session is registered so the test can show that logout removes it on the server.
        server.sessions.put("PHPSESSID=s1", user);
        logoutDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.next(main, LoginActivity.class);
        assertFalse(server.tokens.containsKey("t1"));
        assertFalse(server.sessions.containsKey("PHPSESSID=s1"));
        assertEquals("", App.preferences.getString("TOKEN", null));
        assertEquals("", App.preferences.getString("COOKIE", null));
        // Logout empties the token and cookie and sets STATUS to -1.
        assertEquals(-1, App.preferences.getInt("STATUS", 0));
    }

    @Test
    public void logoutCancelOnlyCloses() {
        MainWeb main = open();
        AlertDialog dialog = logoutDialog(main);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> !dialog.isShowing());
        // peek leaves the queue as it is; no screen was started and the token is still valid on
        // the server.
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertTrue(server.tokens.containsKey("t1"));
    }

    @Test
    public void pageRouting() {
        MainWeb main = open();
        // Each row is a page the web view starts and the URL that openWebActivity receives. Wallet
        // gains user_token=t1, History loses its query, so History.php?page=2 becomes History.php,
        // and the others pass through unchanged.
        String[][] routes = {
                {"pages/newTicket.php", "pages/newTicket.php"},
                {"pages/listTicket.php?a=active", "pages/listTicket.php?a=active"},
                {"pages/listTicket.php?a=close", "pages/listTicket.php?a=close"},
                {"pages/listFactor.php?paid=yes", "pages/listFactor.php?paid=yes"},
                {"pages/listFactor.php?paid=no", "pages/listFactor.php?paid=no"},
                {"pages/wallet.php", "pages/wallet.php?user_token=t1"},
                {"pages/Profile.php", "pages/Profile.php"},
                {"pages/History.php?page=2", "pages/History.php"},
                {"pages/changePassword.php", "pages/changePassword.php"}};
        for (String[] route : routes) {
            Screens.pageStarted(main.webView, PORTAL + route[0]);
            Intent sub = shadowOf(main).getNextStartedActivity();
            assertEquals(openWebActivity.class.getName(), sub.getComponent().getClassName());
            assertEquals(PORTAL + route[1], sub.getStringExtra("URL"));
        }
        // A page outside the portal is handed to another app with a view intent.
        Screens.pageStarted(main.webView, "https://elsewhere.example/page");
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());

        // The portal's login page ends the session in the app and returns to LoginActivity.
        Screens.pageStarted(main.webView, PORTAL + "pages/login.php");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", App.preferences.getString("TOKEN", null));

        // Offline, starting a portal page shows the retry dialog instead; retry then loads that
        // same page.
        Screens.online(false);
        Screens.pageStarted(main.webView, PORTAL + "pages/services.php");
        assertEquals(View.VISIBLE, main.dialogParent.getVisibility());
        Screens.online(true);
        main.retryButton.performClick();
        assertEquals(PORTAL + "pages/services.php", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void confirmFileChooserAndDownload() {
        MainWeb main = open();
        WebChromeClient chrome = shadowOf(main.webView).getWebChromeClient();
        Boolean[] answer = {null};
        // The JsResult's receiver records the answer; the dialog's positive button confirms, which
        // gives true.
        JsResult result = new JsResult(r -> answer[0] = r.getResult());
        chrome.onJsConfirm(main.webView, PORTAL, "حذف شود؟", result);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> answer[0] != null);
        assertTrue(answer[0]);

        Uri[][] picked = {null};
        chrome.onShowFileChooser(main.webView, uris -> picked[0] = uris, null);
        // The chooser is started for a result, and the picked file comes back to the page's
        // callback as a one-element array.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/receipt.pdf");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
        chrome.onShowFileChooser(main.webView, uris -> picked[0] = uris, null);
        // A cancelled pick hands the callback null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);

        // A download is enqueued once with DownloadManager and confirmed by a long toast.
        shadowOf(main.webView).getDownloadListener().onDownloadStart(PORTAL + "factor.pdf", "", "", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("دانلود آغاز شد.", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
