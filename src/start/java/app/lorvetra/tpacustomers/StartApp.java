/*
 * Launches the app as a launcher would, then keeps following the activities and dialogs each
 * screen opens, printing the visible texts of each. follow stops when nothing opens within the
 * wait, when only a dialog appears, or when an intent leaves the app. When a phone property is
 * given, the screen reached after launch is taken to be the login screen and is filled in.
 */
package app.lorvetra.tpacustomers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.PortalServer;

/**
 * Starts the app under Robolectric as a launcher would, against the stand-in portal, and prints
 * every screen it reaches. With -Dphone=... -Dpassword=... it also signs in on the login screen.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The portal server must be running before the first screen sends any request.
        PortalServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.lorvetra.tpacustomers");
        // The launcher activity's class is loaded by name from the launch intent, so the test
        // starts whatever activity the manifest marks for launch; setup() runs it through create,
        // start and resume.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(screen);
        screen = follow(screen);

        String phone = System.getProperty("phone");
        // Without a phone property the run stops after printing the screens reached from launch.
        if (phone != null) {
            ((EditText) screen.findViewById(R.id.phone_number_login)).setText(phone);
            ((EditText) screen.findViewById(R.id.pass)).setText(System.getProperty("password", ""));
            // A click only starts the request; follow then waits for the screen or dialog that the
            // response opens.
            screen.findViewById(R.id.login).performClick();
            System.out.println("(signing in as " + phone + ")");
            screen = follow(screen);
        }
    }

    /** Follows the screens that the given one opens, printing each, and returns the last. */
    private static Activity follow(Activity screen) throws Exception {
        while (true) {
            // The lambda below needs an effectively final copy because screen is reassigned on
            // each loop.
            Activity from = screen;
            Intent[] next = {null};
            // getNextStartedActivity removes the intent from Robolectric's queue, so it is stored
            // in the one-element array when read. A dialog alone also ends the wait.
            boolean moved = Screens.waitFor(5000, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                    || ShadowDialog.getLatestDialog() != null);
            // Nothing opened within the wait, so the current screen is the last.
            if (!moved) {
                return screen;
            }
            // Only a dialog appeared; printing the screen again shows the dialog's texts as well.
            if (next[0] == null) {
                print(screen);
                return screen;
            }
            // An implicit intent, such as a view or dial action, has no component and cannot be
            // built as an activity here.
            if (next[0].getComponent() == null) {
                System.out.println("== opens outside the app: " + next[0]);
                return screen;
            }
            screen = Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        // Only the latest dialog is printed, so a dialog from an earlier screen can show up again.
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("  dialog:");
            printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so its children are not visited
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint in brackets: an empty field hinted "Phone"
            // prints "[Phone]", and one with neither text nor hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof WebView) {
            // WebView is itself a ViewGroup, so it has to be matched before the ViewGroup branch;
            // the line shows the URL it last loaded instead of walking its children.
            System.out.println("  WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
