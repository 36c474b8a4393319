/*
 * Hosts the main screen: it sets its toolbar as the action bar and shows SettingsFragment in the
 * main frame. The toolbar is kept in a static field for the shown fragment to use.
 */
package com.solvarex.status_video.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.SettingsFragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.solvarex.status_video.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends AppCompatActivity {

    // The shown fragment sets its own title on it.
    public static MaterialToolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // On recreation, such as after a rotation, the fragment manager restores the shown
        // fragment itself, so replacing it again here would only rebuild it for nothing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_main, new SettingsFragment()).commit();
        }
    }
}
