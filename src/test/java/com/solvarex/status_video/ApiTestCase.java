package com.solvarex.status_video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.solvarex.status_video.stub.ApiServer;
import com.solvarex.status_video.util.ApiConstants;
import com.solvarex.status_video.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the API stand-in for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestCase {

    protected ApiServer api;

    @Before
    public void startApi() throws Exception {
        // A new server for every test.
        api = new ApiServer();
        // Set before any screen is built, so every request goes to this server.
        ApiConstants.url = api.url();
        // Night mode is static and SplashScreen changes it, so each test starts from the default.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    protected static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    // Opens the screen that the given one started last, as the system would.
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent is passed on so its extras reach the screen; setup runs it to resumed.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    // Waits, a few seconds at most, for the API's reply to reach the screen.
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 250 tries of 20 ms: five seconds at most. Idling the main looper runs the HTTP callbacks
        // posted there.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
