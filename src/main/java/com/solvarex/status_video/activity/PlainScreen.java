/*
 * Base for the app's simple screens: a subclass supplies only its title string, and onCreate
 * builds the shared layout around it. textView is assigned in onCreate, so a subclass can use it
 * only after calling super.onCreate, as AccountVerification does.
 */
package com.solvarex.status_video.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.solvarex.status_video.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * A plain screen: a toolbar with the screen's title and up navigation, and a line of text.
 */
public abstract class PlainScreen extends AppCompatActivity {

    protected MaterialTextView textView;

    /**
     * Returns a string resource id, which onCreate resolves into the toolbar title.
     */
    protected abstract int title();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        MaterialToolbar toolbar = findViewById(R.id.toolbar_plain);
        toolbar.setTitle(getResources().getString(title()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        textView = findViewById(R.id.textView_plain);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back, so it returns to whichever screen opened this one rather than to a
        // fixed parent.
        onBackPressed();
        return true;
    }
}
