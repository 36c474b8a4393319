package com.solvarex.status_video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvarex.status_video.util.SessionManager;

/**
 * The app's start: applies the saved theme and opens MainActivity when logged in, else Login.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = new SessionManager(this);
        // The night mode is set before the next screen starts, so it opens in that theme.
        sessionManager.setup();
        startActivity(new Intent(this, sessionManager.isLoggedIn() ? MainActivity.class : Login.class));
        finish();
    }
}
