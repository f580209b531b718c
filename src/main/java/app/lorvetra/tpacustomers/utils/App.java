package app.lorvetra.tpacustomers.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The application: holds the saved session (the AUTH_USER preferences) for every screen.
 */
public class App extends Application {
    public static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    /**
     * Opens the AUTH_USER preferences and stores this install's version code in them as
     * ANDROID_UPDATE_CODE.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("AUTH_USER", Context.MODE_PRIVATE);
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            preferences.edit().putInt("ANDROID_UPDATE_CODE", versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
