/*
 * Shows the plain screen with the privacy policy string as its title.
 */
package com.solvarex.status_video.activity;

import com.solvarex.status_video.R;

public class PrivacyPolice extends PlainScreen {

    @Override
    protected int title() {
        return R.string.privacy_policy;
    }
}
