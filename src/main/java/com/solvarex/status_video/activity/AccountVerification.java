package com.solvarex.status_video.activity;

import android.os.Bundle;

import com.solvarex.status_video.R;

/**
 * Account verification for the user whose name it is handed.
 */
public class AccountVerification extends PlainScreen {

    @Override
    protected int title() {
        return R.string.account_verification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which inflates the layout and sets textView; the "name"
        // extra may be absent.
        textView.setText(getIntent().getStringExtra("name"));
    }
}
