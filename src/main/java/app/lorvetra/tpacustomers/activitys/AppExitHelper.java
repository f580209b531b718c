package app.lorvetra.tpacustomers.activitys;

import android.os.Process;

/**
 * Leaves the app by ending its process.
 */
public class AppExitHelper {
    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
