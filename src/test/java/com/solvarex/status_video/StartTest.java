/*
 * Checks where SplashScreen sends the user: to Login when no session is saved, and to MainActivity
 * showing SettingsFragment with a Settings title once a login is stored.
 */
package com.solvarex.status_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvarex.status_video.activity.Login;
import com.solvarex.status_video.activity.MainActivity;
import com.solvarex.status_video.activity.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ApiTestCase {

    @Test
    public void splashOpensLoginWhenLoggedOut() throws Exception {
        assertTrue(next(Robolectric.buildActivity(SplashScreen.class).setup().get()) instanceof Login);
    }

    @Test
    public void splashOpensSettingsWhenLoggedIn() throws Exception {
        session().saveLogin("1", "Asha Rao", "normal");
        MainActivity main = next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        // toolbar is a static field, so it is read through the class rather than through the main
        // instance.
        assertEquals("Settings", MainActivity.toolbar.getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_main) instanceof app.settings.SettingsFragment);
    }
}
