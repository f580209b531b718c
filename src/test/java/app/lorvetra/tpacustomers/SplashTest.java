package app.lorvetra.tpacustomers;

import app.lorvetra.tpacustomers.activitys.ActivitySplash;
import app.lorvetra.tpacustomers.activitys.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void withoutTokenOpensLogin() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Screens.next(splash, LoginActivity.class);
    }
}
