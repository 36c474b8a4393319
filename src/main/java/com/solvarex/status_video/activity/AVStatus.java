/*
 * Shows the plain screen with the verification status string as its title.
 */
package com.solvarex.status_video.activity;

import com.solvarex.status_video.R;

public class AVStatus extends PlainScreen {

    @Override
    protected int title() {
        return R.string.verification_status;
    }
}
