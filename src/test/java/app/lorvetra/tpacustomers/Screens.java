package app.lorvetra.tpacustomers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the main looper until something happens, and follows the app from screen to screen. */
public final class Screens {
    private Screens() {
    }

    /** Idles the main looper (timers included) until the condition holds, for up to 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        if (!waitFor(20000, condition)) {
            fail("timed out waiting");
        }
    }

    /** Idles the main looper until the condition holds; false when it still fails after millis. */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Turns the network on or off for NetworkUtils. */
    public static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Tells the WebViewClient the activity installed that a page starts, and lets its one-second guard pass. */
    public static void pageStarted(WebView web, String url) {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** A GET request of the page, as the WebView hands it to its client. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** A failed load as the device's WebView reports it (the clients look for its class name). */
    public static final WebResourceError LOAD_ERROR = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
        public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        public String toString() { return "com.android.webview.chromium.WebViewContentsClientAdapter$WebResourceErrorAdapter@1"; }
    };

    /** The listener that the activity gave its SwipeRefreshLayout. */
    public static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
    }

    /** Waits for the activity to start another one, and returns the intent it started. */
    public static Intent startedBy(Activity activity) {
        Intent[] started = {null};
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity to open the expected screen, and starts that screen. */
    public static <T extends Activity> T next(Activity activity, Class<T> expected) {
        Intent intent = startedBy(activity);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
